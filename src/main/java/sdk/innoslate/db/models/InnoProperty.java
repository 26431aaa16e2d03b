package sdk.innoslate.db.models;

import sdk.innoslate.db.data.PropertyType;

/**
 * Found by name on a class or on a relation, through getPropertyByName.
 */
public interface InnoProperty extends InnoSchema, InnoObject<InnoProperty> {

	/**
	 * @return the type of the property's values
	 */
	PropertyType getType();

	/**
	 * Set the type of the property's values
	 */
	InnoProperty setType(PropertyType type);
}
