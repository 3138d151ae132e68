/* Stand-in for the Process Dashboard (the host program), not the real thing. */
package net.sourceforge.processdash.ui;

import net.sourceforge.processdash.net.http.WebServer;

/** Opens dashboard pages; here it prints the address to open. */
public class Browser {

    public static String mapURL(String uri) {
        return "http://localhost:" + WebServer.getDefaultPort() + uri;
    }

    public static void launch(String uri) {
        System.out.println("Open in a browser: " + mapURL(uri));
    }

}
