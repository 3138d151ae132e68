/*
 * Builds the full URL of the server's create-dataset page, adding query parameters for owner,
 * dataset type, the dataset name (team dashboards only), a continuation address and a note. Each
 * call to getDatasetUri makes a new DatasetDetailsHelper from the dashboard context, so the
 * username guess may run again. Whether this is a team dashboard is fixed when the builder is
 * constructed.
 */
package com.velviza.teamserver.importer;

import net.sourceforge.processdash.DashboardContext;
import net.sourceforge.processdash.ui.Browser;
import net.sourceforge.processdash.util.HTMLUtils;
import net.sourceforge.processdash.util.StringUtils;

class CreateDatasetUriBuilder implements ServerImportConstants {

    private String serverBaseUrl;

    private String owner;

    private DashboardContext ctx;

    private boolean isTeamDashboard;


    public CreateDatasetUriBuilder(String serverBaseUrl, String owner,
            DashboardContext ctx) {
        this.serverBaseUrl = serverBaseUrl;
        this.owner = owner;
        this.ctx = ctx;
        // Read once here, so a builder reuses that answer for every later call to getDatasetUri.
        this.isTeamDashboard = TeamProjectHelper.isTeamDashboard();
    }

    /**
     * The base URL is used exactly as given, with the path constant appended straight after it, so
     * any trailing slash it has stays in the result.
     */
    public String getDatasetUri() {
        StringBuffer result = new StringBuffer();
        result.append(serverBaseUrl).append(CREATE_DATASET_URI);

        // add the owner parameter
        DatasetDetailsHelper details = new DatasetDetailsHelper(ctx);
        // An owner that is null or has no value falls back to the username guessed from the data
        // directory's file ownership.
        HTMLUtils.appendQuery(result, DATASET_OWNER_PARAM,
            StringUtils.hasValue(owner) ? owner : details.getUsername());

        // add the dataset type/name parameters
        if (isTeamDashboard) {
            HTMLUtils.appendQuery(result, DATASET_TYPE_PARAM,
                DATASET_TYPE_TEAM);
            HTMLUtils.appendQuery(result, DATASET_NAME_PARAM, details
                    .getDatasetName());
        } else {
            // Personal datasets send no name parameter, so the server must choose the name.
            HTMLUtils.appendQuery(result, DATASET_TYPE_PARAM,
                DATASET_TYPE_PERSONAL);
        }

        // set a continuation URI instructing the server to continue to
        // our "dataset created" screen.
        String continuationUri = Browser.mapURL("/pdes-import/wizard?page=datasetCreated");
        // Tells the server where to send the browser once it has created the dataset, which brings
        // the user back to the local import wizard.
        HTMLUtils.appendQuery(result, DATASET_CONTINUATION_PARAM,
                              continuationUri);

        // a note explaining the origins of this dataset
        HTMLUtils.appendQuery(result, DATASET_NOTES_PARAM, details.getNotes());

        return result.toString();
    }

}
