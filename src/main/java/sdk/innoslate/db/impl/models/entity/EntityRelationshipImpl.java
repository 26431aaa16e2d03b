/*
 * Wraps one stored relationship record of a source entity and gives access to its relation type,
 * its target entity and its per-relationship attribute values. The nested
 * RelationshipAttributesImpl edits the record's attrs map. On any change it copies the same value
 * into the inverse relationship held by the target entity, so both ends stay in step. The target
 * is looked up first in a map of prefetched entities and otherwise loaded from the database by id.
 * Equality and hashing depend only on the wrapped record.
 */
package sdk.innoslate.db.impl.models.entity;

import java.util.Map;
import java.util.Objects;

import sdk.innoslate.db.impl.models.EntityImpl;
import sdk.innoslate.db.models.InnoEntity;
import sdk.innoslate.db.models.InnoEntity.EntityRelationship;
import sdk.innoslate.db.models.InnoEntity.EntityRelationship.RelationshipAttributes;
import sdk.innoslate.db.models.InnoProperty;
import sdk.innoslate.db.models.InnoRelation;

public final class EntityRelationshipImpl implements EntityRelationship {
	private final EntityImpl entity;
	public final EntityImpl.Relationship relationship;
	/**
	 * Checked before the database in getTarget; it must not be null, since get is called on it
	 * directly.
	 */
	private final Map<Integer, InnoEntity> prefetchedEntities;

	public EntityRelationshipImpl(EntityImpl.Relationship relationship, EntityImpl entity,
			Map<Integer, InnoEntity> prefetchedEntities) {
		this.relationship = relationship;
		this.entity = entity;
		this.prefetchedEntities = prefetchedEntities;
	}

	public static class RelationshipAttributesImpl implements RelationshipAttributes {

		private final EntityRelationshipImpl relationship;

		public RelationshipAttributesImpl(EntityRelationshipImpl relationship) {
			this.relationship = relationship;
		}

		@Override
		public Map<Integer, Object> all() {
			return relationship.relationship.attrs;
		}

		@Override
		public EntityRelationship set(String name, Object value) {
			return setByName(name, value);
		}
		
		@Override
		public EntityRelationship setByName(String name, Object value) {
			// Resolves property names against the relation, not the source entity's class.
			return setById(relationship.getRelation().getPropertyByName(name).getId(), value);
		}
		
		@Override
		public EntityRelationship setByProperty(InnoProperty property, Object value) {
			return setById(property.getId(), value);
		}
		
		@Override
		public EntityRelationship setById(int id, Object value) {
			// Uses the same equality rule as entity attributes: an unchanged value triggers
			// neither the write nor the inverse lookup.
			if (!Objects.equals(relationship.relationship.attrs.get(id), value)) {
				relationship.relationship.attrs.put(id, value);

				// Mirror the change on the target's inverse relationship
				EntityImpl target = (EntityImpl) relationship.getTarget();
				int inverseId = relationship.getRelation().getInverse().getId();
				EntityRelationshipImpl inverse = (EntityRelationshipImpl) target.relationships().getById(inverseId, relationship.entity);
				inverse.relationship.attrs.put(id, value);
			}
			return relationship;
		}

		@Override
		public Object get(String name) {
			return getByName(name);
		}
		
		@Override
		public Object getByName(String name) {
			return getById(relationship.getRelation().getPropertyByName(name).getId());
		}
		
		@Override
		public Object getById(int id) {
			return relationship.relationship.attrs.get(id);
		}
	}

	@Override
	public InnoRelation getRelation() {
		return entity.getSchemaService().relations().getById(relationship.relationId);
	}

	@Override
	public InnoEntity getTarget() {
		// Example: with targetId 42 in the prefetched map, that entity comes back with no database
		// call; otherwise entities().get(42) runs on every call.
		InnoEntity target = prefetchedEntities.get(relationship.targetId);
		return target == null ? entity.getDatabase().entities().get(relationship.targetId) : target;
	}

	@Override
	public InnoEntity getSource() {
		return entity;
	}
	
	@Override
	public int getTargetId() {
		return relationship.targetId;
	}

	@Override
	public RelationshipAttributes attributes() {
		// Builds a new wrapper on each call, holding only a reference back to this relationship,
		// so all wrappers edit the same record.
		return new RelationshipAttributesImpl(this);
	}

	@Override
	public boolean equals(Object o) {
		if (o == this)
			return true;
		if (!(o instanceof EntityRelationshipImpl))
			return false;
		EntityRelationshipImpl other = (EntityRelationshipImpl) o;
		// Two wrappers over equal records are equal even when their source entities or prefetched
		// maps differ.
		if (!(relationship == null ? other.relationship == null : relationship.equals(other.relationship)))
			return false;

		return true;
	}
	
	@Override
	public int hashCode() {
	    final int PRIME = 31;
	    int result = 1;
	    // Unlike equals, this throws NullPointerException when the wrapped record is null.
	    result = result * PRIME + relationship.hashCode();
	    return result;
	}

	@Override
	public int getRelationId() {
		return relationship.relationId;
	}
}
