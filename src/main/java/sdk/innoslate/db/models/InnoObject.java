package sdk.innoslate.db.models;

import java.util.Date;

import sdk.innoslate.db.DatabaseService;

/**
 * What every stored object has: an id, a name, a description and its history.
 */
public interface InnoObject<T> extends Comparable<InnoObject<T>> {

	int getId();

	String getName();

	/**
	 * Setters return T, the object's own interface type, so calls chain.
	 */
	T setName(String name);

	String getDescription();

	T setDescription(String description);

	int getVersion();

	Date getCreated();

	Date getModified();

	String getCreatedById();

	String getModifiedById();

	DatabaseService getDatabase();
}
