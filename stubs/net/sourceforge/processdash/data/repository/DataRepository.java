/* Stand-in for the Process Dashboard (the host program), not the real thing. */
package net.sourceforge.processdash.data.repository;

import java.util.HashMap;
import java.util.Map;

import net.sourceforge.processdash.data.DataContext;
import net.sourceforge.processdash.data.SimpleData;

/** Data values by absolute name ("/Project/Team A/Project_ID"). */
public class DataRepository implements DataContext {

    private Map<String, SimpleData> values = new HashMap<String, SimpleData>();

    public SimpleData getSimpleValue(String name) {
        return values.get(name);
    }

    public void putValue(String name, SimpleData value) {
        if (value == null)
            values.remove(name);
        else
            values.put(name, value);
    }

    /** A view in which a name not starting with / is relative to prefix. */
    public DataContext getSubcontext(final String prefix) {
        return new DataContext() {
            public SimpleData getSimpleValue(String name) {
                return DataRepository.this.getSimpleValue(fullName(name));
            }
            public void putValue(String name, SimpleData value) {
                DataRepository.this.putValue(fullName(name), value);
            }
            private String fullName(String name) {
                return name.startsWith("/") ? name : prefix + "/" + name;
            }
        };
    }

}
