/*
 * Keeps an entity's relationships as records in its rels list, each pairing a relation id with a
 * target id, and mirrors every add and remove on the target under the relation's inverse. Names
 * and ids become relations through the entity's schema service; a name must match a relation,
 * since relation returns null otherwise and callers go on to call getId on it. Reading methods
 * wrap records in EntityRelationshipImpl with a map of targets, filled by one find for eager calls
 * and left empty for lazy ones.
 */
package sdk.innoslate.db.impl.models.entity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import sdk.innoslate.db.impl.models.EntityImpl;
import sdk.innoslate.db.models.InnoEntity;
import sdk.innoslate.db.models.InnoEntity.EntityRelationship;
import sdk.innoslate.db.models.InnoEntity.EntityRelationships;
import sdk.innoslate.db.models.InnoRelation;
import sdk.innoslate.db.options.EntityFetchOptions;

/**
 * The relationships of an entity. Adding or removing one does the same to the inverse
 * relationship on the target.
 */
public final class EntityRelationshipsImpl implements EntityRelationships {
	private final EntityImpl entity;

	public EntityRelationshipsImpl(EntityImpl entity) {
		this.entity = entity;
	}

	private InnoRelation relation(String name) {
		return entity.getSchemaService().relations().getByName(name);
	}

	private InnoRelation relation(int id) {
		return entity.getSchemaService().relations().getById(id);
	}

	/**
	 * Linear search for the first record with both ids; null means absent to contains, getById and
	 * removeById.
	 */
	private static EntityImpl.Relationship find(EntityImpl source, int relationId, int targetId) {
		for (EntityImpl.Relationship rel : source.rels) {
			if (rel.relationId == relationId && rel.targetId == targetId) {
				return rel;
			}
		}
		return null;
	}

	/**
	 * Reuses an existing record, so adding the same relation and target twice leaves one record; a
	 * new record starts with two empty maps.
	 */
	private static EntityImpl.Relationship findOrAdd(EntityImpl source, int relationId, int targetId) {
		EntityImpl.Relationship rel = find(source, relationId, targetId);
		if (rel == null) {
			rel = new EntityImpl.Relationship(relationId, targetId, new HashMap<Integer, Object>(), new HashMap<Integer, Integer>());
			source.rels.add(rel);
		}
		return rel;
	}

	// The relationships of the relation (all for null), with their targets fetched in one find when prefetch is set.
	private Set<EntityRelationship> wrap(Integer relationId, boolean prefetch) {
		Map<Integer, InnoEntity> targets = new HashMap<>();
		if (prefetch) {
			// One find covers every distinct target id instead of one call per relationship; an id
			// the find does not return is simply absent from the map.
			for (InnoEntity target : entity.getDatabase().entities().find(targetIds(relationId), EntityFetchOptions.withDefaults())) {
				targets.put(target.getId(), target);
			}
		}
		Set<EntityRelationship> result = new HashSet<>();
		for (EntityImpl.Relationship rel : entity.rels) {
			if (relationId == null || rel.relationId == relationId) {
				result.add(new EntityRelationshipImpl(rel, entity, targets));
			}
		}
		return result;
	}

	private List<Integer> targetIds(Integer relationId) {
		List<Integer> ids = new ArrayList<>();
		for (EntityImpl.Relationship rel : entity.rels) {
			// Keeps first-seen order and drops repeats: records pointing at targets 7, 9 and 7
			// give [7, 9].
			if ((relationId == null || rel.relationId == relationId) && !ids.contains(rel.targetId)) {
				ids.add(rel.targetId);
			}
		}
		return ids;
	}

	/**
	 * Fetches the distinct targets in one find with default options.
	 */
	private List<? extends InnoEntity> targets(Integer relationId) {
		return entity.getDatabase().entities().find(targetIds(relationId), EntityFetchOptions.withDefaults());
	}

	@Override
	public EntityRelationship add(String name, InnoEntity target) {
		return addByName(name, target);
	}

	@Override
	public EntityRelationship addByName(String name, InnoEntity target) {
		return addByRelation(relation(name), target);
	}

	@Override
	public EntityRelationship addById(int id, InnoEntity target) {
		return addByRelation(relation(id), target);
	}

	@Override
	public EntityRelationship addByRelation(InnoRelation relation, InnoEntity target) {
		// Adding relation R from this entity to B also records R's inverse from B back to this
		// entity; the target must be an EntityImpl and R's inverse must exist in the schema, or
		// the cast or getInverse().getId() throws.
		EntityImpl.Relationship rel = findOrAdd(entity, relation.getId(), target.getId());
		findOrAdd((EntityImpl) target, relation.getInverse().getId(), entity.getId());
		// The wrapper is handed its target directly, so no fetch is needed.
		return new EntityRelationshipImpl(rel, entity, Collections.singletonMap(target.getId(), target));
	}

	@Override
	public Set<EntityRelationship> all() {
		return wrap(null, true);
	}

	/**
	 * Same records as all, but no find is run and each wrapper gets an empty target map.
	 */
	@Override
	public Set<EntityRelationship> allLazy() {
		return wrap(null, false);
	}

	@Override
	public boolean contains(EntityRelationship entityRelationship) {
		return find(entity, entityRelationship.getRelationId(), entityRelationship.getTargetId()) != null;
	}

	@Override
	public boolean containsByName(String name, InnoEntity target) {
		return containsById(relation(name).getId(), target);
	}

	@Override
	public boolean containsById(int id, InnoEntity target) {
		return find(entity, id, target.getId()) != null;
	}

	@Override
	public boolean containsAny(String name) {
		return containsAnyByName(name);
	}

	@Override
	public boolean containsAnyByName(String name) {
		return containsAnyById(relation(name).getId());
	}

	@Override
	public boolean containsAnyById(int id) {
		// True when at least one record has the relation id; no entities are fetched.
		return !targetIds(id).isEmpty();
	}

	@Override
	public Set<EntityRelationship> any(String name) {
		return anyByName(name);
	}

	@Override
	public Set<EntityRelationship> anyByName(String name) {
		return anyById(relation(name).getId());
	}

	@Override
	public Set<EntityRelationship> anyById(int id) {
		return wrap(id, true);
	}

	@Override
	public Set<EntityRelationship> anyLazy(String name) {
		return anyByNameLazy(name);
	}

	@Override
	public Set<EntityRelationship> anyByIdLazy(int id) {
		return wrap(id, false);
	}

	@Override
	public Set<EntityRelationship> anyByNameLazy(String name) {
		return anyByIdLazy(relation(name).getId());
	}

	@Override
	public EntityRelationship get(String name, InnoEntity target) {
		return getByName(name, target);
	}

	@Override
	public EntityRelationship getByName(String name, InnoEntity target) {
		return getById(relation(name).getId(), target);
	}

	@Override
	public EntityRelationship getById(int id, InnoEntity target) {
		EntityImpl.Relationship rel = find(entity, id, target.getId());
		// Returns null when absent, not an empty wrapper.
		return rel == null ? null : new EntityRelationshipImpl(rel, entity, Collections.singletonMap(target.getId(), target));
	}

	@Override
	public boolean remove(EntityRelationship entityRelationship) {
		return removeById(entityRelationship.getRelationId(), entityRelationship.getTarget());
	}

	@Override
	public boolean removeByName(String name, InnoEntity target) {
		return removeById(relation(name).getId(), target);
	}

	@Override
	public boolean remove(String name, InnoEntity target) {
		return removeByName(name, target);
	}

	@Override
	public boolean removeById(int id, InnoEntity target) {
		EntityImpl.Relationship rel = find(entity, id, target.getId());
		// Returns false without touching the target when this entity has no such record.
		if (rel == null) {
			return false;
		}
		entity.rels.remove(rel);
		EntityImpl targetImpl = (EntityImpl) target;
		// Drops the matching inverse record from the target, undoing the second step of
		// addByRelation.
		targetImpl.rels.remove(find(targetImpl, relation(id).getInverse().getId(), entity.getId()));
		return true;
	}

	@Override
	public List<? extends InnoEntity> allTargets() {
		// Fetches every distinct target of every relation in one find.
		return targets(null);
	}

	@Override
	public List<Integer> allTargetIds() {
		return targetIds(null);
	}

	@Override
	public List<? extends InnoEntity> anyTargets(String name) {
		return anyTargetsByName(name);
	}

	@Override
	public List<? extends InnoEntity> anyTargetsByName(String name) {
		return anyTargetsById(relation(name).getId());
	}

	@Override
	public List<? extends InnoEntity> anyTargetsById(int id) {
		return targets(id);
	}
}
