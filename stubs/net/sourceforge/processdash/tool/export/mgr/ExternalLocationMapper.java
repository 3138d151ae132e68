/* Stand-in for the Process Dashboard (the host program), not the real thing. */
package net.sourceforge.processdash.tool.export.mgr;

import java.io.File;

import net.sourceforge.processdash.Settings;

/** Maps file names that are relative to the dataset ("./x") to real
 * folders: against the redirected data folder when one is set, else
 * against the working folder. */
public class ExternalLocationMapper {

    private static final ExternalLocationMapper INSTANCE = new ExternalLocationMapper();

    public static ExternalLocationMapper getInstance() {
        return INSTANCE;
    }

    public String remapFilename(String filename) {
        String redirect = Settings.getVal("ExternalResourceManager.dataSubdirRedirect");
        File base = redirect != null ? new File(redirect)
                : Settings.getSettingsFile().getParentFile();
        return new File(base, filename.substring(2)).getPath();
    }

}
