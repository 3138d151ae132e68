/* Stand-in for the Process Dashboard Enterprise Server (PDES), not the real
 * thing: it creates datasets and keeps each data collection as a sub-folder
 * of its folder. */
package pdesstub;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintWriter;
import java.net.InetSocketAddress;
import java.util.HashSet;
import java.util.Set;

import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.servlet.ServletContextHandler;
import org.eclipse.jetty.servlet.ServletHolder;

import net.sourceforge.processdash.tool.bridge.client.ResourceBridgeClient;

public class ServerStandIn extends HttpServlet {

    private static final String BRIDGE = "/DataBridge";

    private File root;

    private Set<String> locked = new HashSet<String>();

    ServerStandIn(File root) {
        this.root = root;
    }

    public static Server start(int port, File root) throws Exception {
        root.mkdirs();
        Server server = new Server(new InetSocketAddress("127.0.0.1", port));
        ServletContextHandler context = new ServletContextHandler();
        context.addServlet(new ServletHolder(new ServerStandIn(root)), "/*");
        server.setHandler(context);
        server.start();
        return server;
    }

    /** Arguments: the port, and the folder that keeps the collections. */
    public static void main(String[] args) throws Exception {
        Server server = start(Integer.parseInt(args[0]), new File(args[1]));
        System.out.println("Server stand-in: " + server.getURI());
        server.join();
    }

    /**
     * Requests are served with no login or permission check, and a lock is kept only in memory,
     * not tied to any user, so any caller can release it and a restart drops it.
     */
    protected synchronized void service(HttpServletRequest req,
            HttpServletResponse resp) throws IOException {
        String path = req.getPathInfo();
        String action = req.getParameter("action");
        if (path.equals("/pub/Import/CreateDataset.do")) {
            int n = 1;
            while (new File(root, "dataset" + n).exists())
                n++;
            String id = "dataset" + n;
            new File(root, id).mkdir();
            System.out.println("Created " + req.getParameter("type") + " dataset "
                    + id + " for " + req.getParameter("owner") + ": "
                    + req.getParameter("name") + " " + req.getParameter("notes"));
            String returnTo = req.getParameter("returnTo");
            resp.sendRedirect(returnTo + (returnTo.indexOf('?') == -1 ? "?" : "&")
                    + "dataset=" + id);

        } else if (path.equals("/pub/Import/Finished.do")) {
            resp.setContentType("text/html");
            resp.getWriter().println("<html><body><h1>Import finished</h1>"
                    + "<p>Your data is now on the server.</p></body></html>");

        } else if (path.equals(BRIDGE) && "create".equals(action)) {
            String id = req.getParameter("id");
            if (!new File(root, id).mkdir()) {
                resp.sendError(403, "Collection exists");
                return;
            }
            // a team project's data comes with its "disseminate" companion
            if ("TeamProjectData".equals(req.getParameter("type")))
                new File(root, id + "-disseminate").mkdir();

        } else if (path.startsWith(BRIDGE + "/")) {
            String[] parts = path.substring(BRIDGE.length() + 1).split("/", 2);
            File dir = new File(root, parts[0]);
            if (!dir.isDirectory())
                resp.sendError(404, "No such collection");
            else if (parts.length == 2 && "PUT".equals(req.getMethod()))
                upload(req, new File(dir, parts[1]));
            else if ("lock".equals(action) && !locked.add(parts[0]))
                resp.sendError(409, "Collection is locked");
            else if ("unlock".equals(action))
                locked.remove(parts[0]);
            else if (action == null)
                list(dir, resp.getWriter());

        } else {
            resp.sendError(404);
        }
    }

    private void upload(HttpServletRequest req, File dest) throws IOException {
        FileOutputStream out = new FileOutputStream(dest);
        out.write(ResourceBridgeClient.read(req.getInputStream()));
        out.close();
    }

    /** Lists the collection's files, each with its checksum. */
    private void list(File dir, PrintWriter out) throws IOException {
        for (File f : dir.listFiles())
            if (f.isFile())
                out.print(f.getName() + "\t" + ResourceBridgeClient.checksum(
                    ResourceBridgeClient.read(new FileInputStream(f))) + "\n");
    }

}
