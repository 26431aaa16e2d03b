package sdk.innoslate.db.data;

import com.google.gson.annotations.Expose;

import java.io.Serializable;

/**
 * An organization a user belongs to, as the user's JSON lists it.
 */
public class UserOrganization implements Serializable {

	private static final long serialVersionUID = 1L;

	@Expose
	private String slug;

	@Expose
	private String name;

	public String getSlug() {
		return slug;
	}

	public String getName() {
		return name;
	}
}
