/*
 * Declares the contract for a model entity: identity, numbering, locking, project membership,
 * class assignment and metadata. It also reaches five facets through accessors: attributes,
 * labels, relationships, diagrams and simulation data. Most setters return an InnoEntity so calls
 * can chain, and facet mutators return either the entity or the affected relationship for the same
 * reason. Class membership can be set or tested by name, by id or by InnoClass object; the
 * unsuffixed setInnoClass and instanceOf take a class name. In the shown implementation,
 * attributes are stored by property id, and edits to relationship attributes are copied onto the
 * target's inverse relationship.
 */
package sdk.innoslate.db.models;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import sdk.innoslate.db.data.ControlBranch;
import sdk.innoslate.db.data.ControlStep;
import sdk.innoslate.db.data.ControlStepType;
import sdk.innoslate.db.data.Diagram;
import sdk.innoslate.db.data.DiagramType;

public interface InnoEntity extends InnoObject<InnoEntity> {
	
	public String getGlobalId();

	public Set<String> getFollowers();

	String getSafeName();

	/**
	 * Set this entity's InnoClass by name
	 */
	InnoEntity setInnoClass(String className);

	/**
	 * Set this entity's InnoClass by class
	 */
	InnoEntity setInnoClassByClass(InnoClass innoClass);

	/**
	 * Set this entity's InnoClass by name
	 */
	InnoEntity setInnoClassByName(String className);

	/**
	 * Set this entity's InnoClass by id
	 */
	InnoEntity setInnoClassById(int id);
	
	/**
	 * Get the InnoClass id
	 */
	int getInnoClassId();

	InnoEntity setId(int id);
	
	Integer getLinkedLabelId();
	
	InnoEntity setLinkedLabelId(Integer linkedLabelId);

	InnoClass getInnoClass();

	/**
	 * In EntityAttributesImpl, every read and write on this facet goes to one map keyed by
	 * property id.
	 */
	EntityAttributes attributes();

	EntityLabels labels();

	EntityRelationships relationships();

	EntityDiagrams diagrams();

	EntitySimulation simulation();

	InnoEntity setNumber(String number);
	String getNumber();
	boolean isLocked();
	InnoEntity setLocked(boolean isLocked);
	/**
	 * Takes a class name, the same kind of argument as setInnoClass and instanceOfByName.
	 */
	boolean instanceOf(String className);
	boolean instanceOfById(int id);
	boolean instanceOfByName(String className);
	boolean instanceOfByClass(InnoClass innoClass);
	Integer getCreatedIn();
	Integer getModifiedIn();
	InnoEntity setMetadata(HashMap<String, Object> metadata);
	HashMap<String, Object> getMetadata();
	int getProjectId();
	InnoEntity setProjectId(int projectId);
	/**
	 * Signals invalid state with IllegalArgumentException and returns an InnoEntity on success so
	 * the call can be chained.
	 */
	InnoEntity validate() throws IllegalArgumentException;
	
	String getSortNumber();
	
	String getImageId();
	
	InnoEntity setImageId(String imageId);
	
	InnoEntity setGlobalId(String globalId);

	/**
	 * Groups simulation data: a control step and its type, a script, and an ordered list of
	 * branches; the setters return the owning entity.
	 */
	interface EntitySimulation {
		ControlStepType getControlType();

		InnoEntity setControlType(ControlStepType controlType);

		ControlStep getControlStep();

		InnoEntity setControlStep(ControlStep controlStep);

		String getScript();

		InnoEntity setScript(String script);

		ArrayList<ControlBranch> getBranches();

		InnoEntity setBranches(ArrayList<ControlBranch> branches);

		InnoEntity addBranch(ControlBranch branch);

		InnoEntity removeBranch(ControlBranch branch);

		InnoEntity clearBranches();
	}

	/**
	 * Keyed by DiagramType, as the map from all() shows, so an entity holds at most one diagram
	 * per type.
	 */
	interface EntityDiagrams {

		InnoEntity put(DiagramType diagramType, Diagram diagram);

		Map<DiagramType, Diagram> all();

		boolean contains(DiagramType diagramType);

		InnoEntity remove(DiagramType diagramType);

		Diagram get(DiagramType diagramType);
	}

	/**
	 * A relationship is identified by its relation plus its target, and most queries come in name,
	 * id and relation or object forms. The Lazy variants sit beside the eager ones for all() and
	 * any().
	 */
	public interface EntityRelationships {
		EntityRelationship add(String name, InnoEntity target);
		EntityRelationship addByName(String name, InnoEntity target);
		EntityRelationship addById(int id, InnoEntity target);

		EntityRelationship addByRelation(InnoRelation relation, InnoEntity target);

		/**
		 * Returns all relations and their attributes associated with this entity
		 * 
		 * @return All entity-to-entity relations and their meta information
		 */
		public Set<EntityRelationship> all();
		public Set<EntityRelationship> allLazy();

		boolean contains(EntityRelationship entityRelationship);
		boolean containsByName(String name, InnoEntity target);
		boolean containsById(int id, InnoEntity target);
		
		boolean containsAny(String name);
		boolean containsAnyByName(String name);
		boolean containsAnyById(int id);
		
		Set<EntityRelationship> any(String name);
		Set<EntityRelationship> anyByName(String name);
		Set<EntityRelationship> anyById(int id);
		
		Set<EntityRelationship> anyLazy(String name);
		Set<EntityRelationship> anyByIdLazy(int id);
		Set<EntityRelationship> anyByNameLazy(String name);

		EntityRelationship get(String name, InnoEntity target);
		EntityRelationship getByName(String name, InnoEntity target);
		EntityRelationship getById(int id, InnoEntity target);
		
		boolean remove(EntityRelationship entityRelationship);
		boolean removeByName(String name, InnoEntity target);
		boolean remove(String name, InnoEntity target);
		boolean removeById(int id, InnoEntity target);

		List<? extends InnoEntity> allTargets();
		List<Integer> allTargetIds();
		List<? extends InnoEntity> anyTargets(String name);
		List<? extends InnoEntity> anyTargetsByName(String name);
		List<? extends InnoEntity> anyTargetsById(int id);
	}

	/**
	 * Labels can be addressed as objects or by id; containsByName is the only form that takes a
	 * label name.
	 */
	public interface EntityLabels {
		InnoEntity addById(int id);
		Collection<InnoLabel> all();
		InnoEntity add(InnoLabel label);
		InnoEntity clear();
		boolean contains(InnoLabel label);
		InnoEntity remove(InnoLabel label);
		InnoEntity removeById(int labelId);
		Set<Integer> ids();
		boolean containsById(int labelId);
		boolean containsByName(String labelName);
	}

	/**
	 * In the shown implementation, the unsuffixed set and get behave like their ByName forms, and
	 * setByKey also knows five built-in entity fields.
	 */
	public interface EntityAttributes {
		
		Map<Integer, Object> all();
		
		InnoEntity set(String name, Object value);
		InnoEntity setByName(String name, Object value);
		InnoEntity setById(int id, Object value);
		InnoEntity setByKey(String name, Object value);
		Object get(String name);
		Object getByName(String name);
		Object getById(int id);
		InnoEntity setByProperty(InnoProperty property, Object value);

		public double getQualityScore();
		Object getByProperty(InnoProperty property);
	}

	/**
	 * getTargetId gives the target's id without loading it, while getTarget may load the entity.
	 */
	public interface EntityRelationship {
		public InnoRelation getRelation();

		public InnoEntity getTarget();
		public int getTargetId();
		public InnoEntity getSource();

		public EntityRelationship.RelationshipAttributes attributes();

		int getRelationId();

		/**
		 * Property names resolve against the relation, and values are stored by property id.
		 */
		public interface RelationshipAttributes {
			Map<Integer, Object> all();
			
			EntityRelationship set(String name, Object value);
			EntityRelationship setByName(String name, Object value);
			EntityRelationship setByProperty(InnoProperty property, Object value);
			EntityRelationship setById(int id, Object value);
			
			Object get(String name);
			Object getByName(String name);
			Object getById(int id);
		}
	}
}
