/*
 * Holds a schema property's type and the id of the class or relation owning it.
 */
package sdk.innoslate.db.impl.models;

import com.google.gson.annotations.Expose;

import sdk.innoslate.db.data.PropertyType;
import sdk.innoslate.db.models.InnoProperty;

public class PropertyImpl extends AbstractSchemaObjectImpl<InnoProperty> implements InnoProperty {

	private static final long serialVersionUID = 1L;

	/** The class, or the relation, the property belongs to */
	@Expose		private int classId;
	@Expose		private PropertyType type;

	/**
	 * SchemaServiceImpl filters by this id to find a class's local properties, and RelationImpl
	 * matches it against a relation and its inverse.
	 */
	public int getClassId() {
		return classId;
	}

	public InnoProperty setClassId(int classId) {
		this.classId = classId;
		return this;
	}

	@Override
	public PropertyType getType() {
		return type;
	}

	@Override
	public InnoProperty setType(PropertyType type) {
		this.type = type;
		return this;
	}
}
