/* Stand-in for the Process Dashboard (the host program), not the real thing. */
package net.sourceforge.processdash.tool.bridge.impl;

/** The files of a team project's data folder. */
public class TeamDataDirStrategy extends FileResourceCollectionStrategy {

    public static final TeamDataDirStrategy INSTANCE = new TeamDataDirStrategy();

    private TeamDataDirStrategy() {
        super("teamProject.lock");
    }

}
