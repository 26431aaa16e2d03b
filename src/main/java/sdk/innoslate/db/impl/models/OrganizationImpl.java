/*
 * Holds one organization record as Gson-exposed fields with getters and chainable setters,
 * identified by its slug. equals and hashCode both use only the slug, and compareTo orders
 * organizations by the slug read as a decimal integer.
 */
package sdk.innoslate.db.impl.models;

import com.google.gson.annotations.Expose;

import java.sql.Timestamp;
import java.util.Objects;

import sdk.innoslate.db.models.InnoOrganization;

public class OrganizationImpl implements InnoOrganization {

	private static final long serialVersionUID = 1L;

	/**
	 * Identity of the organization; hashCode needs it non-null, while equals accepts null slugs
	 * through Objects.equals.
	 */
	@Expose String slug;
	@Expose String name;
	@Expose String description;
	@Expose Timestamp created;
	@Expose Timestamp modified;
	@Expose String createdBy;
	@Expose String modifiedBy;
	@Expose int version;
	@Expose private int entityLimit;
	@Expose private double schemaVersion;
	
	@Override
	public int getEntityLimit() {
		return this.entityLimit;
	}
	@Override
	public InnoOrganization setEntityLimit(int entityLimit) {
		this.entityLimit = entityLimit;
		return this;
	}
	@Override
	public double getSchemaVersion() {
		return this.schemaVersion;
	}
	@Override
	public InnoOrganization setSchemaVersion(double version) {
		this.schemaVersion = version;
		return this;
	}
	
	@Override
	public int getVersion() {
		return this.version;
	}

	@Override
	public String getSlug() {
		return this.slug;
	}
	public InnoOrganization setSlug(String slug) {
		this.slug = slug;
		return this;
	}

	@Override
	public String getName() {
		return this.name;
	}
	@Override
	public InnoOrganization setName(String name) {
		this.name = name;
		return this;
	}

	@Override
	public String getDescription() {
		return this.description;
	}
	@Override
	public InnoOrganization setDescription(String description) {
		this.description = description;
		return this;
	}
	
	@Override
	public String getCreatedById() {
		return createdBy;
	}
	public InnoOrganization setCreatedById(String createdBy) {
		this.createdBy = createdBy;
		return this;
	}
	
	@Override
	public String getModifiedById() {
		return modifiedBy;
	}
	public InnoOrganization setModifiedById(String modifiedBy) {
		this.modifiedBy = modifiedBy;
		return this;
	}
	
	public void setVersion(int version) {
		this.version = version;
	}

	/**
	 * Both slugs must parse as decimal integers or Integer.valueOf throws NumberFormatException;
	 * parsing makes "9" sort before "10", unlike string order. The cast requires o to be an
	 * OrganizationImpl.
	 */
	@Override
	public int compareTo(InnoOrganization o) {
		OrganizationImpl other = (OrganizationImpl) o;
		return Integer.valueOf(this.slug).compareTo(Integer.valueOf(other.slug));
	}

	public void setModified(Timestamp modified) {
		this.modified = modified;
	}

	public void setCreated(Timestamp created) {
		this.created = created;
	}
	@Override
	public Timestamp getCreated() {
		return created;
	}

	@Override
	public Timestamp getModified() {
		return modified;
	}

	/**
	 * For a slug s the result is 31 + s.hashCode(), matching equals, which also looks only at the
	 * slug.
	 */
	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + this.slug.hashCode();
		return result;
	}

	/**
	 * Uses getClass rather than instanceof, so a subclass instance never equals an
	 * OrganizationImpl.
	 */
	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		OrganizationImpl other = (OrganizationImpl) obj;
		if (!Objects.equals(this.slug, other.slug))
			return false;
		return true;
	}

	
}
