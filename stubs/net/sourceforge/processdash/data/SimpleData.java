/* Stand-in for the Process Dashboard (the host program), not the real thing. */
package net.sourceforge.processdash.data;

public interface SimpleData {

    boolean test();

    String format();

}
