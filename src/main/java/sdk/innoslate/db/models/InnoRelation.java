package sdk.innoslate.db.models;

public interface InnoRelation extends InnoSchema, InnoObject<InnoRelation> {

	/**
	 * @return the relation seen from the target, e.g. "decomposes" for "decomposed by"
	 */
	InnoRelation getInverse();

	/**
	 * Set the relation seen from the target
	 */
	InnoRelation setInverse(InnoRelation inverse);

	/**
	 * Get a property of the relationships of this relation or of its inverse
	 */
	InnoProperty getPropertyByName(String name);
}
