/*
 * Declares a user profile with chainable setters for the editable details. Username, version,
 * organizations and the created and modified times are read-only here.
 */
package sdk.innoslate.db.models;

import java.sql.Timestamp;
import java.util.Date;
import java.util.List;
import java.util.Map;

import sdk.innoslate.db.data.UserOrganization;

public interface InnoUser {
	
	public String getUsername();
	public String getFirstName();
	public InnoUser setFirstName(String firstName);
	public String getLastName();
	public InnoUser setLastName(String lastName);
	public String getCompany();
	public InnoUser setCompany(String company);
	public String getEmail();
	public InnoUser setEmail(String email);
	public String getPhoneNumber();
	public InnoUser setPhoneNumber(String phone);
	public Timestamp getLastLogin();
	public Timestamp getCreated();
	public Timestamp getModified();
	public Map<String, Object> getPreferences();
	public InnoUser setPreferences(Map<String, Object> preferences);
	public boolean isUnsubscribed();
	public InnoUser setUnsubscribed(boolean unsubscribed);
	public int getVersion();
	/**
	 * Takes any Date while getLastLogin returns a Timestamp; UserImpl converts through the
	 * millisecond value.
	 */
	public InnoUser setLastLogin(Date date);
	public List<UserOrganization> getOrganizations();

}
