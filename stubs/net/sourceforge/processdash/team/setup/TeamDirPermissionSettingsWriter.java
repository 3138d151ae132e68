/* Stand-in for the Process Dashboard (the host program), not the real thing. */
package net.sourceforge.processdash.team.setup;

import net.sourceforge.processdash.data.DataContext;

/** The team tools are not rebuilt: this prints what it was asked. */
public class TeamDirPermissionSettingsWriter {

    public static void setExtraUsers(DataContext data, String users) {
        System.out.println("Team tools: extra users of the team folder: " + users);
    }

}
