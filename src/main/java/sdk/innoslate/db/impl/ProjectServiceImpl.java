/*
 * Reads, lists, creates, saves and deletes projects through the organization's project endpoints,
 * using the Auth and organization of the DatabaseServiceImpl it was built with. get stores each
 * fetched project in a per-service cache and remove drops it; nothing here reads from that cache.
 * save chooses between create and update by whether the project has a modified timestamp, then
 * copies server-set fields back onto the passed object.
 */
package sdk.innoslate.db.impl;

import com.google.common.reflect.TypeToken;

import java.sql.Timestamp;
import java.util.HashMap;
import java.util.List;

import sdk.innoslate.db.DatabaseService;
import sdk.innoslate.db.GsonFactory;
import sdk.innoslate.db.impl.models.ProjectImpl;
import sdk.innoslate.db.models.InnoProject;

/**
 * Defines the project service.
 */
public class ProjectServiceImpl implements DatabaseService.ProjectService {

    /** The Database Service */
    private DatabaseServiceImpl ds;

    /** The cache of Project Objects */
    private HashMap<Integer, InnoProject> projectCache;

    /**
     * Constructs the Project Service
     *
     * @param ds the Database Service
     */
    public ProjectServiceImpl(DatabaseServiceImpl ds) {
        this.ds = ds;

        projectCache = new HashMap<>();
    }

    /** {@inheritDoc} */
    @Override
    public InnoProject create() {
        // No request is made; the project is only bound to the database service and reaches the
        // server when saved.
        ProjectImpl p = new ProjectImpl();
        p.setDatabase(ds);
        return p;
    }

    /** {@inheritDoc} */
    @Override
    public InnoProject get(int id) {
        String projectJson = FetchUtil.getJson(ds.getAuth(), "api/v4/o/" + ds.getOrganization().getSlug() + "/p/" + id);
        ProjectImpl project = GsonFactory.getGson().fromJson(projectJson, ProjectImpl.class);

        // get always fetches from the server and overwrites any cached entry for that id.
        projectCache.put(id, project);
        return project;
    }

    /** {@inheritDoc} */
    @Override
    public List<? extends InnoProject> findMyProjects() {
        String projectJson = FetchUtil.getJson(ds.getAuth(), "api/v4/o/" + ds.getOrganization().getSlug() + "/p");
        // Projects in this list are not added to the cache.
        return GsonFactory.getGson().fromJson(projectJson, new TypeToken<List<ProjectImpl>>() {}.getType());
    }

    /** {@inheritDoc} */
    @Override
    public void remove(InnoProject project) {
        FetchUtil.deleteJson(ds.getAuth(), "api/v4/o/" + ds.getOrganization().getSlug() + "/p/" + project.getId());
        // The cache entry is removed after the delete request returns.
        projectCache.remove(project.getId());
    }

    /** {@inheritDoc} */
    @Override
    public void save(InnoProject project) {
        // After either request, the id, version, timestamps and user ids are copied from the
        // reply, so the passed project must be a ProjectImpl.
        InnoProject result = null;
        String payload = GsonFactory.getGson().toJson(project);
        // A project without a modified timestamp counts as new and is POSTed; any other is PUT to
        // the same path as an update.
        if (project.getModified() == null) {
            String response = FetchUtil.postJson(ds.getAuth(), "api/v4/o/" + ds.getOrganization().getSlug() + "/p", payload);
            result = GsonFactory.getGson().fromJson(response, ProjectImpl.class);
        } else {
            String response = FetchUtil.putJson(ds.getAuth(), "api/v4/o/" + ds.getOrganization().getSlug() + "/p", payload);
            result = GsonFactory.getGson().fromJson(response, ProjectImpl.class);
        }

        ((ProjectImpl)project).setId(result.getId());
        ((ProjectImpl)project).setVersion(result.getVersion());
        ((ProjectImpl)project).setModified( (Timestamp) result.getModified());
        ((ProjectImpl)project).setCreated( (Timestamp) result.getCreated());
        ((ProjectImpl)project).setModifiedById(result.getModifiedById());
        ((ProjectImpl)project).setCreatedById(result.getCreatedById());
    }
}
