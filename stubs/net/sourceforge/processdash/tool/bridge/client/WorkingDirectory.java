/* Stand-in for the Process Dashboard (the host program), not the real thing. */
package net.sourceforge.processdash.tool.bridge.client;

import java.io.File;

/** A dataset kept in a local folder. */
public class WorkingDirectory {

    private File directory;

    public WorkingDirectory(File directory) {
        this.directory = directory;
    }

    public File getDirectory() {
        return directory;
    }

}
