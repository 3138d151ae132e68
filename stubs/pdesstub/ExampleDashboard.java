/* Example start, in place of the Process Dashboard (the host program): it
 * does the host's part for this add-on and no more. */
package pdesstub;

import java.io.File;

import com.velviza.teamserver.importer.ImportWizard;
import com.velviza.teamserver.importer.ProjectImportBackgroundTask;
import com.velviza.teamserver.importer.StartImportAction;

import net.sourceforge.processdash.ProcessDashboard;
import net.sourceforge.processdash.tool.bridge.client.BridgedWorkingDirectory;
import net.sourceforge.processdash.tool.bridge.client.TeamServerSelector;
import net.sourceforge.processdash.tool.bridge.client.WorkingDirectory;

public class ExampleDashboard {

    /** Arguments: the dataset folder, and, for a dataset that the server
     * keeps, the server's DataBridge URL. */
    public static void main(String[] args) throws Exception {
        File dir = new File(args[0]);
        WorkingDirectory workingDir = new WorkingDirectory(dir);
        if (args.length > 1) {
            System.setProperty(TeamServerSelector.DEFAULT_URL_PROPERTY, args[1]);
            workingDir = new BridgedWorkingDirectory(dir);
        }
        ProcessDashboard dash = new ProcessDashboard(workingDir);
        dash.getWebServer().addServlet("/pdes-import/wizard", new ImportWizard());

        ProjectImportBackgroundTask task = new ProjectImportBackgroundTask();
        task.setDashboardContext(dash);
        task.run();

        new StartImportAction().actionPerformed(null);
    }

}
