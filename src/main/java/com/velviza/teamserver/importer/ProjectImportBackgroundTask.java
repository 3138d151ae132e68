package com.velviza.teamserver.importer;

import net.sourceforge.processdash.DashboardContext;
import net.sourceforge.processdash.InternalSettings;
import net.sourceforge.processdash.Settings;
import net.sourceforge.processdash.tool.bridge.client.BridgedWorkingDirectory;
import net.sourceforge.processdash.tool.bridge.client.TeamServerSelector;

public class ProjectImportBackgroundTask implements Runnable {

    static final String ENABLED_SETTING = "pdesImport.projectMigrationNeeded";

    static final String DATA_REDIRECT_SETTING = "ExternalResourceManager.dataSubdirRedirect";

    private static final String MIGRATION_URI =
        "/pdes-import/wizard?page=importProjectsBackground";

    private DashboardContext ctx;

    public void setDashboardContext(DashboardContext ctx) {
        this.ctx = ctx;
    }

    public void run() {
        // if no project migration is needed, take no action.
        if (!Settings.getBool(ENABLED_SETTING, false))
            return;

        // if we are not running in team mode, ignore this setting.
        if (!(ctx.getWorkingDirectory() instanceof BridgedWorkingDirectory) ||
                TeamServerSelector.getDefaultTeamServerUrl() == null)
            return;

        // if our dashboard settings are read-only, we won't be able to
        // record the state of the migration anyway, so reject it now.
        if (Settings.isReadOnly())
            return;

        // log the start of the migration process, so we can measure or debug
        // it if needed.
        long start = System.currentTimeMillis();

        // at this point, we're good to go!  launch the background import
        // process.
        String response = null;
        try {
            StartImportAction.ARMED = true;
            System.out.println("Beginning project auto-migration...");
            response = ctx.getWebServer().getRequestAsString(MIGRATION_URI);

        } catch (Exception e) {
            System.out.println("Project auto-migration failed: " + e);
            e.printStackTrace();

        } finally {
            StartImportAction.ARMED = false;
        }

        // if the import was successful, set internal settings to clean up the
        // state we had in place.  However, if any warnings or errors occurred
        // during the import, leave the flag intact so we can try again the
        // next time the dashboard is started.
        if ("OK".equals(response)) {
            long elapsed = System.currentTimeMillis() - start;
            System.out.println("Successfully auto-migrated projects, took " +
                    elapsed + " ms");
            InternalSettings.set(ENABLED_SETTING, null);
            InternalSettings.set(DATA_REDIRECT_SETTING, null);
        }
    }

}
