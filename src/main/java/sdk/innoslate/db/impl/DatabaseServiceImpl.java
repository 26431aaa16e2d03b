package sdk.innoslate.db.impl;

import com.google.common.reflect.TypeToken;
import com.google.gson.annotations.Expose;

import java.util.HashMap;
import java.util.List;
import java.util.Set;

import sdk.innoslate.db.Auth;
import sdk.innoslate.db.DatabaseService;
import sdk.innoslate.db.GsonFactory;
import sdk.innoslate.db.impl.models.ClassImpl;
import sdk.innoslate.db.impl.models.LabelImpl;
import sdk.innoslate.db.impl.models.OrganizationImpl;
import sdk.innoslate.db.impl.models.PropertyImpl;
import sdk.innoslate.db.impl.models.RelationImpl;

/**
 * The Database Service Implementation.  See: sdk.innoslate.db.DatabaseService
 */
public class DatabaseServiceImpl implements DatabaseService {

    /** The current organization */
    private OrganizationImpl organization;

    /** The current auth */
    private Auth auth;

    /** The Schema Cache */
    private HashMap<Integer, SchemaService> schemaCache;

    /** The Project Service */
    private ProjectServiceImpl projectService;

    /**
     * Constructs a Database Service.
     *
     * @param auth The authentication to use.
     * @param org The organization to use.
     *
     */
    public DatabaseServiceImpl(Auth auth, OrganizationImpl org) {
        // The schema cache starts empty and is filled per project on demand by getSchema.
        this.auth = auth;
        this.organization = org;
        this.schemaCache = new HashMap<>();
    }

    /**
     * Allocates an id or ids of the given type
     *
     * @param type The type
     * @param count The count
     *
     * @return The DSId
     */
    public List<DSId> allocateIds(String type, int count) {
        // The type and count go straight into the query string. The result is whatever list of ids
        // the server returns, and its length is not checked against count here.
        String idJson =  FetchUtil.getJson(auth,
                "api/v4/o/" + organization.getSlug() + "/allocate_ids?type=" + type + "&count=" + count);
        return GsonFactory.getGson().fromJson(idJson, new TypeToken<List<DSId>>() {}.getType());
    }

    /**
     * Gets the Entity Service
     *
     * @return The Entity Service
     */
    @Override
    public DatabaseService.EntityService entities() {
        // A fresh EntityService is made on every call. It holds nothing but this service, so
        // nothing is lost by not reusing it.
        return new EntityServiceImpl(this);
    }

    /**
     * Gets the Project Service
     *
     * @return The Project Service
     */
    @Override
    public DatabaseService.ProjectService projects() {
        // The project service is created on first use and reused, so its project cache lasts until
        // clearCaches.
        if (projectService == null)
            projectService = new ProjectServiceImpl(this);
        return projectService;
    }

    /**
     * Gets the Schema Service
     *
     * @param projectId The project Id
     *
     * @return The Schema Service
     */
    @Override
    public DatabaseService.SchemaService getSchema(int projectId) {
        // Each project's schema is fetched once and then served from the cache. Server-side schema
        // changes are not seen until clearCaches.
        if (!schemaCache.containsKey(projectId)) {
            String schemaJson = FetchUtil.getJson(auth, "api/v4/o/" + organization.getSlug() + "/p/" +
                    projectId + "/schema");
            RestSchema restSchema = GsonFactory.getGson().fromJson(schemaJson, RestSchema.class);

            schemaCache.put(projectId, new SchemaServiceImpl(this, projectId, restSchema));
        }

        return schemaCache.get(projectId);
    }

    /**
     * Gets the current organization.
     *
     * @return The organization.
     */
    @Override
    public OrganizationImpl getOrganization() {
        return this.organization;
    }

    /**
     * Gets the current auth.
     *
     * @return The Auth object
     */
    public Auth getAuth() {
        return this.auth;
    }

    /**
     * Parses out the Rest Schema
     */
    public static class RestSchema {
        /** The classes for the Schema */
        @Expose
        List<ClassImpl> classes;
        /** The relationships for the Schema */
        @Expose
        List<RelationImpl> relations;
        /** The labels for the Schema */
        @Expose
        List<LabelImpl> labels;
        /** The properties for the Schema */
        @Expose
        List<PropertyImpl> properties;
        /** The related ids to this Schema */
        @Expose
        Set<Integer> targetedRelationIds;
    }

    /**
     * Represents a Database Service Id
     */
    public static class DSId {
        /** The integer id */
        @Expose
        private int id;

        /** The GlobalId */
        @Expose
        private String  globalId;

        /**
         * Gets the integer id.
         *
         * @return the integer id
         */
        public int getId() {
            return id;
        }

        /**
         * Gets the globalId for use with other systems.
         *
         * @return globalId for use with other systems
         */
        public String getGlobalId() {
            return globalId;
        }

        /** {@inheritDoc} */
        @Override
        public String toString() {
            return "DSId{" +
                    "id=" + id +
                    ", globalId='" + globalId + '\'' +
                    '}';
        }
    }
    /** {@inheritDoc} */
    @Override
    public void clearCaches() {
        // Both caches are dropped. The next projects() call builds a new project service, and each
        // getSchema call fetches again.
        projectService = null;
        schemaCache = new HashMap<>();
    }
}
