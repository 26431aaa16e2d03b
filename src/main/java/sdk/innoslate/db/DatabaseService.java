/*
 * Declares the database API as nested service interfaces. The top level hands out the entity and
 * project services, a schema service per project id, the organization, and cache clearing. The
 * schema service in turn groups the label, class, property and relation lookups with saving and
 * removing schema objects. Finder methods return lists typed with ? extends, so an implementation
 * may return a list of its own model subclass.
 */
package sdk.innoslate.db;

import com.google.common.collect.Table;

import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Set;

import sdk.innoslate.db.models.InnoBaseline;
import sdk.innoslate.db.models.InnoClass;
import sdk.innoslate.db.models.InnoComment;
import sdk.innoslate.db.models.InnoEntity;
import sdk.innoslate.db.models.InnoLabel;
import sdk.innoslate.db.models.InnoOrganization;
import sdk.innoslate.db.models.InnoProject;
import sdk.innoslate.db.models.InnoProperty;
import sdk.innoslate.db.models.InnoRelation;
import sdk.innoslate.db.models.InnoSchema;
import sdk.innoslate.db.options.EntityFetchOptions;

public interface DatabaseService {

    EntityService entities();

    ProjectService projects();

    /**
     * The schema service is obtained for one project id, so its label, class, property and
     * relation lookups are tied to the project passed here.
     */
    SchemaService getSchema(int projectId);

    InnoOrganization getOrganization();

    void clearCaches();

    interface EntityService {

        /**
         * Takes a count and returns a list, so several new entities can be requested in one call;
         * the property, relation, class and label services follow the same pattern.
         */
        List<InnoEntity> create(int count);

        InnoEntity get(int id);

        List<? extends InnoEntity> find(Collection<Integer> ids, EntityFetchOptions fetchOptions);

        List<? extends InnoEntity> search(String query, int limit, int offset, int projectId);

        /**
         * The count methods return maps keyed by integer for labels and classes and by string for
         * attributes and diagrams, all with integer values.
         */
        Map<Integer, Integer> countLabels(int projectId);

        Map<String, Integer> countAttributes(int projectId, int propertyId);

        Map<Integer, Integer> countClasses(int projectId);

        Map<String, Integer> countDiagrams(int projectId);

        /**
         * Guava Table addressed by two integer keys, one cell per pair, each cell holding an
         * integer.
         */
        Table<Integer, Integer, Integer> countClassesAndLabels(int projectId);

        void revert(List<? extends InnoEntity> entities, List<Integer> revisions);

        void restore(List<? extends InnoEntity> entities);

        void transform(Iterable<? extends InnoEntity> entities, InnoClass targetClass);

        void remove(Iterable<? extends InnoEntity> entities);

        void save(Iterable<? extends InnoEntity> entities);

        /**
         * Follow and unfollow return the entity service, so calls can be chained.
         */
        EntityService follow(Iterable<? extends InnoEntity> entities);

        EntityService unfollow(Iterable<? extends InnoEntity> entities);
    }

    interface BaselineService {

        InnoBaseline create();

        InnoBaseline get(int baselineId);

        List<? extends InnoBaseline> find(Collection<Integer> baselineIds);

        List<? extends InnoBaseline> findByKey(int key, String value);

        List<? extends InnoBaseline> all(int projectId);

        void save(Iterable<? extends InnoBaseline> baselines);

        void remove(Iterable<? extends InnoBaseline> baselines);
    }

    interface CommentService {

        InnoComment create();

        InnoComment get(int commentId);

        List<? extends InnoComment> find(Collection<Integer> commentIds);

        List<? extends InnoComment> findByEntityIds(Collection<Integer> entityIds);

        /**
         * Overload of the three-argument all below, with an extra restore flag.
         */
        List<? extends InnoComment> all(int projectId, int entityId, int revision, boolean restore);

        List<? extends InnoComment> all(int projectId, int entityId, int revision);

        void save(Iterable<? extends InnoComment> comments);

        void remove(Iterable<? extends InnoComment> comments);
    }

    interface PropertyService {

        List<InnoProperty> create(int count);

        InnoProperty getById(int propertyId);

        List<? extends InnoProperty> all();

    }

    interface RelationService {

        List<InnoRelation> create(int count);

        Set<Integer> getTargetedRelationIds();

        InnoRelation getByName(String name);

        InnoRelation getById(int relationId);

        List<? extends InnoRelation> all();

    }

    interface ClassService {

        List<InnoClass> create(int count);

        InnoClass getByName(String name);

        InnoClass getById(int classId);

        List<? extends InnoClass> all();
    }

    interface LabelService {

        List<InnoLabel> create(int count);

        InnoLabel getByName(String name);

        InnoLabel getById(int labelId);

        List<? extends InnoLabel> all();
    }

    interface SchemaService {

        LabelService labels();

        ClassService classes();

        PropertyService properties();

        RelationService relations();

        void save(Iterable<? extends InnoSchema> schemaObjs);

        void remove(Iterable<? extends InnoSchema> schemaObjs);
    }

    /**
     * Unlike the entity, baseline and comment services, save and remove here take a single project
     * rather than an Iterable.
     */
    interface ProjectService {

        InnoProject create();

        InnoProject get(int projectId);

        List<? extends InnoProject> findMyProjects();

        void remove(InnoProject project);

        void save(InnoProject project);
    }
}
