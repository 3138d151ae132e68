package com.velviza.teamserver.importer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.attribute.PosixFilePermission;
import java.util.List;

import org.junit.Test;

import net.sourceforge.processdash.ProcessDashboard;
import net.sourceforge.processdash.data.DataContext;
import net.sourceforge.processdash.data.StringData;
import net.sourceforge.processdash.tool.bridge.impl.TeamDataDirStrategy;
import net.sourceforge.processdash.util.lock.FileConcurrencyLock;

public class ImportTasksTest extends ImportTestSupport {

    /**
     * Path prefix of the one team project that teamDataset creates; data element names are built
     * on it.
     */
    private static final String TEAM = "/Project/Team A/";

    @Test
    public void installerFindsItsOwnJar() {
        // JUnit's Test class is loaded from a jar, so that jar is expected; for AddOnInstaller
        // itself the expected answer is null.
        File jar = AddOnInstaller.getClasspathFile(Test.class);
        assertTrue(jar.isFile() && jar.getName().endsWith(".jar"));
        assertNull(AddOnInstaller.getClasspathFile(AddOnInstaller.class));
    }

    @Test
    public void datasetDetailsAreGuessedFromTheFolder() throws Exception {
        // write creates Alpha/state, and its parent folder Alpha is what the helper inspects, so
        // the expected name becomes "Alpha Team Dashboard".
        File dir = write(new File(tmp.getRoot(), "Alpha/state"), "x").getParentFile();
        DatasetDetailsHelper h = new DatasetDetailsHelper(dir);
        assertEquals(System.getProperty("user.name"), h.getUsername());
        assertEquals("Alpha Team Dashboard", h.getDatasetName());
        assertEquals("Imported from " + dir.getPath(), h.getNotes());
    }

    @Test
    public void datasetImportUploadsAndRetiresTheFolder() throws Exception {
        // datasetMode=team makes this a team dataset.
        File dir = teamDataset("datasetMode=team");
        // Stands in for the server having already created dataset ds1, which the task uploads
        // into.
        new File(serverDir, "ds1").mkdir();
        new DatasetImportTask(open(dir, false), bridgeUrl, "ds1").run();

        assertTrue(new File(serverDir, "ds1/data.properties").isFile());
        assertTrue(read(new File(dir, "teamServer.xml")).contains("instanceURL=\"" + bridgeUrl + "/ds1\""));
        assertTrue(new File(dir, "00-This-Directory-is-Obsolete.txt").isFile());
        // The dataset's own files become read-only.
        assertFalse(isWritable(new File(dir, "pspdash.ini")));
        // a team project folder inside stays open for its own migration
        assertTrue(isWritable(new File(dir, "teamdata")));
    }

    /**
     * Relies on POSIX permissions; getPosixFilePermissions throws UnsupportedOperationException on
     * a file system without them.
     */
    private static boolean isWritable(File f) throws Exception {
        return Files.getPosixFilePermissions(f.toPath()).contains(
            PosixFilePermission.OWNER_WRITE);
    }

    @Test
    public void teamProjectImportMovesTheDataFolder() throws Exception {
        // Without datasetMode, this dataset counts as personal.
        ProcessDashboard dash = open(teamDataset(), false);
        List<TeamProjectImportTask> tasks = TeamProjectHelper
                .getTeamProjectImportTasks(dash, bridgeUrl);
        assertEquals(1, tasks.size());
        tasks.get(0).run();

        // The folder is stored under the project ID abc, and its disseminate sub-folder becomes
        // the sibling abc-disseminate.
        assertTrue(new File(serverDir, "abc/wbs.xml").isFile());
        assertTrue(new File(serverDir, "abc-disseminate/tasks.xml").isFile());
        assertEquals(bridgeUrl + "/abc", dash.getData()
                .getSimpleValue(TEAM + "Team_Data_Directory_URL").format());
        // Once the project has a data URL it no longer yields a task, so a second pass does
        // nothing.
        assertTrue(TeamProjectHelper.getTeamProjectImportTasks(dash, bridgeUrl)
                .isEmpty());
    }

    @Test
    public void importErrorsNameTheirCause() throws Exception {
        File dir = teamDataset();
        ProcessDashboard dash = open(dir, false);
        DataContext data = dash.getData();
        // Each step repairs the previous fault and breaks the next one, so the codes appear in the
        // order the task checks: project ID, directory setting, directory existence, lock.
        data.putValue(TEAM + "Project_ID", null);
        assertEquals("projectIdMissing", importError(dash).getMessage());

        data.putValue(TEAM + "Project_ID", StringData.create("abc"));
        data.putValue(TEAM + "Team_Data_Directory", null);
        assertEquals("projectDirMissing", importError(dash).getMessage());

        // No folder named none exists inside the dataset.
        data.putValue(TEAM + "Team_Data_Directory", StringData.create("./none"));
        assertEquals("badTeamDir", importError(dash).getMessage());

        data.putValue(TEAM + "Team_Data_Directory", StringData.create("./teamdata"));
        // Holding the team folder's lock as "ann" makes it look in use, and the exception reports
        // that owner under lockOwner.
        new FileConcurrencyLock(new File(dir, "teamdata/"
                + TeamDataDirStrategy.INSTANCE.getLockFilename())).acquireLock("ann");
        ServerImportException e = importError(dash);
        assertEquals("teamDirInUse", e.getMessage());
        assertEquals("ann", e.getValues().get("lockOwner"));

        // without a Master Root Tag, links can't be repaired
        new MasterProjectLinkUpdater(data, "/Project/Master", "PDSSD", true).run();
        try {
            new MasterProjectLinkUpdater(data, "/Project/Master", "PDSSD", false).run();
            throw new AssertionError();
        } catch (ServerImportException sie) {
            assertEquals("masterLinks", sie.getMessage());
        }
    }

    /**
     * Returns the first task failure, or null when every task runs cleanly; a failure stops the
     * remaining tasks.
     */
    private ServerImportException importError(ProcessDashboard dash) {
        try {
            for (TeamProjectImportTask task : TeamProjectHelper
                    .getTeamProjectImportTasks(dash, bridgeUrl))
                task.run();
            return null;
        } catch (ServerImportException e) {
            return e;
        }
    }

    @Test
    public void datasetUriDependsOnTheDashboardType() throws Exception {
        ProcessDashboard dash = open(teamDataset(), false);
        // A personal dataset gives type=personal, with the owner placed ahead of it.
        String uri = new CreateDatasetUriBuilder("http://pdes", "ann", dash)
                .getDatasetUri();
        assertTrue(uri.startsWith("http://pdes/pub/Import/CreateDataset.do"
                + "?owner=ann&type=personal&returnTo="));

        dash = open(teamDataset("datasetMode=team"), false);
        // The name comes from the folder "dataset", so "dataset Team Dashboard" is URL-encoded
        // with + for each space.
        uri = new CreateDatasetUriBuilder("http://pdes", null, dash).getDatasetUri();
        assertTrue(uri.contains("&type=team&name=dataset+Team+Dashboard&"));
    }

}
