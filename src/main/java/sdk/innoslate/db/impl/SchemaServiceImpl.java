package sdk.innoslate.db.impl;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Objects;
import java.util.Set;
import java.util.function.Predicate;
import java.util.function.Supplier;

import sdk.innoslate.db.DatabaseService;
import sdk.innoslate.db.GsonFactory;
import sdk.innoslate.db.impl.models.AbstractSchemaObjectImpl;
import sdk.innoslate.db.impl.models.ClassImpl;
import sdk.innoslate.db.impl.models.LabelImpl;
import sdk.innoslate.db.impl.models.PropertyImpl;
import sdk.innoslate.db.impl.models.RelationImpl;
import sdk.innoslate.db.models.InnoClass;
import sdk.innoslate.db.models.InnoLabel;
import sdk.innoslate.db.models.InnoObject;
import sdk.innoslate.db.models.InnoProperty;
import sdk.innoslate.db.models.InnoRelation;
import sdk.innoslate.db.models.InnoSchema;

/**
 * The Schema Service Impl: the classes, relations, labels and properties of one project.
 * See: sdk.innoslate.db.DatabaseService.SchemaService
 */
public class SchemaServiceImpl implements DatabaseService.SchemaService {
    /** The Database Service */
    private DatabaseServiceImpl ds;

    /** The project of the schema */
    private int projectId;

    /**
     * Each service copies the list it is given, so later changes to the RestSchema lists do not
     * reach it.
     */
    private ClassServiceImpl classes;
    private PropertyServiceImpl properties;
    private LabelServiceImpl labels;
    private RelationServiceImpl relations;

    /**
     * Constructs the Schema Service from the schema the server sent.
     *
     * @param ds The Database Service
     * @param projectId The project of the schema
     * @param restSchema The schema
     */
    public SchemaServiceImpl(DatabaseServiceImpl ds, int projectId, DatabaseServiceImpl.RestSchema restSchema) {
        this.ds = ds;
        this.projectId = projectId;
        this.classes = new ClassServiceImpl(restSchema.classes);
        this.properties = new PropertyServiceImpl(restSchema.properties);
        this.labels = new LabelServiceImpl(restSchema.labels);
        // Null lists or sets from the server become empty ones inside each service.
        this.relations = new RelationServiceImpl(restSchema.relations, restSchema.targetedRelationIds);
    }

    /**
     * Gets the Database Service.
     *
     * @return The Database Service
     */
    public DatabaseService getDatabase() {
        return ds;
    }

    /** {@inheritDoc} */
    @Override
    public DatabaseService.LabelService labels() {
        return labels;
    }

    /** {@inheritDoc} */
    @Override
    public DatabaseService.ClassService classes() {
        return classes;
    }

    /** {@inheritDoc} */
    @Override
    public DatabaseService.PropertyService properties() {
        return properties;
    }

    /** {@inheritDoc} */
    @Override
    public DatabaseService.RelationService relations() {
        return relations;
    }

    /** {@inheritDoc} */
    @Override
    public void save(Iterable<? extends InnoSchema> schemaObjs) {
        // The server is updated first, and the local lists change only if the POST did not throw,
        // so a failed save leaves them as they were.
        FetchUtil.postJson(ds.getAuth(), path(), GsonFactory.getGson().toJson(toRestSchema(schemaObjs)));
        for (InnoSchema schemaObj : schemaObjs) {
            // store replaces any object with the same id, so saving an existing object does not
            // duplicate it.
            serviceOf(schemaObj).store(schemaObj);
        }
    }

    /** {@inheritDoc} */
    @Override
    public void remove(Iterable<? extends InnoSchema> schemaObjs) {
        // Local removal follows the DELETE, so an APIException leaves the lists untouched.
        FetchUtil.deleteJson(ds.getAuth(), path(), GsonFactory.getGson().toJson(toRestSchema(schemaObjs)));
        for (InnoSchema schemaObj : schemaObjs) {
            // List.remove matches with equals, while store matches by id.
            serviceOf(schemaObj).objects.remove(schemaObj);
        }
    }

    private String path() {
        // For example, organization slug "org1" and project 7 give "api/v4/o/org1/p/7/schema"
        // below the domain.
        return "api/v4/o/" + ds.getOrganization().getSlug() + "/p/" + projectId + "/schema";
    }

    /**
     * Anything that is not a class, relation or label is taken as a property; this must pick the
     * same service as toRestSchema picks a list.
     */
    private SchemaObjectService<?> serviceOf(InnoSchema schemaObj) {
        if (schemaObj instanceof InnoClass) {
            return classes;
        } else if (schemaObj instanceof InnoRelation) {
            return relations;
        } else if (schemaObj instanceof InnoLabel) {
            return labels;
        }
        return properties;
    }

    /**
     * All four lists are set, even when empty, so none is left out of the JSON.
     */
    private DatabaseServiceImpl.RestSchema toRestSchema(Iterable<? extends InnoSchema> schemaObjs) {
        DatabaseServiceImpl.RestSchema restSchema = new DatabaseServiceImpl.RestSchema();
        restSchema.classes = new ArrayList<>();
        restSchema.relations = new ArrayList<>();
        restSchema.labels = new ArrayList<>();
        restSchema.properties = new ArrayList<>();
        for (InnoSchema schemaObj : schemaObjs) {
            if (schemaObj instanceof ClassImpl) {
                restSchema.classes.add((ClassImpl) schemaObj);
            } else if (schemaObj instanceof RelationImpl) {
                restSchema.relations.add((RelationImpl) schemaObj);
            } else if (schemaObj instanceof LabelImpl) {
                restSchema.labels.add((LabelImpl) schemaObj);
            } else {
                // Any other object is cast to PropertyImpl, so an object from another
                // implementation throws ClassCastException here, before any request is sent.
                restSchema.properties.add((PropertyImpl) schemaObj);
            }
        }
        return restSchema;
    }

    /**
     * The schema objects of one type, found by id or name.
     */
    abstract class SchemaObjectService<T extends InnoObject<T>> {
        /** The id type to allocate */
        private final String type;
        /** Makes a new object */
        private final Supplier<T> factory;
        /** The objects */
        final List<T> objects;

        /**
         * The list is copied, and each object gets this service so it can reach the database and
         * the rest of the schema.
         */
        SchemaObjectService(String type, Supplier<T> factory, List<? extends T> objects) {
            this.type = type;
            this.factory = factory;
            this.objects = objects == null ? new ArrayList<T>() : new ArrayList<T>(objects);
            for (T object : this.objects) {
                ((AbstractSchemaObjectImpl<?>) object).setSchemaServiceImpl(SchemaServiceImpl.this);
            }
        }

        /**
         * Ids come from the server, one per object: create(3) allocates three ids of this type and
         * returns three new objects that are not yet saved.
         */
        public List<T> create(int count) {
            List<T> created = new ArrayList<>();
            for (DatabaseServiceImpl.DSId id : ds.allocateIds(type, count)) {
                T object = factory.get();
                AbstractSchemaObjectImpl<?> impl = (AbstractSchemaObjectImpl<?>) object;
                impl.id = id.getId();
                impl.globalId = id.getGlobalId();
                impl.projectId = projectId;
                impl.setSchemaServiceImpl(SchemaServiceImpl.this);
                created.add(object);
            }
            return created;
        }

        /**
         * The first match wins; null when no object has the id.
         */
        public T getById(int id) {
            return first(object -> object.getId() == id);
        }

        /**
         * Names are compared exactly, so a null name matches an unnamed object; with duplicate
         * names the first one wins.
         */
        public T getByName(String name) {
            return first(object -> Objects.equals(object.getName(), name));
        }

        /**
         * Returns the live list, not a copy, so callers see later saves and removes, and changes
         * they make reach the service.
         */
        public List<? extends T> all() {
            return objects;
        }

        T first(Predicate<T> test) {
            return objects.stream().filter(test).findFirst().orElse(null);
        }

        /**
         * Returns a new list, so changing it leaves the service untouched.
         */
        List<T> filter(Predicate<T> test) {
            List<T> result = new ArrayList<>();
            objects.stream().filter(test).forEach(result::add);
            return result;
        }

        // Puts the saved object in place of the one with its id.
        @SuppressWarnings("unchecked")
        void store(InnoSchema schemaObj) {
            // The unchecked cast holds because serviceOf picks the service by the object's
            // interface.
            T object = (T) schemaObj;
            // Every object with the same id is removed before adding, so the list keeps one per
            // id, and the saved object moves to the end.
            objects.removeIf(o -> o.getId() == object.getId());
            objects.add(object);
            ((AbstractSchemaObjectImpl<?>) object).setSchemaServiceImpl(SchemaServiceImpl.this);
        }
    }

    /**
     * The classes of the schema.
     */
    public class ClassServiceImpl extends SchemaObjectService<InnoClass> implements DatabaseService.ClassService {

        ClassServiceImpl(List<ClassImpl> classes) {
            super("class", ClassImpl::new, classes);
        }

        /**
         * Gets the classes whose parent is the class.
         *
         * @param classId The parent class
         * @return The child classes
         */
        public Collection<InnoClass> findChildren(int classId) {
            // classId is boxed to Integer for the comparison, so a null parent id never matches.
            return filter(clazz -> Objects.equals(clazz.getParentId(), classId));
        }
    }

    /**
     * The properties of the schema.
     */
    public class PropertyServiceImpl extends SchemaObjectService<InnoProperty> implements DatabaseService.PropertyService {

        PropertyServiceImpl(List<PropertyImpl> properties) {
            super("property", PropertyImpl::new, properties);
        }

        /**
         * Gets the properties that the class (or relation) itself has, not its parents'.
         *
         * @param classId The class
         * @return The local properties
         */
        public Collection<InnoProperty> findLocalForClass(int classId) {
            // Matches on the stored classId alone, so a property kept under a relation's id is
            // found the same way.
            return filter(property -> ((PropertyImpl) property).getClassId() == classId);
        }
    }

    /**
     * The labels of the schema.
     */
    public class LabelServiceImpl extends SchemaObjectService<InnoLabel> implements DatabaseService.LabelService {

        LabelServiceImpl(List<LabelImpl> labels) {
            super("label", LabelImpl::new, labels);
        }

        /**
         * Gets the labels that entities of the class can have.
         *
         * @param classId The class
         * @return The labels
         */
        public Collection<? extends InnoLabel> getByClassId(int classId) {
            // classId is boxed to Integer to look it up in the label's set.
            return filter(label -> ((LabelImpl) label).classIds.contains(classId));
        }
    }

    /**
     * The relations of the schema.
     */
    public class RelationServiceImpl extends SchemaObjectService<InnoRelation> implements DatabaseService.RelationService {
        /** The ids of the relations that classes target */
        private final Set<Integer> targetedRelationIds;

        RelationServiceImpl(List<RelationImpl> relations, Set<Integer> targetedRelationIds) {
            super("relation", RelationImpl::new, relations);
            // A non-null set is kept as given, not copied, so getTargetedRelationIds exposes it
            // directly.
            this.targetedRelationIds = targetedRelationIds == null ? new HashSet<Integer>() : targetedRelationIds;
        }

        /** {@inheritDoc} */
        @Override
        public Set<Integer> getTargetedRelationIds() {
            return targetedRelationIds;
        }
    }
}
