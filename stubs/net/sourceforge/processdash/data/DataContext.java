/* Stand-in for the Process Dashboard (the host program), not the real thing. */
package net.sourceforge.processdash.data;

public interface DataContext {

    SimpleData getSimpleValue(String name);

    void putValue(String name, SimpleData value);

}
