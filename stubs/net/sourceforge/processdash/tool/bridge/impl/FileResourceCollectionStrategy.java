/* Stand-in for the Process Dashboard (the host program), not the real thing. */
package net.sourceforge.processdash.tool.bridge.impl;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/** Which files of a folder make up a collection. */
public class FileResourceCollectionStrategy {

    private String lockFilename;

    protected FileResourceCollectionStrategy(String lockFilename) {
        this.lockFilename = lockFilename;
    }

    public String getLockFilename() {
        return lockFilename;
    }

    /** The folder's plain files, its lock and pointer files left out. */
    public List<File> listFiles(File dir) {
        List<File> result = new ArrayList<File>();
        for (File f : dir.listFiles())
            if (f.isFile() && !f.getName().equals(lockFilename)
                    && !f.getName().equals("teamServer.xml"))
                result.add(f);
        return result;
    }

}
