/*
 * Models one schema class in a single-parent hierarchy, keeping only its own flags, parent id and
 * directly attached target relations. Properties, children and labels are not stored here; each
 * call looks them up by this class's id through the schema service, so that service must be set
 * first. Inherited views are built by walking up the parent ids: properties are merged
 * nearest-first, and target relations are merged parent-first into a set. Descendants are gathered
 * by a depth-first walk down the child lookups.
 */
package sdk.innoslate.db.impl.models;

import com.google.gson.annotations.Expose;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

import sdk.innoslate.db.DatabaseService;
import sdk.innoslate.db.data.TargetRelation;
import sdk.innoslate.db.impl.SchemaServiceImpl;
import sdk.innoslate.db.models.InnoClass;
import sdk.innoslate.db.models.InnoLabel;
import sdk.innoslate.db.models.InnoProperty;

public class ClassImpl extends AbstractSchemaObjectImpl<InnoClass> implements InnoClass {

    private static final long serialVersionUID = 1L;

    @Expose
    private boolean isAbstract;

    @Expose
    private Integer parentId;

    @Expose
    private Set<TargetRelation> localTargetRelations = new HashSet<>();

    @Override
    public boolean isAbstract() {
        return isAbstract;
    }

    @Override
    public InnoClass setAbstract(boolean isAbstract) {
        this.isAbstract = isAbstract;
        return this;
    }

    @Override
    public InnoClass addProperty(InnoProperty property) {
        ((PropertyImpl) property).setClassId(this.getId());
        return this;
    }

    @Override
    public InnoClass removeProperty(InnoProperty property) {
        ((PropertyImpl) property).setClassId(0);
        ((SchemaServiceImpl.PropertyServiceImpl) schemaService.properties()).findLocalForClass(getId()).remove(property);
        return this;
    }

    @Override
    public Collection<InnoProperty> getLocalProperties() {
        return ((SchemaServiceImpl.PropertyServiceImpl) schemaService.properties()).findLocalForClass(getId());
    }

    @Override
    public Collection<InnoProperty> getProperties() {
        return getPropertiesMap().values();
    }

    // Walks up the class hierarchy; a property in a subclass hides a parent's property of the same name.
    private HashMap<String, InnoProperty> getPropertiesMap() {
        // Because the walk starts at this class and only the first name seen is kept, the nearest
        // definition wins: if B extends A and both define "name", B's property is returned.
        final HashMap<String, InnoProperty> map = new HashMap<>();

        ClassImpl currentClass = this;
        while (currentClass != null) {
            Collection<InnoProperty> currentProps = currentClass.getLocalProperties();
            for (InnoProperty prop : currentProps) {
                if (!map.containsKey(prop.getName())) {
                    map.put(prop.getName(), prop);
                }
            }
            currentClass = currentClass.getParent();
        }

        return map;
    }

    @Override
    public InnoProperty getPropertyByName(String name) {
        return getPropertiesMap().get(name);
    }

    @Override
    public Collection<InnoClass> getChildren() {
        return ((SchemaServiceImpl.ClassServiceImpl) schemaService.classes()).findChildren(getId());
    }

    @Override
    public Collection<InnoClass> getDeepChildren() {
        final ArrayList<InnoClass> result = new ArrayList<>();

        // Preorder: each child is added before its own descendants, so a child C of B, where B is
        // a child of this class, yields [B, C].
        deepClassWalk(this, result);

        return result;
    }

    private void deepClassWalk(InnoClass clazz, Collection<InnoClass> result) {
        final Collection<InnoClass> children = clazz.getChildren();
        for (InnoClass child : children) {
            result.add(child);
            deepClassWalk(child, result);
        }
    }

    @Override
    public InnoClass addTargetRelation(TargetRelation newRelation) {
        // Duplicates are judged by TargetRelation equality, so an equal relation already in the
        // set is rejected instead of being replaced.
        if (!localTargetRelations.contains(newRelation)) {
            this.localTargetRelations.add(newRelation);
        } else {
            throw new IllegalArgumentException("Relation was already added, use update");
        }
        return this;
    }

    @Override
    public InnoClass removeTargetRelation(TargetRelation targetRelation) {
        this.localTargetRelations.remove(targetRelation);
        return this;
    }

    @Override
    public Set<TargetRelation> getLocalTargetRelations() {
        // Returns the field itself, so changes made through it alter this class's relations.
        return this.localTargetRelations;
    }

    @Override
    public Collection<? extends TargetRelation> getTargetRelations() {
        // Parent relations are collected recursively first and local ones added after; the set
        // keeps any equal relation only once.
        HashSet<TargetRelation> set = new HashSet<>();
        InnoClass parent = getParent();
        if (parent != null) {
            set.addAll(parent.getTargetRelations());
        }
        set.addAll(getLocalTargetRelations());
        return set;
    }

    @Override
    public InnoClass setParent(InnoClass parent) {
        // Only the id is kept and the parent is resolved again on each getParent call; a null
        // argument throws.
        setParentId(parent.getId());
        return this;
    }

    /**
     * @return the parent
     */
    @Override
    public ClassImpl getParent() {
        if (parentId == null) {
            return null;
        }
        // Requires the class service to return a ClassImpl for this id, otherwise the cast throws.
        return (ClassImpl)schemaService.classes().getById(parentId);
    }

    @Override
    public Collection<? extends InnoLabel> getLabels() {
        return ((SchemaServiceImpl.LabelServiceImpl)schemaService.labels()).getByClassId(this.getId());
    }

    @Override
    public InnoClass setParentId(Integer parentId) {
        this.parentId = parentId;
        return this;
    }

    @Override
    public Integer getParentId() {
        return parentId;
    }

    @Override
    public InnoClass setLocalTargetRelations(Collection<? extends TargetRelation> tarRels) {
        // Copies into a new set, so later changes to the caller's collection do not reach this
        // class.
        this.localTargetRelations = new HashSet<>(tarRels);
        return this;
    }

    @Override
    public InnoProperty getPropertyById(int id) {
        // Ids of zero or below return null without a search; otherwise only the merged view is
        // searched, so a parent property hidden by a same-named one here is not found.
        if (id > 0) {
            for (InnoProperty property : getProperties()) {
                if (property.getId() == id) {
                    return property;
                }
            }
        }
        return null;
    }

    @Override
    public DatabaseService getDatabase() {
        return schemaService.getDatabase();
    }

	/**
	 * Set schemaServiceImpl.
	 * 
	 * @param schemaService instance
	 */
	public void setSchemaServiceImpl(SchemaServiceImpl schemaService) {
		// Needed before any property, child, parent or label lookup, all of which go through this
		// service.
		this.schemaService = schemaService;
	}
	
	public SchemaServiceImpl getSchemaService () {
		return schemaService;
	}
}
