/* Stand-in for the Process Dashboard (the host program), not the real thing. */
package net.sourceforge.processdash;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.Map;

/** The dashboard's settings, read from the pspdash.ini file (key=value). */
public class Settings {

    protected static Map<String, String> settings = new LinkedHashMap<String, String>();

    protected static File settingsFile;

    static void load(File file) throws IOException {
        settingsFile = file;
        settings = read(file);
    }

    /** Reads the key=value lines of a file; a missing file is empty. */
    static Map<String, String> read(File file) throws IOException {
        Map<String, String> result = new LinkedHashMap<String, String>();
        if (!file.isFile())
            return result;
        BufferedReader in = new BufferedReader(new FileReader(file));
        String line;
        while ((line = in.readLine()) != null) {
            int eq = line.indexOf('=');
            if (eq > 0 && !line.startsWith("#"))
                result.put(line.substring(0, eq).trim(),
                    line.substring(eq + 1).trim());
        }
        in.close();
        return result;
    }

    public static File getSettingsFile() {
        return settingsFile;
    }

    public static String getVal(String name) {
        return settings.get(name);
    }

    public static boolean getBool(String name, boolean defaultValue) {
        String val = getVal(name);
        return val == null ? defaultValue : "true".equalsIgnoreCase(val);
    }

    /** True when the settings file says readOnly=true. */
    public static boolean isReadOnly() {
        return getBool("readOnly", false);
    }

    public static boolean isPersonalMode() {
        return !"team".equals(getVal("datasetMode"));
    }

}
