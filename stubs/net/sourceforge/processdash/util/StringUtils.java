/* Stand-in for the Process Dashboard (the host program), not the real thing. */
package net.sourceforge.processdash.util;

public class StringUtils {

    public static boolean hasValue(String s) {
        return s != null && s.trim().length() > 0;
    }

}
