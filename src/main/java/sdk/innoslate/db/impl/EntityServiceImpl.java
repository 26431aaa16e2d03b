/*
 * Creates, fetches, searches, counts, saves, reverts and deletes entities through the entity
 * endpoints of the current organization, using the Auth and organization of the
 * DatabaseServiceImpl it wraps. Each request path starts with "api/v4/o/" plus the organization
 * slug and goes out through FetchUtil; JSON replies are parsed with the shared Gson into
 * EntityImpl objects, which are bound to the database service and validated before they are
 * returned. Every count method scans the whole project through all(), which pages through search
 * with an empty query, so one count costs a request per 100 entities. restore, transform, follow
 * and unfollow change entities in memory and then push them with save, which copies the server's
 * reply back onto the caller's objects.
 */
package sdk.innoslate.db.impl;

import com.google.common.collect.HashBasedTable;
import com.google.common.collect.Table;
import com.google.common.reflect.TypeToken;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import sdk.innoslate.db.DatabaseService;
import sdk.innoslate.db.GsonFactory;
import sdk.innoslate.db.data.DiagramType;
import sdk.innoslate.db.impl.models.EntityImpl;
import sdk.innoslate.db.models.InnoClass;
import sdk.innoslate.db.models.InnoEntity;
import sdk.innoslate.db.options.EntityFetchOptions;

/**
 * The Entity Service Impl.  See: sdk.innoslate.db.DatabaseService.EntityService
 */
public class EntityServiceImpl implements DatabaseService.EntityService {
    /** The page size used to go through all of a project's entities */
    private static final int PAGE_SIZE = 100;

    /** The Database Service */
    private DatabaseServiceImpl ds;

    /**
     * Constructs an Entity Service object.
     *
     * @param ds The Database Service
     */
    public EntityServiceImpl(DatabaseServiceImpl ds) {
        this.ds = ds;
    }

    /** {@inheritDoc} */
    @Override
    public List<InnoEntity> create(int count) {
        ArrayList<InnoEntity> entities = new ArrayList<>();

        // Ids come from the server first; the loop below reads ids.get(i) for each i below count,
        // so it relies on the reply holding at least count ids.
        List<DatabaseServiceImpl.DSId> ids = ds.allocateIds("entity", count);


        // These entities carry only their allocated ids and exist in memory until they are passed
        // to save.
        for (int i=0;i<count;i++) {
            DatabaseServiceImpl.DSId id = ids.get(i);
            // Construct the Entity
            EntityImpl entity = new EntityImpl();
            entity.setId(id.getId());
            entity.setGlobalId(id.getGlobalId());
            // Binding the database service here matches what find and search do to parsed
            // entities.
            entity.setDatabase(ds);

            entities.add(entity);
        }

        return entities;
    }

    /** {@inheritDoc} */
    @Override
    public InnoEntity get(int id) {
        // A single id goes through find with default options; an empty reply gives null rather
        // than an exception.
        List<? extends InnoEntity> entities = find(Arrays.asList(id), EntityFetchOptions.withDefaults());
        return entities.isEmpty() ? null : entities.get(0);
    }

    /** {@inheritDoc} */
    @Override
    public List<? extends InnoEntity> find(Collection<Integer> ids, EntityFetchOptions options) {
        StringBuilder sb = new StringBuilder();

        // Each id is written with a leading comma that is removed below, so ids 4 and 7 give
        // ",4,7" and then "4,7".
        for (Integer id : ids) {
            sb.append(",");
            sb.append(id);
        }
        // With no ids no request is made and an empty list is returned.
        if (sb.length() > 0) {
            sb.deleteCharAt(0);
            // The query string is joined straight onto the id list, e.g.
            // "4,7?levels=1&includeChildren=true".
            sb.append("?levels=").append(options.getLevels());
            if (options.isIncludeArchived()) {
                sb.append("&includeArchived=true");
            }
            if (options.isIncludeChildren()) {
                sb.append("&includeChildren=true");
            }
            if (options.isIncludeAllRelations()) {
                sb.append("&includeRelations=all");
            }
            if (!options.getIncludedRelations().isEmpty()) {
                sb.append("&includeRelations=");
                List<String> urlEncodedList = new ArrayList<String>();
                // Each relation name is URL-encoded on its own and the results are joined by
                // commas, so "a b" becomes "a+b".
                for (String relationship : options.getIncludedRelations()) {
                    try {
                        urlEncodedList.add(URLEncoder.encode(relationship, "UTF-8"));
                    } catch (UnsupportedEncodingException e) {
                        // Java requires every platform to support UTF-8, so this checked exception
                        // is rethrown unchecked.
                        throw new RuntimeException(e);
                    }
                }
                sb.append(String.join(",", urlEncodedList));
            }

            String entitiesJson = FetchUtil.getJson(
                    ds.getAuth(),
                    "api/v4/o/" + ds.getOrganization().getSlug() + "/entities/" + sb
            );
            // The Guava TypeToken supplies the generic List<EntityImpl> type that Gson needs to
            // build the list.
            List<EntityImpl> entities = GsonFactory.getGson().fromJson(
                    entitiesJson,
                    new TypeToken<List<EntityImpl>>() {
                    }.getType()
            );
            for (EntityImpl e : entities) {
                e.setDatabase(ds);
                e.validate();
            }
            return entities;
        }
        return new ArrayList<InnoEntity>();
    }

    /** {@inheritDoc} */
    @Override
    public List<? extends InnoEntity> search(String query, int limit, int offset, int projectId) {
        try {
            // Only the query text is URL-encoded; limit, offset and projectId are numbers and are
            // appended as they are.
            String entitiesJson = FetchUtil.getJson(
                ds.getAuth(),
                "api/v4/o/" + ds.getOrganization().getSlug() + "/entities" +
                    "?query=" + URLEncoder.encode(query, "UTF-8") +
                    "&limit=" + limit +
                    "&offset=" + offset +
                    "&projectId=" + projectId
            );
            List<EntityImpl> entities = GsonFactory.getGson().fromJson(
                entitiesJson,
                new TypeToken<List<EntityImpl>>() {
                }.getType()
            );
            for (EntityImpl e : entities) {
                e.setDatabase(ds);
                e.validate();
            }
            return entities;
        } catch (UnsupportedEncodingException e) {
            throw new RuntimeException(e);
        }
    }

    /** {@inheritDoc} */
    @Override
    public Map<Integer, Integer> countLabels(int projectId) {
        // Each label on each entity adds one, so entities with labels {3,5} and {3} give {3=2,
        // 5=1}.
        Map<Integer, Integer> counts = new HashMap<>();
        for (EntityImpl e : all(projectId)) {
            for (Integer labelId : e.labelIds) {
                counts.merge(labelId, 1, Integer::sum);
            }
        }
        return counts;
    }

    /** {@inheritDoc} */
    @Override
    public Map<String, Integer> countAttributes(int projectId, int propertyId) {
        Map<String, Integer> counts = new HashMap<>();
        for (EntityImpl e : all(projectId)) {
            // attrs is keyed by property id; entities without a value are skipped, and values are
            // grouped by their toString text.
            Object value = e.attrs.get(propertyId);
            if (value != null) {
                counts.merge(value.toString(), 1, Integer::sum);
            }
        }
        return counts;
    }

    /** {@inheritDoc} */
    @Override
    public Map<Integer, Integer> countClasses(int projectId) {
        Map<Integer, Integer> counts = new HashMap<>();
        for (EntityImpl e : all(projectId)) {
            // Each entity counts once under its class id.
            counts.merge(e.classId, 1, Integer::sum);
        }
        return counts;
    }

    /** {@inheritDoc} */
    @Override
    public Map<String, Integer> countDiagrams(int projectId) {
        Map<String, Integer> counts = new HashMap<>();
        for (EntityImpl e : all(projectId)) {
            // An entity counts once for each diagram type key in its diagrams map, grouped by the
            // enum name.
            for (DiagramType type : e.diagrams.keySet()) {
                counts.merge(type.name(), 1, Integer::sum);
            }
        }
        return counts;
    }

    /** {@inheritDoc} */
    @Override
    public Table<Integer, Integer, Integer> countClassesAndLabels(int projectId) {
        Table<Integer, Integer, Integer> counts = HashBasedTable.create();
        for (EntityImpl e : all(projectId)) {
            for (Integer labelId : e.labelIds) {
                // Cells are keyed by (classId, labelId); an empty cell reads as null and starts at
                // 1.
                Integer count = counts.get(e.classId, labelId);
                counts.put(e.classId, labelId, count == null ? 1 : count + 1);
            }
        }
        return counts;
    }

    /**
     * Gets every entity of the project that isn't archived, a search page at a time.
     */
    private List<EntityImpl> all(int projectId) {
        List<EntityImpl> entities = new ArrayList<>();
        List<? extends InnoEntity> page;
        do {
            // The offset is the number gathered so far, and paging stops on the first short page:
            // 250 entities take pages of 100, 100 and 50, while exactly 200 need a third request
            // that returns none.
            page = search("", PAGE_SIZE, entities.size(), projectId);
            for (InnoEntity e : page) {
                // search builds EntityImpl objects, so this cast holds for its results.
                entities.add((EntityImpl) e);
            }
        } while (page.size() == PAGE_SIZE);
        return entities;
    }

    /** {@inheritDoc} */
    @Override
    public void revert(List<? extends InnoEntity> revertEntities, List<Integer> versionNumbers) {
        // Entities and versions are paired by index, so versionNumbers needs at least as many
        // entries; the body looks like [{"id":12,"version":3}].
        JsonArray revisions = new JsonArray();
        for (int i = 0; i < revertEntities.size(); i++) {
            JsonObject revision = new JsonObject();
            revision.addProperty("id", revertEntities.get(i).getId());
            revision.addProperty("version", versionNumbers.get(i));
            revisions.add(revision);
        }
        // The reply is not read, so the local entity objects keep their current fields after a
        // revert.
        FetchUtil.postJson(
            ds.getAuth(),
            "api/v4/o/" + ds.getOrganization().getSlug() + "/entities/revert",
            revisions.toString()
        );
    }

    /** {@inheritDoc} */
    @Override
    public void restore(List<? extends InnoEntity> restoreEntities) {
        // Only the local flag is cleared here; the change reaches the server through save.
        for (InnoEntity entity : restoreEntities) {
            ((EntityImpl) entity).isArchived = false;
        }
        save(restoreEntities);
    }

    /** {@inheritDoc} */
    @Override
    public void transform(Iterable<? extends InnoEntity> entities, InnoClass clazz) {
        for (InnoEntity entity : entities) {
            // All entities get the new class first and then go to the server in one save.
            entity.setInnoClassByClass(clazz);
        }
        save(entities);
    }

    /** {@inheritDoc} */
    @Override
    public void remove(Iterable<? extends InnoEntity> entities) {

        // Ids are sent as strings, so the body is a JSON array such as ["12","15"].
        ArrayList<String> entityIds = new ArrayList<>();
        for (InnoEntity entity : entities) {
            entityIds.add(String.valueOf(entity.getId()));
        }

        // List of entity ids
        String payload = GsonFactory.getGson().toJson(entityIds);

        // The ids go in the body of a DELETE request; the local objects are left as they are.
        FetchUtil.deleteJson(
            ds.getAuth(),
            "api/v4/o/" + ds.getOrganization().getSlug() + "/entities/ids",
            payload
        );
    }

    /** {@inheritDoc} */
    @Override
    public void save(Iterable<? extends InnoEntity> entitiesIter) {
        // Keying by id keeps one object per id: if the same id appears twice, only the last
        // instance is sent and updated.
        HashMap<Integer, EntityImpl> entities = new HashMap<>();
        for (InnoEntity entity : entitiesIter) {
            entities.put(entity.getId(), (EntityImpl)entity);
        }


        String payload = GsonFactory.getGson().toJson(entities.values());
        // Every entity goes out in one POST, and the reply lists the stored entities.
        String response = FetchUtil.postJson(
                ds.getAuth(),
                "api/v4/o/" + ds.getOrganization().getSlug() + "/entities",
                payload
        );

        List<EntityImpl> returnedEntities = GsonFactory.getGson().fromJson(response,
                new TypeToken<List<EntityImpl>>(){}.getType());

        // Set the new properties
        for (EntityImpl returnedE : returnedEntities) {
            // Replies are matched to the sent objects by id, so each returned id must be one that
            // was sent, or entityToUpdate is null.
            EntityImpl entityToUpdate = entities.get(returnedE.getId());

            // Fields are copied onto the caller's objects instead of replacing them, so references
            // the caller holds see the server's state.
            entityToUpdate.id = returnedE.id;
            entityToUpdate.name = returnedE.name;
            entityToUpdate.description = returnedE.description;
            entityToUpdate.modifiedBy = returnedE.modifiedBy;
            entityToUpdate.createdBy = returnedE.createdBy;
            entityToUpdate.modified = returnedE.modified;
            entityToUpdate.created = returnedE.created;
            entityToUpdate.isLocked = returnedE.isLocked;
            entityToUpdate.number = returnedE.number;
            entityToUpdate.labelIds = returnedE.labelIds;
            entityToUpdate.sortNumber = returnedE.sortNumber;
            entityToUpdate.metadata = returnedE.metadata;
            entityToUpdate.followers = returnedE.followers;
            entityToUpdate.isRedacted = returnedE.isRedacted;
            entityToUpdate.projectId = returnedE.projectId;
            entityToUpdate.imageId = returnedE.imageId;
            entityToUpdate.globalId = returnedE.globalId;
            entityToUpdate.version = returnedE.version;
            entityToUpdate.classId = returnedE.classId;
            entityToUpdate.linkedLabelId = returnedE.linkedLabelId;
            entityToUpdate.script = returnedE.script;
            entityToUpdate.rels = returnedE.rels;
            entityToUpdate.attrs = returnedE.attrs;
            entityToUpdate.controlStep = returnedE.controlStep;
            entityToUpdate.controlType = returnedE.controlType;
            entityToUpdate.branches = returnedE.branches;
            entityToUpdate.diagrams = returnedE.diagrams;

            // Validation runs again because the copied fields can change what the entity holds.
            entityToUpdate.validate();
        }
    }

    /** {@inheritDoc} */
    @Override
    public DatabaseService.EntityService follow(Iterable<? extends InnoEntity> entities) {
        // Needs the Auth to have a current user, whose username is added as a follower before one
        // save.
        for (InnoEntity entity : entities) {
            ((EntityImpl) entity).addFollower(ds.getAuth().getCurrentUser().getUsername());
        }
        save(entities);
        return this;
    }

    /** {@inheritDoc} */
    @Override
    public DatabaseService.EntityService unfollow(Iterable<? extends InnoEntity> entities) {
        // Mirrors follow: the current user's username is removed locally, then the change is
        // saved.
        for (InnoEntity entity : entities) {
            ((EntityImpl) entity).removeFollower(ds.getAuth().getCurrentUser().getUsername());
        }
        save(entities);
        return this;
    }
}
