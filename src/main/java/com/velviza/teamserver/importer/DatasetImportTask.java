/*
 * Imports a dashboard data directory as a server dataset named by datasetID, running the upload,
 * pointer-file and retirement steps in order.
 */
package com.velviza.teamserver.importer;

import net.sourceforge.processdash.DashboardContext;
import net.sourceforge.processdash.tool.bridge.impl.DashboardInstanceStrategy;

class DatasetImportTask extends AbstractImportTask {

    private String datasetID;

    DatasetImportTask(DashboardContext ctx, String serverBaseUrl,
            String datasetID) {
        // The data URL is base + "/" + datasetID, with the ID not URL-encoded, unlike the
        // instanceURL in the pointer file.
        super(DatasetDetailsHelper.getDataDirectory(ctx), serverBaseUrl,
              serverBaseUrl + "/" + datasetID, "dataset");
        this.datasetID = datasetID;
    }


    public void run() throws ServerImportException {
        copyFiles(targetDirectory, DashboardInstanceStrategy.INSTANCE,
            serverDataUrl);
        writeTeamServerFile(targetDirectory, datasetID);
        tweakOldDataFiles();
    }

}
