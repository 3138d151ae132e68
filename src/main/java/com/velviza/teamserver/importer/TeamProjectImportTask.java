/*
 * Moves a team project's data from a shared directory onto a team server. run does nothing if the
 * project's stored data URL already tests as a server URL. Otherwise it locks the old directory
 * and creates a server collection named by the project ID. It copies the directory, plus any
 * "disseminate" subdirectory to a matching "-disseminate" collection, writes team server files and
 * repoints the project's data values at the server. The lock is released in a finally block, so a
 * failure at any step still frees the directory.
 */
package com.velviza.teamserver.importer;

import java.io.File;
import java.net.URL;

import net.sourceforge.processdash.Settings;
import net.sourceforge.processdash.data.DataContext;
import net.sourceforge.processdash.data.SimpleData;
import net.sourceforge.processdash.data.StringData;
import net.sourceforge.processdash.team.setup.RepairImportInstruction;
import net.sourceforge.processdash.team.setup.TeamDirPermissionSettingsWriter;
import net.sourceforge.processdash.tool.bridge.ResourceBridgeConstants;
import net.sourceforge.processdash.tool.bridge.ResourceCollectionType;
import net.sourceforge.processdash.tool.bridge.client.ResourceBridgeClient;
import net.sourceforge.processdash.tool.bridge.client.TeamServerSelector;
import net.sourceforge.processdash.tool.bridge.impl.TeamDataDirStrategy;
import net.sourceforge.processdash.util.HttpException;
import net.sourceforge.processdash.util.lock.AlreadyLockedException;
import net.sourceforge.processdash.util.lock.FileConcurrencyLock;
import net.sourceforge.processdash.util.lock.LockFailureException;

class TeamProjectImportTask extends AbstractImportTask
        implements ServerImportConstants {

    private DataContext data;

    private String projectPrefix;

    private String projectID;

    /**
     * Derived from targetDirectory, which the superclass builds from teamDataDir, so it is always
     * a child of the old data directory.
     */
    private File targetDissDir;

    /**
     * Stays null if run fails before the lock object is built, for example on a bad team
     * directory, which is why unlock checks for null.
     */
    private FileConcurrencyLock fileLock;


    TeamProjectImportTask(DataContext data, String projectPrefix,
            String projectID, String teamDataDir, String serverBaseUrl) {
        // The server data URL is the base URL plus "/" plus the project ID, so base "B" and ID
        // "P1" give "B/P1".
        super(new File(teamDataDir), serverBaseUrl,
                serverBaseUrl + "/" + projectID, "teamProject");
        this.data = data;
        this.projectPrefix = projectPrefix;
        this.projectID = projectID;
        this.targetDissDir = new File(targetDirectory, "disseminate");
    }


    /**
     * Uses the same test as run, so a caller can skip a task that run would turn into an immediate
     * return.
     */
    public boolean isNoOp() {
        return projectIsAlreadyImported();
    }


    public String getProjectPrefix() {
        return projectPrefix;
    }


    @Override
    public void run() throws ServerImportException {
        if (projectIsAlreadyImported())
            return;

        try {
            lockOldDataDirectory();
            copyFilesToServer();
            writeTeamServerFiles();
            saveNewDataValues();
            tweakOldDataFiles();
        } finally {
            unlockOldDataDirectory();
        }
    }


    private boolean projectIsAlreadyImported() {
        SimpleData dataUrl = data.getSimpleValue("Team_Data_Directory_URL");
        if (dataUrl == null) {
            return false;
        } else if (TeamServerSelector.testServerURL(dataUrl.format()) != null) {
            return true;
        } else {
            return false;
        }
    }


    private void lockOldDataDirectory() throws ServerImportException {
        if (!targetDirectory.isDirectory())
            throw error("badTeamDir");

        File lockFile = new File(targetDirectory,
                TeamDataDirStrategy.INSTANCE.getLockFilename());
        fileLock = new FileConcurrencyLock(lockFile);
        try {
            fileLock.acquireLock(null);
        } catch (AlreadyLockedException ale) {
            // The lock holder's extra info is attached as lockOwner so the message can say who
            // holds the directory.
            throw error("teamDirInUse")
                    .append("lockOwner", ale.getExtraInfo());
        } catch (LockFailureException e) {
            throw error("teamDirInUse");
        }
    }


    private void unlockOldDataDirectory() {
        if (fileLock != null)
            fileLock.releaseLock();
    }


    private void copyFilesToServer() throws ServerImportException {
        createNewServerCollection();
        copyFiles(targetDirectory, TeamDataDirStrategy.INSTANCE, serverDataUrl);
        if (targetDissDir.isDirectory())
            copyFiles(targetDissDir, TeamDataDirStrategy.INSTANCE, serverDataUrl
                    + "-disseminate");
    }


    private void createNewServerCollection() throws ServerImportException {
        try {
            // If the collection already answers with admin permission it is reused, so a rerun
            // after a partial import does not try to create it again.
            if (TeamServerSelector.testServerURL(serverDataUrl, null,
                ResourceBridgeConstants.Permission.admin) != null) {
                return;
            }

            // the collection specified by serverDataUrl does not yet exist.
            // try to create it.
            URL u = new URL(serverBaseUrl);
            ResourceBridgeClient.createNewCollection(u,
                ResourceCollectionType.TeamProjectData, projectID);

        } catch (HttpException.Forbidden f) {
            throw error("teamProjectCollectionExists");

        } catch (Exception e) {
            e.printStackTrace();
            throw error("teamProjectCollectionFailed");
        }
    }


    private void writeTeamServerFiles() throws ServerImportException {
        writeTeamServerFile(targetDirectory, projectID);
        if (targetDissDir.isDirectory())
            writeTeamServerFile(targetDissDir, projectID + "-disseminate");
    }


    private void saveNewDataValues() {
        // Nulling both directory settings leaves the server URL as the only location recorded for
        // the project.
        saveDataValue(data, "Team_Directory", null);
        saveDataValue(data, "Team_Directory_UNC", null);
        saveDataValue(data, "Team_Data_Directory_URL", serverDataUrl);

        if (Settings.isPersonalMode()) {
            RepairImportInstruction.maybeRepairForIndividual(data);
        } else {
            // In team mode, "*" is passed to setExtraUsers before the team repair runs.
            TeamDirPermissionSettingsWriter.setExtraUsers(data, "*");
            RepairImportInstruction.maybeRepairForTeam(data);
        }
    }

    private void saveDataValue(DataContext data, String name, String value) {
        // A null value is stored as null rather than as empty string data.
        data.putValue(name, value == null ? null : StringData.create(value));
    }


    @Override
    protected ServerImportException error(String code) {
        // Every error raised by this task carries the project path.
        return super.error(code).append("projectPath", projectPrefix);
    }

}
