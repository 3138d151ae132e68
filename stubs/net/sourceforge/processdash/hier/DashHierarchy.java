/* Stand-in for the Process Dashboard (the host program), not the real thing. */
package net.sourceforge.processdash.hier;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DashHierarchy {

    private Map<String, String> ids = new HashMap<String, String>();

    private Map<String, List<PropertyKey>> children = new HashMap<String, List<PropertyKey>>();

    /** Adds the node at a path with the given ID, making its parents as
     * needed. */
    public void add(String path, String id) {
        if (!children.containsKey(path)) {
            String parent = path.substring(0, Math.max(0, path.lastIndexOf('/')));
            if (parent.length() > 0)
                add(parent, null);
            children.put(path, new ArrayList<PropertyKey>());
            getChildren(parent).add(new PropertyKey(path));
        }
        if (id != null)
            ids.put(path, id);
    }

    private List<PropertyKey> getChildren(String path) {
        List<PropertyKey> result = children.get(path);
        if (result == null)
            children.put(path, result = new ArrayList<PropertyKey>());
        return result;
    }

    public String getID(PropertyKey key) {
        return ids.get(key.path());
    }

    public int getNumChildren(PropertyKey key) {
        return getChildren(key.path()).size();
    }

    public PropertyKey getChildKey(PropertyKey key, int i) {
        return getChildren(key.path()).get(i);
    }

}
