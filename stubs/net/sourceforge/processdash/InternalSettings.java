/* Stand-in for the Process Dashboard (the host program), not the real thing. */
package net.sourceforge.processdash;

import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.Map;

public class InternalSettings extends Settings {

    /** Sets a value (null removes it) and writes pspdash.ini back. */
    public static void set(String name, String value) {
        if (value == null)
            settings.remove(name);
        else
            settings.put(name, value);
        try {
            PrintWriter out = new PrintWriter(new FileWriter(settingsFile));
            for (Map.Entry<String, String> e : settings.entrySet())
                out.println(e.getKey() + "=" + e.getValue());
            out.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

}
