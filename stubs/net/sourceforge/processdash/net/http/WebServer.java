/* Stand-in for the Process Dashboard (the host program), not the real thing. */
package net.sourceforge.processdash.net.http;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLStreamHandler;
import java.net.URLStreamHandlerFactory;

import javax.servlet.http.HttpServlet;

import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.servlet.ServletContextHandler;
import org.eclipse.jetty.servlet.ServletHolder;

import net.sourceforge.processdash.tool.bridge.client.ResourceBridgeClient;
import net.sourceforge.processdash.util.HTMLUtils;

/** The dashboard's web server, on 127.0.0.1. It also answers the
 * dashboard's own processdash: URLs: those go to the team tools, which are
 * not rebuilt here, so each is printed and answered with an empty body.
 */
public class WebServer {

    static {
        URL.setURLStreamHandlerFactory(new URLStreamHandlerFactory() {
            public URLStreamHandler createURLStreamHandler(String protocol) {
                if (!"processdash".equals(protocol))
                    return null;
                return new URLStreamHandler() {
                    protected URLConnection openConnection(URL u) {
                        return new URLConnection(u) {
                            public void connect() {}
                            public InputStream getInputStream() {
                                System.out.println("Host request: " + url);
                                return new ByteArrayInputStream(new byte[0]);
                            }
                        };
                    }
                };
            }
        });
    }

    private static int defaultPort;

    private ServletContextHandler context;

    private int port;

    public WebServer(int port) throws IOException {
        Server server = new Server();
        ServerConnector connector = new ServerConnector(server);
        connector.setHost("127.0.0.1");
        connector.setPort(port);
        server.addConnector(connector);
        context = new ServletContextHandler(ServletContextHandler.SESSIONS);
        server.setHandler(context);
        try {
            server.start();
        } catch (Exception e) {
            throw new IOException(e);
        }
        this.port = defaultPort = connector.getLocalPort();
    }

    public static int getDefaultPort() {
        return defaultPort;
    }

    public void addServlet(String path, HttpServlet servlet) {
        context.addServlet(new ServletHolder(servlet), path);
    }

    public void setAttribute(String name, Object value) {
        context.setAttribute(name, value);
    }

    /** Fetches a page of this server. */
    public String getRequestAsString(String uri) throws IOException {
        return new String(ResourceBridgeClient.read(new URL("http://127.0.0.1:"
                + port + uri).openStream()), "UTF-8");
    }

    /** Encodes each segment of a path, keeping the slashes. */
    public static String urlEncodePath(String path) {
        String[] segments = path.split("/", -1);
        StringBuilder result = new StringBuilder(encode(segments[0]));
        for (int i = 1; i < segments.length; i++)
            result.append('/').append(encode(segments[i]));
        return result.toString();
    }

    private static String encode(String segment) {
        return HTMLUtils.urlEncode(segment).replace("+", "%20");
    }

}
