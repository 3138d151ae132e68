/* Stand-in for the Process Dashboard (the host program), not the real thing. */
package net.sourceforge.processdash.data;

public class TagData implements SimpleData {

    private static final TagData INSTANCE = new TagData();

    public static TagData getInstance() {
        return INSTANCE;
    }

    public boolean test() {
        return true;
    }

    public String format() {
        return "TAG";
    }

}
