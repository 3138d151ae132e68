/*
 * Runs the browser side of a migration to the server, one page per value of the page parameter.
 * The form page asks for a server URL and an optional owner. createDataset reduces that URL to a
 * base URL, keeps it in the HTTP session, and redirects the browser to the server's
 * dataset-creation page. datasetCreated later reads that base URL back, uploads the dataset and
 * disarms the wizard. importProjectsBackground moves the team projects and answers in plain text.
 * Every page depends on the static StartImportAction.ARMED flag, and datasetCreated only works in
 * the same session as an earlier createDataset.
 */
package com.velviza.teamserver.importer;

import java.io.IOException;
import java.io.PrintWriter;
import java.util.Map;

import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import net.sourceforge.processdash.DashboardContext;
import net.sourceforge.processdash.InternalSettings;
import net.sourceforge.processdash.tool.bridge.client.TeamServerSelector;
import net.sourceforge.processdash.util.StringUtils;

/** The import wizard, served by the dashboard at /pdes-import/wizard.
 * It asks for the server's URL, has the server create a dataset, then
 * moves the data into it.  Every page is refused unless the import was
 * started through {@link StartImportAction}; after a restart,
 * {@link ProjectImportBackgroundTask} arms the flag itself before it asks
 * for the team projects' page.
 */
public class ImportWizard extends HttpServlet implements ServerImportConstants {

    /**
     * Session key for the base URL. createDataset writes it and datasetCreated reads it, so the
     * browser must keep its session cookie across the trip to the server and back.
     */
    private static final String BASE_URL_ATTR = "pdesImport.serverBaseUrl";

    @Override
    protected void doGet(HttpServletRequest req, HttpServletResponse resp)
            throws IOException {
        // Checked before any dispatch, so even the plain form and the background page answer 403
        // while the flag is down.
        if (!StartImportAction.ARMED) {
            resp.sendError(HttpServletResponse.SC_FORBIDDEN);
            return;
        }

        // The host puts itself in the servlet context under the interface's name; the servlet API
        // gives null if nothing was stored there.
        DashboardContext ctx = (DashboardContext) getServletContext()
                .getAttribute(DashboardContext.class.getName());
        // A missing or unknown page value falls through to the URL form.
        String page = req.getParameter("page");
        try {
            if ("createDataset".equals(page))
                createDataset(req, resp, ctx);
            else if ("datasetCreated".equals(page))
                datasetCreated(req, resp, ctx);
            else if ("importProjectsBackground".equals(page))
                importProjects(resp, ctx);
            else
                showForm(resp, null);
        } catch (ServerImportException e) {
            // Only datasetCreated lets a ServerImportException escape; it is shown as its code
            // plus each named value, in the order they were appended.
            PrintWriter out = startPage(resp, "Import Failed");
            out.println("<p>The data could not be moved to the server. Error code: "
                    + e.getMessage() + "</p><ul>");
            for (Map.Entry<String, String> v : e.getValues().entrySet())
                out.println("<li>" + v.getKey() + ": " + v.getValue() + "</li>");
            out.println("</ul></body></html>");
        }
    }


    /**
     * The form posts back to the same servlet with page=createDataset; a null message shows no
     * notice.
     */
    private void showForm(HttpServletResponse resp, String message)
            throws IOException {
        PrintWriter out = startPage(resp, "Migrate to the Enterprise Server");
        if (message != null)
            out.println("<p><b>" + message + "</b></p>");
        out.println("<form action=\"wizard\">"
                + "<input type=\"hidden\" name=\"page\" value=\"createDataset\">"
                + "<p>Server URL: <input name=\"serverUrl\" size=\"50\"></p>"
                + "<p>Owner (optional): <input name=\"owner\"></p>"
                + "<p><input type=\"submit\" value=\"Next\"></p>"
                + "</form></body></html>");
    }


    /**
     * The content type is set before getWriter because the servlet API fixes the response encoding
     * once the writer has been obtained.
     */
    private PrintWriter startPage(HttpServletResponse resp, String title)
            throws IOException {
        resp.setContentType("text/html");
        PrintWriter out = resp.getWriter();
        out.println("<html><head><title>" + title + "</title></head><body><h1>"
                + title + "</h1>");
        return out;
    }


    private void createDataset(HttpServletRequest req,
            HttpServletResponse resp, DashboardContext ctx) throws IOException {
        String url = req.getParameter("serverUrl");
        // A missing or empty URL shows the form again with a notice instead of redirecting.
        if (!StringUtils.hasValue(url)) {
            showForm(resp, "Please enter the URL of the server.");
            return;
        }

        String baseUrl = getBaseUrl(url.trim());
        // Must be stored before the redirect: the next request in this session,
        // page=datasetCreated, needs it to find the DataBridge and the after-import page.
        req.getSession().setAttribute(BASE_URL_ATTR, baseUrl);
        // The owner parameter may be absent, in which case null is passed to the builder.
        resp.sendRedirect(new CreateDatasetUriBuilder(baseUrl,
                req.getParameter("owner"), ctx).getDatasetUri());
    }


    /** The part of a URL before the first known server path, if any. */
    private String getBaseUrl(String url) {
        // Patterns are tried in array order and the first one found anywhere in the URL wins; for
        // a URL of the form base + pattern + rest, the result is base.
        for (String pattern : KNOWN_URL_PATTERNS) {
            int pos = url.indexOf(pattern);
            if (pos != -1)
                return url.substring(0, pos);
        }
        return url.endsWith("/") ? url.substring(0, url.length() - 1) : url;
    }


    private void datasetCreated(HttpServletRequest req,
            HttpServletResponse resp, DashboardContext ctx)
            throws IOException, ServerImportException {
        String baseUrl = (String) req.getSession().getAttribute(BASE_URL_ATTR);
        // The dataset ID arrives as a parameter on the request the server sends back.
        String datasetID = req.getParameter(DATASET_ID_PARAM);

        // the team projects move when the dashboard next starts from the
        // server's copy of this dataset, which carries these settings.
        if (TeamProjectHelper.hasTeamProjects(ctx)) {
            // Written to pspdash.ini before DatasetImportTask runs, so the uploaded copy carries
            // them. The redirect names this dataset's absolute data directory, where the
            // background task will later find the team project folders.
            InternalSettings.set(ProjectImportBackgroundTask.ENABLED_SETTING,
                "true");
            InternalSettings.set(
                ProjectImportBackgroundTask.DATA_REDIRECT_SETTING,
                DatasetDetailsHelper.getDataDirectory(ctx).getAbsolutePath());
        }

        // Runs synchronously. If it throws, ARMED stays true and the error page is shown; on
        // success the old folder is marked obsolete.
        new DatasetImportTask(ctx, baseUrl + "/DataBridge", datasetID).run();
        // Cleared only after a successful upload, so any further wizard request gets 403 until the
        // menu action arms it again.
        StartImportAction.ARMED = false;
        // The server's own page finishes the flow.
        resp.sendRedirect(baseUrl + AFTER_IMPORT_URI);
    }


    private void importProjects(HttpServletResponse resp,
            DashboardContext ctx) throws IOException {
        // Plain text, so the caller receives either "OK" or a bare error code.
        resp.setContentType("text/plain");
        String dataBridgeUrl = TeamServerSelector.getDefaultTeamServerUrl();
        try {
            // All team project moves run before any master relink. The first ServerImportException
            // stops the rest, and its code becomes the response body.
            for (TeamProjectImportTask task : TeamProjectHelper
                    .getTeamProjectImportTasks(ctx, dataBridgeUrl))
                task.run();
            for (MasterProjectLinkUpdater upd : TeamProjectHelper
                    .getMasterProjectRelinkTasks(ctx))
                upd.run();
            resp.getWriter().print("OK");
        } catch (ServerImportException e) {
            resp.getWriter().print(e.getMessage());
        }
    }

}
