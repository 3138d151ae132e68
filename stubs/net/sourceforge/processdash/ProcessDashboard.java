/* Stand-in for the Process Dashboard (the host program), not the real thing. */
package net.sourceforge.processdash;

import java.io.File;
import java.io.IOException;
import java.util.Map;

import net.sourceforge.processdash.data.StringData;
import net.sourceforge.processdash.data.TagData;
import net.sourceforge.processdash.data.repository.DataRepository;
import net.sourceforge.processdash.hier.DashHierarchy;
import net.sourceforge.processdash.net.http.WebServer;
import net.sourceforge.processdash.tool.bridge.client.WorkingDirectory;

/** A dashboard over a dataset folder: settings from its pspdash.ini, and,
 * when present, the hierarchy from hierarchy.properties and the data from
 * data.properties (lines of path=value; the value TAG makes a tag).
 */
public class ProcessDashboard implements DashboardContext {

    private WorkingDirectory workingDirectory;

    private DashHierarchy hierarchy = new DashHierarchy();

    private DataRepository data = new DataRepository();

    private WebServer webServer;

    public ProcessDashboard(WorkingDirectory workingDirectory)
            throws IOException {
        this.workingDirectory = workingDirectory;
        File dir = workingDirectory.getDirectory();
        Settings.load(new File(dir, "pspdash.ini"));
        for (Map.Entry<String, String> e : Settings.read(
                new File(dir, "hierarchy.properties")).entrySet())
            hierarchy.add(e.getKey(), e.getValue());
        for (Map.Entry<String, String> e : Settings.read(
                new File(dir, "data.properties")).entrySet())
            data.putValue(e.getKey(), "TAG".equals(e.getValue())
                    ? TagData.getInstance() : StringData.create(e.getValue()));
        webServer = new WebServer(0);
        webServer.setAttribute(DashboardContext.class.getName(), this);
    }

    public WorkingDirectory getWorkingDirectory() {
        return workingDirectory;
    }

    public WebServer getWebServer() {
        return webServer;
    }

    public DashHierarchy getHierarchy() {
        return hierarchy;
    }

    public DataRepository getData() {
        return data;
    }

}
