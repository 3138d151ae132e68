/* Stand-in for the Process Dashboard (the host program), not the real thing. */
package net.sourceforge.processdash.data;

public class StringData implements SimpleData {

    private String value;

    private StringData(String value) {
        this.value = value;
    }

    public static StringData create(String value) {
        return new StringData(value);
    }

    public boolean test() {
        return value != null && value.length() > 0;
    }

    public String format() {
        return value;
    }

}
