package com.velviza.teamserver.importer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.PrintStream;
import java.net.CookieHandler;
import java.net.CookieManager;
import java.net.CookiePolicy;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Scanner;

import org.junit.Test;

import net.sourceforge.processdash.ProcessDashboard;
import net.sourceforge.processdash.tool.bridge.client.TeamServerSelector;
import net.sourceforge.processdash.tool.bridge.impl.TeamDataDirStrategy;
import net.sourceforge.processdash.ui.Browser;
import net.sourceforge.processdash.util.HTMLUtils;
import net.sourceforge.processdash.util.lock.FileConcurrencyLock;

public class WizardTest extends ImportTestSupport {

    private static final String WIZARD = "/pdes-import/wizard";

    private static final String ENABLED = ProjectImportBackgroundTask.ENABLED_SETTING;

    /** Opens a dataset as the host does, with the wizard mounted. */
    private ProcessDashboard start(File dir, boolean bridged) throws IOException {
        ProcessDashboard dash = open(dir, bridged);
        // Mounted the way the host would; the servlet finds the dashboard through the context
        // attribute the dashboard sets on its web server.
        dash.getWebServer().addServlet(WIZARD, new ImportWizard());
        return dash;
    }

    private HttpURLConnection get(String uri) throws IOException {
        // The result must be an absolute URL, because it is passed straight to new URL.
        return (HttpURLConnection) new URL(Browser.mapURL(uri)).openConnection();
    }

    @Test
    public void interactiveMigrationMovesTheDataset() throws Exception {
        // Keeps the wizard's session cookie across redirects, so datasetCreated can read the base
        // URL stored by createDataset. The default handler is JVM-wide.
        CookieHandler.setDefault(new CookieManager(null, CookiePolicy.ACCEPT_ALL));
        File dir = teamDataset("datasetMode=team");
        start(dir, false);
        // Arms the wizard as the menu would; the event argument is never read.
        new StartImportAction().actionPerformed(null);

        // One GET: HttpURLConnection follows the redirects to the server and back to
        // datasetCreated, so the final URL is the server's finished page.
        HttpURLConnection conn = get(WIZARD + "?page=createDataset&serverUrl="
                + HTMLUtils.urlEncode(bridgeUrl));
        assertEquals(200, conn.getResponseCode());
        assertTrue(conn.getURL().toString().endsWith("/pub/Import/Finished.do"));

        File copy = new File(serverDir, "dataset1");
        assertTrue(new File(copy, "hierarchy.properties").isFile());
        assertTrue(new File(dir, "00-This-Directory-is-Obsolete.txt").isFile());
        String ini = read(new File(copy, "pspdash.ini"));
        // The dataset has a team project, so the copy must carry the enabled flag and the redirect
        // to the old folder.
        assertTrue(ini.contains(ENABLED + "=true"));
        assertTrue(ini.contains("dataSubdirRedirect=" + dir.getAbsolutePath()));
        assertFalse(StartImportAction.ARMED);
    }

    @Test
    public void wizardRefusesWhenNotArmedAndAsksForTheUrl() throws Exception {
        start(teamDataset(), false);
        // Without arming, even the bare form page gets 403.
        assertEquals(403, get(WIZARD).getResponseCode());

        StartImportAction.ARMED = true;
        // An empty serverUrl must show the form again with its notice.
        HttpURLConnection conn = get(WIZARD + "?page=createDataset&serverUrl=");
        // The \A delimiter makes next() return the whole body as one token.
        assertTrue(new Scanner(conn.getInputStream()).useDelimiter("\\A").next()
                .contains("Please enter the URL"));
    }

    /** The server's copy of a dataset whose team project, and master
     * project, still have their data in the old folder. */
    private File serverCopy(String extraSetting) throws IOException {
        // The old dataset lives at tmp/dataset and holds the team project's data; a master folder
        // is added for the master project.
        File old = teamDataset();
        write(new File(old, "master/wbs.xml"), "<wbs/>");
        File copy = new File(tmp.getRoot(), "copy");
        // Enables the task and redirects data to the old folder. An empty extraSetting writes a
        // blank line, which carries no key.
        write(new File(copy, "pspdash.ini"), ENABLED + "=true",
            ProjectImportBackgroundTask.DATA_REDIRECT_SETTING + "=" + old,
            extraSetting);
        write(new File(copy, "hierarchy.properties"),
            "/Project/Team A=PDSSD/TeamRoot", "/Project/Master=PDSSD/MasterRoot");
        write(new File(copy, "data.properties"), "/Project/Team A/Project_ID=abc",
            "/Project/Team A/Team_Data_Directory=./teamdata",
            "/Project/Master/Project_ID=mmm",
            "/Project/Master/Team_Data_Directory=./master",
            "/Project/Master/PDSSD Master Root Tag=TAG");
        // The task takes its DataBridge URL from this property; stopServer clears it.
        System.setProperty(TeamServerSelector.DEFAULT_URL_PROPERTY, bridgeUrl);
        return copy;
    }

    private void runBackgroundTask(File dir, boolean bridged) throws IOException {
        // The context must be set before run.
        ProjectImportBackgroundTask task = new ProjectImportBackgroundTask();
        task.setDashboardContext(start(dir, bridged));
        task.run();
    }

    @Test
    public void backgroundMigrationMovesTeamProjects() throws Exception {
        File copy = serverCopy("");
        // The stub web server prints each processdash: request to System.out, so output is
        // captured here and restored in finally.
        PrintStream stdout = System.out;
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        System.setOut(new PrintStream(printed, true));
        try {
            runBackgroundTask(copy, true);
        } finally {
            System.setOut(stdout);
        }

        assertTrue(new File(serverDir, "abc/wbs.xml").isFile());
        assertTrue(new File(serverDir, "mmm/wbs.xml").isFile());
        // The master project's relink shows up as a request to its subproject edit page.
        assertTrue(printed.toString().contains("processdash:/Project/Master//"
                + "PDSSD/setup/subprojectEdit?do=update"));
        // After a successful import both settings are removed, leaving pspdash.ini empty.
        assertEquals("", read(new File(copy, "pspdash.ini")));
    }

    @Test
    public void backgroundMigrationRunsOnlyWhenItShould() throws Exception {
        // Disabled, not bridged (case 1 opens the copy unbridged) and read-only: in each case no
        // project folder may appear.
        String[] cases = { ENABLED + "=false", "", "readOnly=true" };
        for (int i = 0; i < cases.length; i++) {
            runBackgroundTask(serverCopy(cases[i]), i != 1);
            assertFalse(new File(serverDir, "abc").exists());
        }

        // a failing import keeps the flag, so it is tried again next time
        File copy = serverCopy("");
        // Locking the old team folder makes the import fail. The enabled flag must then remain, so
        // the task tries again on the next start.
        new FileConcurrencyLock(new File(tmp.getRoot(), "dataset/teamdata/"
                + TeamDataDirStrategy.INSTANCE.getLockFilename())).acquireLock("ann");
        runBackgroundTask(copy, true);
        assertTrue(read(new File(copy, "pspdash.ini")).contains(ENABLED + "=true"));
    }

}
