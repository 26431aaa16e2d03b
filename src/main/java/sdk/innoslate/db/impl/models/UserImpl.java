/*
 * Holds a user's profile, contact details, preferences, login and audit timestamps and
 * organization list as plain fields, and exposes them through the InnoUser interface. Every field
 * carries Gson's @Expose, so a Gson instance set to require that annotation reads and writes all
 * of them. The setters declared by InnoUser return this so calls can be chained. The extra setters
 * for username, version, created and modified return void and can't be reached through the
 * interface type. Of the two constructors, only the two-argument one allocates a preferences map.
 */
package sdk.innoslate.db.impl.models;

import com.google.gson.annotations.Expose;

import java.sql.Timestamp;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import sdk.innoslate.db.data.UserOrganization;
import sdk.innoslate.db.models.InnoUser;

public class UserImpl implements InnoUser {
	
	@Expose
	String username;
	@Expose
	String firstName;
	@Expose
	String lastName;
	@Expose
	String company;
	@Expose
	String email;
	@Expose
	String phoneNumber;
	/**
	 * Stays null after the no-argument constructor, so getPreferences can return null until
	 * setPreferences is called or the field is filled from deserialized data.
	 */
	@Expose
	private Map<String, Object> preferences;
	@Expose
	boolean unsubscribed;
	@Expose
	int version;
	@Expose
	Timestamp lastLogin;
	@Expose
	Timestamp created;
	@Expose
	Timestamp modified;
	@Expose
	List<UserOrganization> organizations;
	
	public UserImpl() {
	}
	
	/**
	 * Runs the empty constructor first, then sets username and email and gives preferences an
	 * empty map with initial capacity zero, so callers can put entries into it right away.
	 */
	public UserImpl(String username, String email) {
		this();
		this.username = username;
		this.email = email;
		this.preferences = new HashMap<String, Object>(0);
	}

	@Override
	public String getUsername() {
		return this.username;
	}
	
	public void setUsername(String username) {
		this.username = username;
	}

	@Override
	public String getFirstName() {
		return this.firstName;
	}

	@Override
	public InnoUser setFirstName(String firstName) {
		this.firstName = firstName;
		return this;
	}

	@Override
	public String getLastName() {
		return this.lastName;
	}

	@Override
	public InnoUser setLastName(String lastName) {
		this.lastName = lastName;
		return this;
	}

	@Override
	public String getCompany() {
		return this.company;
	}

	@Override
	public InnoUser setCompany(String company) {
		this.company = company;
		return this;
	}

	@Override
	public String getEmail() {
		return this.email;
	}

	@Override
	public InnoUser setEmail(String email) {
		this.email = email;
		return this;
	}
	
	@Override
	public boolean isUnsubscribed() {
		return this.unsubscribed;
	}
	
	@Override
	public InnoUser setUnsubscribed(boolean unsubscribed) {
		this.unsubscribed = unsubscribed;
		return this;
	}
	
	@Override
	public String getPhoneNumber() {
		return this.phoneNumber;
	}
	
	@Override
	public InnoUser setPhoneNumber(String phoneNumber) {
		this.phoneNumber = phoneNumber;
		return this;
	}

	@Override
	public Timestamp getLastLogin() {
		return this.lastLogin;
	}

	@Override
	public Timestamp getCreated() {
		return this.created;
	}

	@Override
	public Timestamp getModified() {
		return this.modified;
	}
	
	/**
	 * Returns the stored map itself, so a caller's changes to it show up in this user.
	 */
	@Override
	public Map<String, Object> getPreferences() {
		return this.preferences;
	}

	@Override
	public InnoUser setPreferences(Map<String, Object> preferences) {
		this.preferences = preferences;
		return this;
	}
	
	@Override
	public int getVersion() {
		return this.version;
	}
	
	public void setVersion(int version) {
		this.version = version;
	}

	/**
	 * Converts through the millisecond value, and a null argument throws NullPointerException
	 * because getTime is called on it. A Timestamp whose static type is Date also lands here and
	 * loses any sub-millisecond nanos.
	 */
	@Override
	public InnoUser setLastLogin(Date lastLogin) {
		this.lastLogin = new Timestamp(lastLogin.getTime());
		return this;
	}
	
	/**
	 * This overload is chosen when the argument's static type is Timestamp; it stores the value as
	 * given, null included.
	 */
	public InnoUser setLastLogin(Timestamp lastLogin) {
		this.lastLogin = lastLogin;
		return this;
	}

	public void setModified(Timestamp modified) {
		this.modified = modified;
	}
	
	public void setCreated(Timestamp created) {
		this.created = created;
	}

	@Override
	public List<UserOrganization> getOrganizations() {
		return this.organizations;
	}

}
