/* Stand-in for the Process Dashboard (the host program), not the real thing. */
package net.sourceforge.processdash.hier;

/** A node of the hierarchy, by its path: "" for the root, else "/A/B". */
public class PropertyKey {

    public static final PropertyKey ROOT = new PropertyKey("");

    private String path;

    PropertyKey(String path) {
        this.path = path;
    }

    public String path() {
        return path;
    }

}
