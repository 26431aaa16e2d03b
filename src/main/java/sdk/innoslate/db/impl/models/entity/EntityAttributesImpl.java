/*
 * Reads and writes an entity's attribute values, which live in the entity's attrs map keyed by
 * property id. Name-based calls resolve the name to a property through the entity's class, while
 * setById resolves through the schema service's property registry. Both paths end on the same
 * shared map, through setByProperty or getById. setByKey sends five built-in keys to the entity's
 * own fields instead of the map. getQualityScore turns the quality-typed values into a percentage.
 */
package sdk.innoslate.db.impl.models.entity;

import java.util.Map;
import java.util.Objects;

import sdk.innoslate.db.data.PropertyType;
import sdk.innoslate.db.data.Quality;
import sdk.innoslate.db.impl.models.EntityImpl;
import sdk.innoslate.db.models.InnoEntity;
import sdk.innoslate.db.models.InnoEntity.EntityAttributes;
import sdk.innoslate.db.models.InnoProperty;

public final class EntityAttributesImpl implements EntityAttributes {
	private final EntityImpl entity;

	public EntityAttributesImpl(EntityImpl entity) {
		this.entity = entity;
	}

	@Override
	public Map<Integer, Object> all() {
		// Returns the entity's live map, not a copy, so edits made through it skip setByProperty's
		// equality check.
		return entity.attrs;
	}

	@Override
	public InnoEntity set(String name, Object value) {
		return setByName(name, value);
	}
	
	@Override
	public InnoEntity setByName(String name, Object value) {
		return setByProperty(entity.getInnoClass().getPropertyByName(name), value);
	}
	
	@Override
	public InnoEntity setById(int id, Object value) {
		// Looks the id up in the schema-wide property registry rather than the entity's class, so
		// nothing here ties the id to the entity's class.
		setByProperty(entity.getSchemaService().properties().getById(id), value);
		return entity;
	}
	
	@Override
	public InnoEntity setByProperty(InnoProperty property, Object value) {
		// Writes only when the stored value differs by Objects.equals. Setting an equal value, or
		// null over a missing key, leaves the map untouched.
		if (!Objects.equals(entity.attrs.get(property.getId()), value)) {
			entity.attrs.put(property.getId(), value);
		}
		return entity;
	}

	@Override
	public Object get(String name) {
		return getByName(name);
	}
	
	@Override
	public Object getByName(String name) {
		return getById(entity.getInnoClass().getPropertyByName(name).getId());
	}
	
	@Override
	public Object getById(int id) {
		return entity.attrs.get(id);
	}

	@Override
	public InnoEntity setByKey(String name, Object value) {
		// Keys match case-sensitively. For the five built-in names the value must be non-null
		// because toString is called on it; any other key is treated as a property name and goes
		// through set.
		if (name.equals("Name")) {
			entity.setName(value.toString());
		} else if (name.equals("Number")) {
			entity.setNumber(value.toString());
		} else if (name.equals("Description")) {
			entity.setDescription(value.toString());
		} else if (name.equals("Global Id")) {
			entity.setGlobalId(value.toString());
		} else if (name.equals("Origin Id")) {
			entity.setOriginId(value.toString());
		} else {
			set(name, value);
		}
		return entity;
	}

	@Override
	public Object getByProperty(InnoProperty property) {
		return getById(property.getId());
	}

	@Override
	public double getQualityScore() {
		double trueQualityProperties = 0;
		double totalQualityProperties = 0;

		// getProperties includes inherited properties, so quality properties declared on ancestor
		// classes count too.
		for (InnoProperty property : entity.getInnoClass().getProperties()) {
			if (property.getType().equals(PropertyType.QUALITY)) {
				totalQualityProperties++;
				// The cast throws ClassCastException if a quality property holds anything other
				// than a Quality.
				Quality val = (Quality) getById(property.getId());
				if (val != null && val.isValue()) {
					trueQualityProperties++;
				}
			}
		}

		// Example: three quality properties holding true, false and nothing give 1 / 3 * 100,
		// about 33.33. A class with no quality properties returns 0 instead of the NaN that 0 / 0
		// would give.
		return totalQualityProperties == 0 ? 0 : trueQualityProperties / totalQualityProperties * 100;
	}
}
