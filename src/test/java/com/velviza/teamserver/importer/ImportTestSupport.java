package com.velviza.teamserver.importer;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.nio.file.Files;

import org.eclipse.jetty.server.Server;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.rules.TemporaryFolder;

import net.sourceforge.processdash.ProcessDashboard;
import net.sourceforge.processdash.tool.bridge.client.BridgedWorkingDirectory;
import net.sourceforge.processdash.tool.bridge.client.TeamServerSelector;
import net.sourceforge.processdash.tool.bridge.client.WorkingDirectory;
import pdesstub.ServerStandIn;

/** Runs the server stand-in in a temporary folder, and makes datasets. */
public abstract class ImportTestSupport {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    protected File serverDir;

    protected String bridgeUrl;

    private Server server;

    @Before
    public void startServer() throws Exception {
        serverDir = tmp.newFolder("server");
        // Port 0 lets the server pick a free port; bridgeUrl is then built from the port actually
        // bound.
        server = ServerStandIn.start(0, serverDir);
        bridgeUrl = "http://localhost:" + server.getURI().getPort() + "/DataBridge";
    }

    @After
    public void stopServer() throws Exception {
        server.stop();
        // ARMED and the system property are static, JVM-wide state that no temporary folder
        // removes.
        StartImportAction.ARMED = false;
        System.clearProperty(TeamServerSelector.DEFAULT_URL_PROPERTY);
    }

    /**
     * Creates any missing parent folders and ends each line with a newline; with no lines the file
     * is empty.
     */
    protected static File write(File file, String... lines) throws IOException {
        file.getParentFile().mkdirs();
        FileWriter out = new FileWriter(file);
        for (String line : lines)
            out.write(line + "\n");
        out.close();
        return file;
    }

    protected static String read(File file) throws IOException {
        return new String(Files.readAllBytes(file.toPath()), "UTF-8");
    }

    /** A team dataset in a new folder, with the given extra settings, and a
     * team project "/Project/Team A" (ID abc) whose data is in ./teamdata,
     * which has a disseminate sub-folder. */
    protected File teamDataset(String... settings) throws IOException {
        // Always the same folder, tmp/dataset, so a second call in one test rewrites the same
        // files, and other tests can find the team folder at dataset/teamdata.
        File dir = new File(tmp.getRoot(), "dataset");
        write(new File(dir, "pspdash.ini"), settings);
        write(new File(dir, "hierarchy.properties"),
            "/Project/Team A=PDSSD/TeamRoot");
        write(new File(dir, "data.properties"), "/Project/Team A/Project_ID=abc",
            "/Project/Team A/Team_Data_Directory=./teamdata");
        write(new File(dir, "teamdata/wbs.xml"), "<wbs/>");
        write(new File(dir, "teamdata/disseminate/tasks.xml"), "<tasks/>");
        return dir;
    }

    /**
     * bridged selects a BridgedWorkingDirectory; otherwise the folder is used as a plain
     * WorkingDirectory.
     */
    protected ProcessDashboard open(File dir, boolean bridged) throws IOException {
        return new ProcessDashboard(bridged ? new BridgedWorkingDirectory(dir)
                : new WorkingDirectory(dir));
    }

}
