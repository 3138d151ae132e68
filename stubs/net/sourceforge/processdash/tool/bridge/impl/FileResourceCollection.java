/* Stand-in for the Process Dashboard (the host program), not the real thing. */
package net.sourceforge.processdash.tool.bridge.impl;

import java.io.File;
import java.util.List;

/** The files of a local folder, chosen by a strategy. */
public class FileResourceCollection {

    private File directory;

    private FileResourceCollectionStrategy strategy;

    public FileResourceCollection(File directory) {
        this.directory = directory;
    }

    public void setStrategy(FileResourceCollectionStrategy strategy) {
        this.strategy = strategy;
    }

    public List<File> listFiles() {
        return strategy.listFiles(directory);
    }

}
