/* Stand-in for the Process Dashboard (the host program), not the real thing. */
package net.sourceforge.processdash.util;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class HTMLUtils {

    public static String urlEncode(String s) {
        try {
            return URLEncoder.encode(s, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new RuntimeException(e);
        }
    }

    /** Appends name=value to a URL, after a ? or an &amp;. */
    public static void appendQuery(StringBuffer url, String name, String value) {
        url.append(url.indexOf("?") == -1 ? '?' : '&').append(urlEncode(name))
                .append('=').append(urlEncode(value));
    }

}
