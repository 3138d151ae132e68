/* Stand-in for the Process Dashboard (the host program), not the real thing. */
package net.sourceforge.processdash;

import net.sourceforge.processdash.data.repository.DataRepository;
import net.sourceforge.processdash.hier.DashHierarchy;
import net.sourceforge.processdash.net.http.WebServer;
import net.sourceforge.processdash.tool.bridge.client.WorkingDirectory;

public interface DashboardContext {

    WorkingDirectory getWorkingDirectory();

    WebServer getWebServer();

    DashHierarchy getHierarchy();

    DataRepository getData();

}
