/*
 * Keeps a relation's inverse only as an id and resolves it, and the relation's properties, through
 * the owning SchemaServiceImpl, which must be set before either lookup.
 */
package sdk.innoslate.db.impl.models;

import com.google.gson.annotations.Expose;

import sdk.innoslate.db.models.InnoProperty;
import sdk.innoslate.db.models.InnoRelation;

public class RelationImpl extends AbstractSchemaObjectImpl<InnoRelation> implements InnoRelation {

	private static final long serialVersionUID = 1L;

	@Expose		private int inverseId;

	@Override
	public InnoRelation getInverse() {
		// Returns null when no relation in the schema has the stored inverse id.
		return schemaService.relations().getById(inverseId);
	}

	@Override
	public InnoRelation setInverse(InnoRelation inverse) {
		this.inverseId = inverse.getId();
		return this;
	}

	// A relationship and its inverse share their properties.
	@Override
	public InnoProperty getPropertyByName(String name) {
		for (InnoProperty property : schemaService.properties().all()) {
			int classId = ((PropertyImpl) property).getClassId();
			if (property.getName().equals(name) && (classId == getId() || classId == inverseId)) {
				return property;
			}
		}
		return null;
	}
}
