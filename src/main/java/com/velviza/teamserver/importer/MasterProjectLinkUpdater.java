/*
 * Asks the dashboard to refresh a master project's subproject links by reading a processdash: URL
 * that runs the update. It first checks that the master root tag element holds TagData and makes
 * no request otherwise. A missing tag or a failed request throws a "masterLinks"
 * ServerImportException, unless silent is set, in which case both are ignored.
 */
package com.velviza.teamserver.importer;

import java.io.InputStream;
import java.net.URL;

import net.sourceforge.processdash.data.DataContext;
import net.sourceforge.processdash.data.TagData;
import net.sourceforge.processdash.net.http.WebServer;

class MasterProjectLinkUpdater {

    private DataContext data;

    private String masterProjectPath;

    private String processID;

    private boolean silent;


    public MasterProjectLinkUpdater(DataContext data,
            String masterProjectPath, String processID, boolean silent) {
        this.data = data;
        this.masterProjectPath = masterProjectPath;
        this.processID = processID;
        this.silent = silent;
    }


    public void run() throws ServerImportException {
        repairMasterProjectLinks();
    }


    private void repairMasterProjectLinks() throws ServerImportException {
        // E.g. path "/Proj" and processID "P" give the element "/Proj/P Master Root Tag".
        String masterTagDataName = masterProjectPath + "/" + processID
                + " Master Root Tag";
        Object tag = data.getSimpleValue(masterTagDataName);
        if (!(tag instanceof TagData)) {
            cannotRepairMasterLinks();
            return;
        }

        // E.g. "processdash:/Proj//P/setup/subprojectEdit?do=update".
        String url = "processdash:" + WebServer.urlEncodePath(masterProjectPath)
                + "//" + processID + "/setup/subprojectEdit?do=update";
        try {
            // The response is read to the end and discarded; only the effect of the request
            // matters.
            InputStream in = new URL(url).openStream();
            while (in.read() != -1);
        } catch (Exception e) {
            cannotRepairMasterLinks();
        }
    }


    /**
     * With silent set, every failure path simply returns.
     */
    private void cannotRepairMasterLinks() throws ServerImportException {
        if (!silent)
            throw new ServerImportException("masterLinks").append(
                "projectPath", masterProjectPath);
    }

}
