/*
 * An organization, known by its slug. Its setters change name, description, entity limit and
 * schema version and return the organization for chaining. Version, creator, modifier and
 * timestamps are only read here.
 */
package sdk.innoslate.db.models;

import java.io.Serializable;
import java.sql.Timestamp;

public interface InnoOrganization extends Serializable, Comparable<InnoOrganization> {

	String getSlug();

	String getName();

	InnoOrganization setName(String name);

	String getDescription();

	InnoOrganization setDescription(String description);

	int getEntityLimit();

	InnoOrganization setEntityLimit(int entityLimit);

	double getSchemaVersion();

	InnoOrganization setSchemaVersion(double version);

	int getVersion();

	String getCreatedById();

	String getModifiedById();

	Timestamp getCreated();

	Timestamp getModified();
}
