/* Stand-in for the Process Dashboard (the host program), not the real thing. */
package net.sourceforge.processdash.tool.bridge.impl;

/** The files of a dashboard's dataset folder. */
public class DashboardInstanceStrategy extends FileResourceCollectionStrategy {

    public static final DashboardInstanceStrategy INSTANCE = new DashboardInstanceStrategy();

    private DashboardInstanceStrategy() {
        super("dashboard.lock");
    }

}
