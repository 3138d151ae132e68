/* Stand-in for the Process Dashboard (the host program), not the real thing. */
package net.sourceforge.processdash.util;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class RuntimeUtils {

    /** Copies the process's output and error streams until it ends, then
     * closes the two destinations if asked. */
    public static void consumeOutput(Process proc, OutputStream out,
            final OutputStream err, boolean close) {
        final InputStream errIn = proc.getErrorStream();
        Thread errCopier = new Thread() {
            public void run() {
                copy(errIn, err);
            }
        };
        errCopier.start();
        copy(proc.getInputStream(), out);
        try {
            errCopier.join();
            proc.waitFor();
            if (close) {
                out.close();
                err.close();
            }
        } catch (Exception e) {
        }
    }

    private static void copy(InputStream in, OutputStream out) {
        try {
            byte[] buf = new byte[4096];
            int n;
            while ((n = in.read(buf)) != -1)
                synchronized (out) {
                    out.write(buf, 0, n);
                }
        } catch (IOException e) {
        }
    }

}
