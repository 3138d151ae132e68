/*
 * Walks the dashboard hierarchy to find project roots and builds import or relink tasks from them.
 * A node counts as a root when its template ID ends with the master, team or individual root
 * suffix. Individual roots count only when their Personal_Project element tests true. Each root's
 * data subcontext supplies the project ID and data directory for an import task. Only master roots
 * also yield link updater tasks.
 */
package com.velviza.teamserver.importer;

import java.util.ArrayList;
import java.util.List;

import net.sourceforge.processdash.DashboardContext;
import net.sourceforge.processdash.Settings;
import net.sourceforge.processdash.data.DataContext;
import net.sourceforge.processdash.data.SimpleData;
import net.sourceforge.processdash.data.repository.DataRepository;
import net.sourceforge.processdash.hier.DashHierarchy;
import net.sourceforge.processdash.hier.PropertyKey;
import net.sourceforge.processdash.tool.export.mgr.ExternalLocationMapper;
import net.sourceforge.processdash.util.StringUtils;

class TeamProjectHelper implements ServerImportConstants {

    private static final String MASTER_ROOT = "/MasterRoot";

    private static final String TEAM_ROOT = "/TeamRoot";

    private static final String INDIV_ROOT = "/Indiv2Root";

    private static final String PERSONAL_PROJECT_FLAG = "Personal_Project";


    public static boolean isTeamDashboard() {
        // A missing setting gives null, which is not equal to "team", so the result is false.
        return "team".equals(Settings.getVal("datasetMode"));
    }

    public static boolean hasTeamProjects(DashboardContext ctx) {
        return ! getTeamProjectRoots(ctx).isEmpty();
    }

    public static List<TeamProjectImportTask> getTeamProjectImportTasks(
            DashboardContext ctx, String dataBridgeUrl)
            throws ServerImportException {
        List<TeamProjectImportTask> result = new ArrayList<TeamProjectImportTask>();
        for (ProjectRoot proj : getTeamProjectRoots(ctx)) {
            DataContext data = proj.getData(ctx);

            // A missing or empty value throws, which aborts the whole list. No partial result is
            // returned.
            String projectID = getRequiredString(data, "Project_ID",
                "projectIdMissing", proj.path);

            SimpleData dataDir = data.getSimpleValue("Team_Data_Directory");
            // Without a directory, the URL is only checked for presence. A project with only a URL
            // adds no task, and one with neither throws.
            if (dataDir == null || !dataDir.test()) {
                getRequiredString(data, "Team_Data_Directory_URL",
                    "projectDirMissing", proj.path);
            } else {
                String dataDirPath = dataDir.format();
                // Only relative paths that start with "./" or ".\" are remapped through the
                // external location mapper. Other paths are passed on as given.
                if (dataDirPath.startsWith("./") || dataDirPath.startsWith(".\\"))
                    dataDirPath = ExternalLocationMapper.getInstance()
                            .remapFilename(dataDirPath);

                TeamProjectImportTask imp = new TeamProjectImportTask(
                        data, proj.path, projectID, dataDirPath, dataBridgeUrl);
                // Tasks that report no work are dropped, so the list holds only imports with
                // something to do.
                if (!imp.isNoOp())
                    result.add(imp);
            }
        }
        return result;
    }

    private static String getRequiredString(DataContext data, String name,
            String errCode, String path) throws ServerImportException {
        SimpleData sd = data.getSimpleValue(name);
        // A missing element becomes null, which hasValue rejects along with any other value it
        // treats as empty.
        String result = (sd == null ? null : sd.format());
        if (StringUtils.hasValue(result))
            return result;
        else
            throw new ServerImportException(errCode).append("projectPath", path);
    }


    public static List<MasterProjectLinkUpdater> getMasterProjectRelinkTasks(
            DashboardContext ctx) {
        List<MasterProjectLinkUpdater> result = new ArrayList<MasterProjectLinkUpdater>();

        for (ProjectRoot proj : getTeamProjectRoots(ctx)) {
            if (proj instanceof MasterProjectRoot) {
                DataContext data = proj.getData(ctx);
                MasterProjectLinkUpdater upd = new MasterProjectLinkUpdater(
                        data, proj.path, proj.getProcessId(), true);
                result.add(upd);
            }
        }

        return result;
    }


    private static List<ProjectRoot> getTeamProjectRoots(DashboardContext ctx) {
        List<ProjectRoot> result = new ArrayList<ProjectRoot>();
        getTeamProjectRoots(result, ctx.getHierarchy(), PropertyKey.ROOT,
            ctx.getData());
        return result;
    }

    private static void getTeamProjectRoots(List<ProjectRoot> result,
            DashHierarchy hier, PropertyKey key, DataRepository data) {
        String id = hier.getID(key);
        // The suffix tests run in this order. A node that matches any of them ends the descent, so
        // no roots nested under a project are searched.
        if (id != null && id.endsWith(MASTER_ROOT)) {
            result.add(new MasterProjectRoot(key.path(), id));

        } else if (id != null && id.endsWith(TEAM_ROOT)) {
            result.add(new TeamProjectRoot(key.path(), id));

        } else if (id != null && id.endsWith(INDIV_ROOT)) {
            // For example, the key path "/Proj/X" gives the data name "/Proj/X/Personal_Project".
            String dataName = key.path() + "/" + PERSONAL_PROJECT_FLAG;
            SimpleData sd = data.getSimpleValue(dataName);
            if (sd != null && sd.test()) {
                result.add(new PersonalProjectRoot(key.path(), id));
            }

        } else {
            // Only nodes that are not project roots recurse. The depth-first walk adds roots in
            // hierarchy order.
            for (int i = 0; i < hier.getNumChildren(key); i++) {
                PropertyKey child = hier.getChildKey(key, i);
                getTeamProjectRoots(result, hier, child, data);
            }
        }
    }


    /**
     * The subclasses add no members. They only mark the root's kind, which
     * getMasterProjectRelinkTasks checks with instanceof.
     */
    private static abstract class ProjectRoot {
        public String path;
        public String id;
        public ProjectRoot(String path, String id) {
            this.path = path;
            this.id = id;
        }
        public String getProcessId() {
            // Every matched ID ends with "/" plus a suffix, so a slash is present. For example,
            // "Foo/TeamRoot" gives "Foo".
            int slashPos = id.lastIndexOf('/');
            return id.substring(0, slashPos);
        }
        public DataContext getData(DashboardContext ctx) {
            // Data names such as "Project_ID" are then resolved relative to the project's own
            // path.
            return ctx.getData().getSubcontext(path);
        }
    }
    private static class TeamProjectRoot extends ProjectRoot {
        public TeamProjectRoot(String path, String id) { super(path, id); }
    }
    private static class MasterProjectRoot extends ProjectRoot {
        public MasterProjectRoot(String path, String id) { super(path, id); }
    }
    private static class PersonalProjectRoot extends ProjectRoot {
        public PersonalProjectRoot(String path, String id) { super(path, id); }
    }

}
