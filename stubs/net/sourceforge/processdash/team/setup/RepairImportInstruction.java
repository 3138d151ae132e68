/* Stand-in for the Process Dashboard (the host program), not the real thing. */
package net.sourceforge.processdash.team.setup;

import net.sourceforge.processdash.data.DataContext;

/** The team tools are not rebuilt: this prints what it was asked. */
public class RepairImportInstruction {

    public static void maybeRepairForIndividual(DataContext data) {
        System.out.println("Team tools: repair import instruction (individual)");
    }

    public static void maybeRepairForTeam(DataContext data) {
        System.out.println("Team tools: repair import instruction (team)");
    }

}
