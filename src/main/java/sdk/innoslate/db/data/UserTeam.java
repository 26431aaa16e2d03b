/*
 * Names a user or a team by an id of any type plus a type string; Gson fills both, and equality
 * needs both to match.
 */
package sdk.innoslate.db.data;

import com.google.gson.annotations.Expose;

import java.io.Serializable;
import java.util.Objects;

/**
 * A user or a team, by its id and type.
 */
public class UserTeam implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * Typed as Object, so equality uses the id's own equals: an Integer 5 and a Long 5 are not
	 * equal.
	 */
	@Expose
	private Object id;

	@Expose
	private String type;

	public UserTeam() {

	}

	public UserTeam(Object id, String type) {
		this.id = id;
		this.type = type;
	}

	public Object getId() {
		return id;
	}

	public String getType() {
		return type;
	}

	@Override
	public boolean equals(Object o) {
		if (!(o instanceof UserTeam)) {
			return false;
		}
		UserTeam other = (UserTeam) o;
		return Objects.equals(this.id, other.id) && Objects.equals(this.type, other.type);
	}

	@Override
	public int hashCode() {
		return Objects.hash(id, type);
	}
}
