/*
 * Views an entity's diagrams map, keyed by diagram type, with put and remove returning the entity
 * so calls can be chained.
 */
package sdk.innoslate.db.impl.models.entity;

import java.util.Map;

import sdk.innoslate.db.data.Diagram;
import sdk.innoslate.db.data.DiagramType;
import sdk.innoslate.db.impl.models.EntityImpl;
import sdk.innoslate.db.models.InnoEntity;
import sdk.innoslate.db.models.InnoEntity.EntityDiagrams;

public final class EntityDiagramsImpl implements EntityDiagrams {
	private final EntityImpl entity;

	public EntityDiagramsImpl(EntityImpl entity) {
		this.entity = entity;
	}

	@Override
	public InnoEntity put(DiagramType diagramType, Diagram diagram) {
		// Writes straight into the entity's map, so putting a type already present replaces its
		// diagram.
		entity.diagrams.put(diagramType, diagram);
		return entity;
	}

	@Override
	public Map<DiagramType, Diagram> all() {
		// Returns the entity's own map, not a copy, so changes to it change the entity.
		return entity.diagrams;
	}

	@Override
	public boolean contains(DiagramType diagramType) {
		return entity.diagrams.containsKey(diagramType);
	}

	@Override
	public InnoEntity remove(DiagramType diagramType) {
		entity.diagrams.remove(diagramType);
		return entity;
	}

	@Override
	public Diagram get(DiagramType diagramType) {
		return entity.diagrams.get(diagramType);
	}
}
