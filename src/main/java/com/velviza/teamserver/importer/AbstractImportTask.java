/*
 * Uploads a local data directory to a server, points the directory at the server, and then marks
 * the local copy as retired. Subclasses call copyFiles first, then writeTeamServerFile, then
 * tweakOldDataFiles; the upload must succeed before the later steps change anything local. Each
 * failure becomes a ServerImportException built by error(), which tags it with the directory and
 * server data URL. The error code is errCodePrefix plus a suffix.
 */
package com.velviza.teamserver.importer;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.HashMap;
import java.util.Map;

import net.sourceforge.processdash.tool.bridge.client.ResourceBridgeClient;
import net.sourceforge.processdash.tool.bridge.impl.FileResourceCollection;
import net.sourceforge.processdash.tool.bridge.impl.FileResourceCollectionStrategy;
import net.sourceforge.processdash.tool.bridge.impl.TeamServerPointerFile;
import net.sourceforge.processdash.util.HTMLUtils;

abstract class AbstractImportTask {

    protected File targetDirectory;

    protected String serverBaseUrl;

    protected String serverDataUrl;

    /**
     * Prepended to each error code raised here, e.g. the prefix "dataset" gives
     * "datasetUploadFailed" and "datasetPointerFile".
     */
    private String errCodePrefix;

    AbstractImportTask(File targetDirectory, String serverBaseUrl,
            String serverDataUrl, String errCodePrefix) {

        this.targetDirectory = targetDirectory;
        this.serverBaseUrl = serverBaseUrl;
        this.serverDataUrl = serverDataUrl;
        this.errCodePrefix = errCodePrefix;
    }


    public abstract void run() throws ServerImportException;


    protected void copyFiles(File fromDir,
            FileResourceCollectionStrategy collectionStrategy, String destUrl)
            throws ServerImportException {
        ResourceBridgeClient client = null;
        boolean success = false;
        try {
            FileResourceCollection collection = new FileResourceCollection(
                    fromDir);
            collection.setStrategy(collectionStrategy);

            client = new ResourceBridgeClient(collection, destUrl, null);
            client.acquireLock("Data import operation");
            // Up to five sync passes. success becomes true only when a pass reports no further
            // changes; if all five still report changes, the upload counts as failed.
            int numTries = 5;

            // repeat the sync until it reports that nothing more was changed
            while (numTries-- > 0) {
                if (!client.syncUp()) {
                    success = true;
                    break;
                }
            }

        } catch (Exception e) {
            // Exceptions from setup, locking or syncing leave success false, so they surface as
            // the UploadFailed error below rather than propagating.
            e.printStackTrace();
        } finally {
            // The lock is released only if the client was constructed, including when syncing
            // failed.
            if (client != null)
                client.releaseLock();
        }

        if (!success)
            throw error(errCodePrefix + "UploadFailed");
    }


    protected void writeTeamServerFile(File dir, String uniqueID)
            throws ServerImportException {
        File pointerFile = new File(dir, "teamServer.xml");
        if (pointerFile.exists())
            pointerFile.delete();

        try {
            TeamServerPointerFile f = new TeamServerPointerFile(dir);
            f.addServerEntry(getAttributes(uniqueID));
        } catch (IOException e) {
            e.printStackTrace();
            // Adds the pointer file path to the directory and server URL that error() already
            // attaches.
            throw error(errCodePrefix + "PointerFile").append("pointerFile",
                pointerFile.getPath());
        }
    }


    /**
     * The raw ID goes in instanceID, while instanceURL uses the URL-encoded form; e.g. base "B"
     * and ID "abc" give instanceURL "B/abc".
     */
    private Map<String, String> getAttributes(String uniqueID) {
        String uniqueIDEnc = HTMLUtils.urlEncode(uniqueID);
        Map<String, String> result = new HashMap<String, String>();
        result.put("baseURL", serverBaseUrl);
        result.put("instanceID", uniqueID);
        result.put("instanceURL", serverBaseUrl + "/" + uniqueIDEnc);
        return result;
    }


    /**
     * The marker is written before the read-only pass, so the marker file itself also ends up
     * read-only.
     */
    protected void tweakOldDataFiles() {
        writeMarkerFile();
        makeFilesReadOnly();
    }


    /** The purpose of this file is to make it very obvious, to the users of
     * this directory, that it should no longer be used.
     */
    private static final String MARKER_FILE = "00-This-Directory-is-Obsolete.txt";

    protected void writeMarkerFile() {
        try {
            // Written into targetDirectory, not into the directory passed to copyFiles.
            File marker = new File(targetDirectory, MARKER_FILE);
            PrintWriter out = new PrintWriter(new FileWriter(marker));
            out.println("This directory is obsolete.  The data it contains");
            out.println("has been moved to the server at");
            out.println(serverDataUrl);
            out.println();
            out.println("The contents of this directory have been left intact");
            out.println("while affected users transition to the new directory.");
            out.println("After all users have transitioned, this directory");
            out.println("can be safely deleted.");
            out.flush();
            out.close();
        } catch (IOException e) {
        }
    }


    protected void makeFilesReadOnly() {
        // Affects only plain files directly inside targetDirectory; subdirectories and their
        // contents are left writable.
        for (File f : targetDirectory.listFiles())
            if (f.isFile())
                f.setReadOnly();
    }


    /**
     * Returns the exception without throwing it, so callers can append extra details before
     * throwing.
     */
    protected ServerImportException error(String code) {
        return new ServerImportException(code).append("directory",
            targetDirectory.getPath()).append("serverDataUrl", serverDataUrl);
    }
}
