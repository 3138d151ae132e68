/* Stand-in for the Process Dashboard (the host program), not the real thing. */
package net.sourceforge.processdash.util.lock;

public class LockFailureException extends Exception {

    public LockFailureException(String message) {
        super(message);
    }

}
