/*
 * Adds hidden and locked flags to the project fields and links each schema object to the
 * SchemaServiceImpl that holds it, through which it reaches the database.
 */
package sdk.innoslate.db.impl.models;

import com.google.gson.annotations.Expose;

import sdk.innoslate.db.DatabaseService;
import sdk.innoslate.db.impl.SchemaServiceImpl;

/**
 * A part of a project's schema, held by the project's SchemaServiceImpl.
 */
@SuppressWarnings("unchecked")
public abstract class AbstractSchemaObjectImpl<T> extends AbstractProjectObjectImpl<T> {

	private static final long serialVersionUID = 1L;

	@Expose		private boolean isHidden;
	@Expose		private boolean isLocked;

	/**
	 * Transient, so Gson and Java serialization skip it; SchemaServiceImpl sets it when it loads,
	 * creates or stores the object, and getDatabase needs it set.
	 */
	protected transient SchemaServiceImpl schemaService;

	public boolean isHidden() {
		return isHidden;
	}

	public T setHidden(boolean hidden) {
		this.isHidden = hidden;
		return (T) this;
	}

	public boolean isLocked() {
		return isLocked;
	}

	public T setLocked(boolean locked) {
		this.isLocked = locked;
		return (T) this;
	}

	@Override
	public DatabaseService getDatabase() {
		return schemaService.getDatabase();
	}

	public void setSchemaServiceImpl(SchemaServiceImpl schemaService) {
		this.schemaService = schemaService;
	}
}
