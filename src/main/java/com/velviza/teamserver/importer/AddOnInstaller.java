/*
 * Copies the JAR that holds this installer into the dashboard's Templates directory, guiding the
 * user through a fixed series of Swing dialogs: welcome, locating its own JAR, choosing and
 * checking the destination, copying, then success. Any step can stop the run by throwing
 * AbortInstallation, which unwinds to main. An abort built without a title (Cancel, or the tool
 * already installed) ends quietly, while one with a title shows an error dialog first. The steps
 * must run in this order, because the destination name is taken from the source JAR's file name.
 */
package com.velviza.teamserver.importer;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.URL;
import java.net.URLDecoder;

import javax.swing.JOptionPane;

public class AddOnInstaller {

    private static final int ERROR = JOptionPane.ERROR_MESSAGE;

    private static final int INFO = JOptionPane.INFORMATION_MESSAGE;


    /**
     * Each step either returns normally or throws AbortInstallation, so a later step runs only if
     * every earlier one succeeded and the user pressed Next.
     */
    public void runInstallerGUI() {
        showWelcomeMessage();
        File selfJar = getSelfJar();
        File targetJar = getDestJar(selfJar);
        copyJarFile(selfJar, targetJar);
        showSuccessMessage();
    }


    private void showWelcomeMessage() {
        showInstallDialog( //
            "This program will install a migration tool that",
            "can be used to migrate existing datasets into",
            "the Process Dashboard Enterprise Server.", " ",
            "To continue, press Next.");
    }


    /**
     * Fails with a titled abort when the class was not loaded from a JAR file, for example when it
     * runs from a directory of class files, since there is then nothing to copy.
     */
    private File getSelfJar() {
        File selfJar = getClasspathFile(AddOnInstaller.class);
        if (selfJar != null)
            return selfJar;

        throw new AbortInstallation("Unexpected Error", "An unexpected error "
                + "has occurred. The installation cannot proceed.");
    }

    /**
     * Returns null when the class resource cannot be found, is not inside a local JAR, or cannot
     * be decoded, and callers must handle that.
     */
    public static File getClasspathFile(Class clz) {
        String className = clz.getName();
        String baseName = className.substring(className.lastIndexOf(".") + 1);

        // ask the classloader which resource file corresponds to this
        // class's .class (bytecode) file.
        URL classUrl = clz.getResource(baseName + ".class");
        if (classUrl == null)
            return null;

        // assuming we found such a resource, the code below unwinds it to
        // the name of a filesystem location on disk.
        String selfUrlStr = classUrl.toString();
        // Only a URL of the form jar:file:...!/... can be turned into a disk path; a plain file:
        // URL from a class directory is rejected here.
        if (!selfUrlStr.startsWith("jar:file:"))
            return null;

        // Strips the nine-character "jar:file:" prefix and everything from "!/" on, so
        // "jar:file:/opt/my%20tools/tool.jar!/com/x/A.class" becomes "/opt/my%20tools/tool.jar".
        selfUrlStr = selfUrlStr.substring(9, selfUrlStr.indexOf("!/"));

        String jarFileName;
        try {
            // Turns percent escapes back into characters, so "/opt/my%20tools/tool.jar" becomes
            // "/opt/my tools/tool.jar".
            jarFileName = URLDecoder.decode(selfUrlStr, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            return null;
        }
        return new File(jarFileName).getAbsoluteFile();
    }


    private File getDestJar(File selfJar) {
        File appDir = getApplicationDirectory();
        File templateDir = new File(appDir, "Templates");
        // Creates Templates and any missing parent directories so that the later copy has a place
        // to write; a failure here only shows up as a copy error.
        templateDir.mkdirs();

        return validateInstallationTarget(templateDir, selfJar);
    }


    /**
     * A non-empty APPDATA environment variable takes priority; any Throwable while reading it
     * falls through to a default chosen from os.name under user.home.
     */
    private File getApplicationDirectory() {
        try {
            String envDir = System.getenv("APPDATA");
            if (envDir != null && envDir.length() > 0)
                return new File(envDir, "Process Dashboard");
        } catch (Throwable t) {}

        String subdir;
        String osName = System.getProperty("os.name").toLowerCase();
        if (osName.startsWith("mac"))
            subdir = "Library/Process Dashboard";
        else if (osName.startsWith("win"))
            subdir = "Application Data\\Process Dashboard";
        else
            subdir = ".processdash";

        File userHome = new File(System.getProperty("user.home"));
        File result = new File(userHome, subdir);
        // If the chosen name is a plain file rather than a directory, tries the names with
        // suffixes 2 through 9 in turn, so a file named ".processdash" leads to ".processdash2";
        // after suffix 9 the last name is returned anyway.
        int i = 2;
        while (result.isFile() && i < 10)
            result = new File(userHome, subdir + i++);

        return result;
    }


    /**
     * Returns the path to write to, or aborts; a missing target is used directly, with no prompt.
     */
    private File validateInstallationTarget(File dir, File selfJar) {
        File targetJar = new File(dir, selfJar.getName());
        if (!targetJar.exists())
            return targetJar;

        // A target of the same byte length counts as this JAR already being installed, and the run
        // ends with an informational dialog and no error.
        if (targetJar.length() == selfJar.length()) {
            String versionReq = AddOnInstaller.class.getPackage()
                    .getSpecificationVersion();
            showDialog(INFO, "Already Installed",
                "The migration tool has already been installed in:", //
                "        " + dir.getAbsolutePath(), " ", //
                "If you are not seeing the migration option on the Tools", //
                "menu of the Process Dashboard, you should close and", //
                "reopen the dashboard. Also, the migration tool is only", //
                "compatible with Process Dashboard version " + versionReq, //
                "or higher; if you are running an older version of the", //
                "dashboard, you will need to upgrade before you can use", //
                "this migration tool.");
            throw new AbortInstallation();
        }

        // An existing JAR of a different length will be overwritten, so the user is asked to close
        // the dashboard first and must press Next to go on.
        showInstallDialog("The migration tool should not be installed while the",
            "Process Dashboard is running.  If you have any open",
            "Process Dashboard or Team Dashboard windows, please",
            "close them all.  After you ensure that no Process",
            "Dashboard windows are open, click Next to continue.");

        return targetJar;
    }


    /**
     * Turns any failure while copying into a titled abort that names the target path.
     */
    private void copyJarFile(File selfJar, File targetJar) {
        try {
            copyJarFileImpl(selfJar, targetJar);
        } catch (Exception e) {
            throw new AbortInstallation("Installation Failure",
                    "This installation program was unable to write to the "
                            + "file:", //
                    "     " + targetJar.getAbsolutePath(), //
                    " ", //
                    "Please ensure that the installation directory exists and",
                    "is writable, then try again. If that fails, try copying",
                    "the JAR file to that directory manually.");
        }
    }


    /**
     * Copies one byte at a time through buffered streams, replacing any existing content of
     * outFile.
     */
    private void copyJarFileImpl(File inFile, File outFile) throws IOException {
        InputStream in = new BufferedInputStream(new FileInputStream(inFile));
        OutputStream out = new BufferedOutputStream(new FileOutputStream(
                outFile));
        int i;
        while ((i = in.read()) != -1)
            out.write(i);
        in.close();
        out.close();
    }


    private void showSuccessMessage() {
        showDialog(JOptionPane.PLAIN_MESSAGE, "Installation Complete",
            "The migration tool was installed successfully! Please",
            "close and reopen the Process Dashboard. After you",
            "restart the Process Dashboard, the \"Tools\" menu",
            "will contain a new option to migrate data into the",
            "Process Dashboard Enterprise Server.");
    }


    /**
     * Pressing Next (option 0) returns; pressing Cancel or closing the dialog gives any other
     * value and ends the run with a silent abort.
     */
    private void showInstallDialog(Object... contents) {
        String[] options = { "Next", "Cancel" };
        int option = JOptionPane.showOptionDialog(null, contents,
            "Migration Tool Installer", JOptionPane.YES_NO_OPTION,
            JOptionPane.PLAIN_MESSAGE, null, options, options[0]);
        if (option != 0)
            throw new AbortInstallation();
    }


    private static void showDialog(int type, String title, Object... contents) {
        JOptionPane.showMessageDialog(null, contents, title, type);
    }


    /**
     * Unchecked, so it can pass through every step without throws clauses; the title and message
     * are stored only when an error dialog should be shown.
     */
    private static class AbortInstallation extends RuntimeException {
        private String dialogTitle;
        private Object[] dialogMessage;

        public AbortInstallation() {}

        public AbortInstallation(String title, Object... message) {
            this.dialogTitle = title;
            this.dialogMessage = message;
        }

        /**
         * The no-argument constructor leaves dialogTitle null, so user cancels and the
         * already-installed case show nothing more here.
         */
        public void maybeShowDialog() {
            if (dialogTitle != null)
                showDialog(ERROR, dialogTitle, dialogMessage);
        }

    }

    public static void main(String[] args) {
        try {
            AddOnInstaller installer = new AddOnInstaller();
            installer.runInstallerGUI();

        } catch (AbortInstallation abort) {
            abort.maybeShowDialog();
        }

        // Exits with status 0 whether the install finished or was aborted, which also ends the JVM
        // even if Swing threads are still alive.
        System.exit(0);
    }

}
