package sdk.innoslate.db.models;

import java.util.Collection;
import java.util.Set;

import sdk.innoslate.db.data.TargetRelation;

/**
 * Schema class for entities. Properties and target relations can come from this class or be
 * inherited through the parent chain, and setters return the class for chaining.
 */
public interface InnoClass extends InnoSchema, InnoObject<InnoClass> {
	
	public String getGlobalId();

	/**
	 * @return if the class is abstract
	 */
	public boolean isAbstract();
	
	/**
	 * Set if the class is abstract
	 */
	public InnoClass setAbstract(boolean isAbstract);
	
	/**
	 * Add a property to this InnoClass.
	 * @param property the property to add
	 */
	public InnoClass addProperty(InnoProperty property);

	/**
	 * Remove a property from this InnoClass
	 **/
	public InnoClass removeProperty(InnoProperty property);

	/**
	 * Get all of the local properties for this class only. This ignores inherited properties.
	 */
	public Collection<? extends InnoProperty> getLocalProperties();

	/**
	 * Get all of the local properties and properties from parents
	 */
	public Collection<? extends InnoProperty> getProperties();
	
	/**
	 * Get an InnoProperty associated with this Class or an ancestor
	 */
	public InnoProperty getPropertyByName(String name);

	/**
	 * Get all of the child classes
	 */
	public Collection<InnoClass> getChildren();
	
	/**
	 * Get all the descendants of this class, child classes and their descendants, etc.
	 */
	public Collection<InnoClass> getDeepChildren();
	
	/**
	 * Add a target relation
	 */
	public InnoClass addTargetRelation(TargetRelation targetRelation);
	
	/**
	 * Remove a target relation
	 */
	public InnoClass removeTargetRelation(TargetRelation targetRelation);
	/**
	 * Get all local target relationships
	 */
	public Set<TargetRelation> getLocalTargetRelations();
	/**
	 * Get all the target relationships on or above this class
	 */
	public Collection<? extends TargetRelation> getTargetRelations();

	/**
	 * Set the parent of this InnoClass.
	 */
	public InnoClass setParent(InnoClass parent);

	/**
	 * Get the InnoClass that the current InnoClass inherits from.
	 */
	public InnoClass getParent();
	public Collection<? extends InnoLabel> getLabels();
	/**
	 * Integer rather than int, so a parent id can be absent.
	 */
	public Integer getParentId();
	/**
	 * Counterpart of getLocalTargetRelations, taking a whole collection instead of one relation at
	 * a time.
	 */
	public InnoClass setLocalTargetRelations(
			Collection<? extends TargetRelation> targetRelations);
	/**
	 * Lookup by numeric property id, the same key entity attribute maps use.
	 */
	public InnoProperty getPropertyById(int id);
	boolean isHidden();
	InnoClass setHidden(boolean hidden);
	boolean isLocked();
	InnoClass setLocked(boolean locked);
	InnoClass setParentId(Integer parentId);
	int getProjectId();
	InnoClass setProjectId(int projectId);
}
