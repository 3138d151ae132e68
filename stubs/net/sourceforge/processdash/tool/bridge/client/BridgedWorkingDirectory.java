/* Stand-in for the Process Dashboard (the host program), not the real thing. */
package net.sourceforge.processdash.tool.bridge.client;

import java.io.File;

/** A dataset that lives on the server; here, the folder it is given. */
public class BridgedWorkingDirectory extends WorkingDirectory {

    public BridgedWorkingDirectory(File directory) {
        super(directory);
    }

}
