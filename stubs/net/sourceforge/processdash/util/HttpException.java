/* Stand-in for the Process Dashboard (the host program), not the real thing. */
package net.sourceforge.processdash.util;

import java.io.IOException;

/** An HTTP request that the other side refused with an error code. */
public class HttpException extends IOException {

    public HttpException(int code, String url) {
        super("HTTP " + code + " from " + url);
    }

    public static class Forbidden extends HttpException {
        public Forbidden(String url) {
            super(403, url);
        }
    }

}
