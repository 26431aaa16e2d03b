/*
 * Gives a project public setters for the id, version, times and authors that the base class holds
 * as fields, plus a link to its database.
 */
package sdk.innoslate.db.impl.models;

import java.sql.Timestamp;

import sdk.innoslate.db.DatabaseService;
import sdk.innoslate.db.models.InnoProject;

public class ProjectImpl extends AbstractProjectObjectImpl<InnoProject> implements InnoProject {

	private static final long serialVersionUID = 1L;

	/**
	 * Transient, so after serialization getDatabase returns null until setDatabase is called
	 * again.
	 */
	transient private DatabaseService ds;

	@Override
	public DatabaseService getDatabase() {
		return ds;
	}

	public void setDatabase(DatabaseService ds) {
		this.ds = ds;
	}

	public void setId(int id) {
		this.id = id;
	}

	public void setVersion(int version) {
		this.version = version;
	}

	public void setCreated(Timestamp created) {
		this.created = created;
	}

	public void setModified(Timestamp modified) {
		this.modified = modified;
	}

	public void setCreatedById(String createdBy) {
		this.createdBy = createdBy;
	}

	public void setModifiedById(String modifiedBy) {
		this.modifiedBy = modifiedBy;
	}
}
