/* Stand-in for the Process Dashboard (the host program), not the real thing. */
package net.sourceforge.processdash.tool.bridge.client;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;
import java.util.zip.CRC32;

import net.sourceforge.processdash.tool.bridge.ResourceCollectionType;
import net.sourceforge.processdash.tool.bridge.impl.FileResourceCollection;
import net.sourceforge.processdash.util.HTMLUtils;
import net.sourceforge.processdash.util.HttpException;

/** Copies a local collection of files to a server collection over HTTP. */
public class ResourceBridgeClient {

    private FileResourceCollection collection;

    private String remoteUrl;

    /**
     * The userName argument is ignored in this stub, while the real client keeps it to identify
     * who holds a lock on the server.
     */
    public ResourceBridgeClient(FileResourceCollection collection,
            String remoteUrl, String userName) {
        this.collection = collection;
        this.remoteUrl = remoteUrl;
    }

    public void acquireLock(String extraInfo) throws IOException {
        send("POST", remoteUrl + "?action=lock&info="
                + HTMLUtils.urlEncode(extraInfo), null);
    }

    public void releaseLock() {
        try {
            send("POST", remoteUrl + "?action=unlock", null);
        } catch (IOException e) {
        }
    }

    /** Uploads the files that are new or changed; says whether any went. */
    public boolean syncUp() throws IOException {
        Map<String, String> remote = new HashMap<String, String>();
        for (String line : new String(send("GET", remoteUrl, null), "UTF-8")
                .split("\n")) {
            String[] parts = line.split("\t");
            if (parts.length == 2)
                remote.put(parts[0], parts[1]);
        }
        boolean changed = false;
        // Only new or changed files are uploaded. A file deleted from the local folder stays in
        // the server collection here, whereas the real client's syncUp also removes such files
        // remotely.
        for (File f : collection.listFiles()) {
            byte[] content = read(new FileInputStream(f));
            if (!checksum(content).equals(remote.get(f.getName()))) {
                send("PUT", remoteUrl + "/" + HTMLUtils.urlEncode(f.getName())
                        .replace("+", "%20"), content);
                changed = true;
            }
        }
        return changed;
    }

    public static void createNewCollection(URL serverUrl,
            ResourceCollectionType type, String id) throws IOException {
        send("POST", serverUrl + "?action=create&type=" + type + "&id="
                + HTMLUtils.urlEncode(id), null);
    }

    /** The CRC-32 of some bytes, as the server lists it. */
    public static String checksum(byte[] content) {
        CRC32 crc = new CRC32();
        crc.update(content);
        return Long.toHexString(crc.getValue());
    }

    /** Sends a request and returns the answer; an error code throws. */
    static byte[] send(String method, String url, byte[] body) throws IOException {
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        conn.setRequestMethod(method);
        if (body != null) {
            conn.setDoOutput(true);
            OutputStream out = conn.getOutputStream();
            out.write(body);
            out.close();
        }
        int code = conn.getResponseCode();
        if (code == 403)
            throw new HttpException.Forbidden(url);
        else if (code >= 300)
            throw new HttpException(code, url);
        return read(conn.getInputStream());
    }

    public static byte[] read(InputStream in) throws IOException {
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        byte[] b = new byte[4096];
        int n;
        while ((n = in.read(b)) != -1)
            buf.write(b, 0, n);
        in.close();
        return buf.toByteArray();
    }

}
