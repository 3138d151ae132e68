/* Stand-in for the Process Dashboard (the host program), not the real thing. */
package net.sourceforge.processdash.util.lock;

/** The lock is held by someone else, described by the extra info. */
public class AlreadyLockedException extends LockFailureException {

    private String extraInfo;

    public AlreadyLockedException(String extraInfo) {
        super("Already locked by " + extraInfo);
        this.extraInfo = extraInfo;
    }

    public String getExtraInfo() {
        return extraInfo;
    }

}
