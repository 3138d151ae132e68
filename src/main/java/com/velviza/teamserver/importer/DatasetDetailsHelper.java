/*
 * Supplies the details used when a dataset is created on the server: an owner username, a team
 * dataset name and a note, all taken from the dashboard's data directory. The name and note come
 * directly from that directory's path. The username is worked out only on first request by running
 * a directory listing, "dir /Q" on Windows and "ls -l" elsewhere, with a five-second wait for
 * output. It then picks the owner name that appears most often, and falls back to the user.name
 * property if that fails.
 */
package com.velviza.teamserver.importer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.sourceforge.processdash.DashboardContext;
import net.sourceforge.processdash.util.RuntimeUtils;

class DatasetDetailsHelper {

    private File dataLocation;

    private String username;

    private String datasetName;


    DatasetDetailsHelper(DashboardContext ctx) {
        this(getDataDirectory(ctx));
    }


    DatasetDetailsHelper(File dataLocation) {
        this.dataLocation = dataLocation;
        // The name is simply the last part of the path plus a suffix, so a data directory
        // "/data/alpha" gives "alpha Team Dashboard".
        this.datasetName = guessTeamDatasetName(dataLocation);
    }


    /**
     * Computed when first asked for and then cached, since it starts an external process.
     */
    public String getUsername() {
        if (username == null)
            username = guessUsername(dataLocation);
        return username;
    }


    public String getDatasetName() {
        return datasetName;
    }


    public String getNotes() {
        return "Imported from " + dataLocation.getPath();
    }


    private String guessTeamDatasetName(File dataLocation) {
        return dataLocation.getName() + " Team Dashboard";
    }


    private String guessUsername(File dataLocation) {
        String result = guessUsernameFromFiles(dataLocation);
        if (result == null)
            result = System.getProperty("user.name");
        return result;
    }


    /**
     * The OS is checked with a case-insensitive search for "windows" in os.name; any exception
     * gives null, so the caller falls back to the JVM's user name.
     */
    private String guessUsernameFromFiles(File dataLocation) {
        try {
            if (System.getProperty("os.name").toLowerCase().indexOf("windows") != -1)
                return guessUsernameWindows(dataLocation);
            else
                return guessUsernameUnix(dataLocation);
        } catch (Exception e) {
            return null;
        }
    }


    private String guessUsernameWindows(File dataLocation) throws Exception {
        String[] cmdLine = buildCommandLine(WINDOWS_COMMAND_LINE, dataLocation);
        return getMostFrequentMatchingStringFromProcess(cmdLine,
            WINDOWS_USERNAME_PATTERN);
    }

    /**
     * The empty last element is a placeholder that buildCommandLine fills with the directory path.
     */
    private static final String[] WINDOWS_COMMAND_LINE = new String[] { "cmd",
            "/C", "dir", "/Q", "" };

    private static final Pattern WINDOWS_USERNAME_PATTERN = Pattern
            .compile("\\\\(\\S+)");


    private String guessUsernameUnix(File dataLocation) throws Exception {
        String[] cmdLine = buildCommandLine(UNIX_COMMAND_LINE, dataLocation);
        return getMostFrequentMatchingStringFromProcess(cmdLine,
            UNIX_USERNAME_PATTERN);
    }

    private static final String[] UNIX_COMMAND_LINE = new String[] { "ls", "-l",
            "" };

    /**
     * In each "ls -l" line, skips the permissions and link count and captures the third field, so
     * "drwxr-xr-x 3 owner1 staff ..." gives "owner1".
     */
    private static final Pattern UNIX_USERNAME_PATTERN = Pattern.compile(
        "^\\S+ +\\d+ +(\\S+)", Pattern.MULTILINE);


    /**
     * Clones the template so the shared static array is not changed, then puts the absolute path
     * in its last slot.
     */
    private String[] buildCommandLine(String[] cmdLine, File locationArg) {
        String[] result = cmdLine.clone();
        result[result.length - 1] = locationArg.getAbsolutePath();
        return result;
    }


    /**
     * Returns null when nothing in the output matches, which leads to the fallback name.
     */
    private String getMostFrequentMatchingStringFromProcess(String[] cmdLine,
            Pattern pattern) throws Exception {
        Process proc = Runtime.getRuntime().exec(cmdLine);
        String procOut = new ProcessOutputCollector(proc).getOutput(5000);
        Matcher m = pattern.matcher(procOut);

        StringCounter counter = new StringCounter();
        while (m.find())
            counter.addString(m.group(1));

        return counter.getBestString();
    }


    /**
     * Reads the process output on its own daemon thread so that a process that hangs cannot block
     * the caller past the timeout or keep the JVM running.
     */
    private class ProcessOutputCollector extends Thread {

        private Process proc;

        private ByteArrayOutputStream buf;


        public ProcessOutputCollector(Process proc) {
            this.setDaemon(true);
            this.proc = proc;
        }


        @Override
        public void run() {
            buf = new ByteArrayOutputStream();
            // Standard output and error are both written into the same buffer.
            RuntimeUtils.consumeOutput(proc, buf, buf, true);
        }


        public String getOutput(int timeout) {
            this.start();

            try {
                // Waits up to the given number of milliseconds, 5000 in this class; an interrupt
                // just ends the wait early.
                this.join(timeout);
            } catch (InterruptedException e) {
            }

            // Decodes with the platform default charset whatever has been gathered so far, so a
            // process that runs out the timeout yields partial output.
            return new String(buf.toByteArray());
        }
    }


    private class StringCounter {

        Map<String, Integer> counts = new HashMap<String, Integer>();

        int bestCount = 0;

        String bestString = null;

        public void addString(String s) {
            Integer c = counts.get(s);
            if (c == null)
                c = 1;
            else
                c = c + 1;
            counts.put(s, c);

            // Only a strictly higher count replaces the leader, so in a tie the string that
            // reached that count first wins: for "a", "b", "b", "b" takes over only when it
            // reaches 2.
            if (c > bestCount) {
                bestCount = c;
                bestString = s;
            }
        }


        public String getBestString() {
            return bestString;
        }

    }


    /**
     * The local directory of the dashboard's working directory; this is what the notes and the
     * dataset name are built from.
     */
    static File getDataDirectory(DashboardContext ctx) {
        return ctx.getWorkingDirectory().getDirectory();
    }


    /**
     * Takes a directory path as the first argument and prints the three derived values.
     */
    public static void main(String[] args) {
        DatasetDetailsHelper h = new DatasetDetailsHelper(new File(args[0]));
        System.out.println("User: " + h.getUsername());
        System.out.println("Dataset: " + h.getDatasetName());
        System.out.println("Notes: " + h.getNotes());
    }

}
