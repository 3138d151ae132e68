/* Stand-in for the Process Dashboard (the host program), not the real thing. */
package net.sourceforge.processdash.tool.bridge.client;

import java.io.IOException;
import java.net.URL;

import net.sourceforge.processdash.tool.bridge.ResourceBridgeConstants.Permission;
import net.sourceforge.processdash.util.HttpException;

public class TeamServerSelector {

    /** The system property that names the default server's DataBridge URL. */
    public static final String DEFAULT_URL_PROPERTY = "teamServer.defaultURL";

    public static String getDefaultTeamServerUrl() {
        return System.getProperty(DEFAULT_URL_PROPERTY);
    }

    /** The collection's URL if it exists on the server, else null. */
    public static URL testServerURL(String url) {
        try {
            return testServerURL(url, null, null);
        } catch (IOException e) {
            return null;
        }
    }

    /** As above; throws Forbidden when the server refuses. */
    public static URL testServerURL(String url, String minVersion,
            Permission permission) throws HttpException.Forbidden {
        try {
            ResourceBridgeClient.send("GET", url, null);
            return new URL(url);
        } catch (HttpException.Forbidden f) {
            throw f;
        } catch (IOException e) {
            return null;
        }
    }

}
