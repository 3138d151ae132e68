/* Stand-in for the Process Dashboard (the host program), not the real thing. */
package net.sourceforge.processdash.util.lock;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;

/** A lock held by the existence of a file, which names its owner. */
public class FileConcurrencyLock {

    private File lockFile;

    private boolean held;

    public FileConcurrencyLock(File lockFile) {
        this.lockFile = lockFile;
    }

    public void acquireLock(String extraInfo) throws LockFailureException {
        try {
            if (!lockFile.createNewFile()) {
                BufferedReader in = new BufferedReader(new FileReader(lockFile));
                String owner = in.readLine();
                in.close();
                throw new AlreadyLockedException(owner);
            }
            FileWriter out = new FileWriter(lockFile);
            out.write(extraInfo == null ? System.getProperty("user.name") : extraInfo);
            out.close();
            held = true;
        } catch (IOException e) {
            throw new LockFailureException(e.toString());
        }
    }

    public void releaseLock() {
        if (held)
            lockFile.delete();
        held = false;
    }

}
