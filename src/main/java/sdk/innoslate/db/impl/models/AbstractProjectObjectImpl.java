/*
 * Holds the fields every project object shares, all public and exposed to Gson, with getters and
 * chaining setters. Each setter casts this to T and returns it, so T must be an interface the
 * subclass implements, as ProjectImpl does with InnoProject. Objects order by id alone.
 */
package sdk.innoslate.db.impl.models;

import com.google.gson.annotations.Expose;

import java.io.Serializable;
import java.sql.Timestamp;
import java.util.Date;

import sdk.innoslate.db.models.InnoObject;

/**
 * The fields every object stored in a project has.
 */
@SuppressWarnings("unchecked")
public abstract class AbstractProjectObjectImpl<T> implements InnoObject<T>, Serializable {

	private static final long serialVersionUID = 1L;

	@Expose		public int id;
	@Expose		public String name;
	@Expose		public String description;
	@Expose		public String createdBy;
	@Expose		public String modifiedBy;
	/**
	 * Stored as Timestamp but handed out as Date by getCreated and getModified, which works
	 * because Timestamp extends Date.
	 */
	@Expose		public Timestamp created;
	@Expose		public Timestamp modified;
	@Expose		public int version;
	@Expose		public String globalId;
	@Expose		public int projectId;
	@Expose		public boolean isRedacted;

	@Override
	public int getId() {
		return id;
	}

	@Override
	public String getName() {
		return name;
	}

	@Override
	public T setName(String name) {
		this.name = name;
		return (T) this;
	}

	@Override
	public String getDescription() {
		return description;
	}

	@Override
	public T setDescription(String description) {
		this.description = description;
		return (T) this;
	}

	@Override
	public int getVersion() {
		return version;
	}

	@Override
	public Date getCreated() {
		return created;
	}

	@Override
	public Date getModified() {
		return modified;
	}

	@Override
	public String getCreatedById() {
		return createdBy;
	}

	@Override
	public String getModifiedById() {
		return modifiedBy;
	}

	public String getGlobalId() {
		return globalId;
	}

	public T setGlobalId(String globalId) {
		this.globalId = globalId;
		return (T) this;
	}

	public int getProjectId() {
		return projectId;
	}

	public T setProjectId(int projectId) {
		this.projectId = projectId;
		return (T) this;
	}

	/**
	 * Integer.compare cannot overflow, so ids far apart, such as Integer.MIN_VALUE and 1, still
	 * order correctly.
	 */
	@Override
	public int compareTo(InnoObject<T> o) {
		return Integer.compare(getId(), o.getId());
	}
}
