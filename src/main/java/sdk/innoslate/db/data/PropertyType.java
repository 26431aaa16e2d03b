/*
 * Lists the kinds of value a property can hold, each paired with a display name.
 */
package sdk.innoslate.db.data;

/**
 * Enumeration of possible types that a property can have.
 */
public enum PropertyType {
	TEXT("Text"),
	BIG_TEXT("BigText"),
	NUMBER("Number"),
	HTML("HTML"),
	FILE("File"),
	BOOLEAN("Boolean"),
	PERCENT("Percent"),
	DATETIME("DateTime"),
	URI("URI"),
	ENUMERATION("Enumeration"),
	DURATION("Duration"),
	GEOPOINT("GeoPoint"),
	QUALITY("Quality"),
	QUALITY_SCORE("QualityScore"),
	MULTIPLICITY("Multiplicity"),
	MULTISELECT("Multiselect"),
	USER_TEAM("UserTeam");

	private final String prettyName;
	
	private PropertyType(String prettyName) {
		this.prettyName = prettyName;
	}
	
	@Override
	public String toString() {
		// Gives the display name, so BIG_TEXT prints as BigText; name() still returns the constant
		// name.
		return prettyName;
	}
}
