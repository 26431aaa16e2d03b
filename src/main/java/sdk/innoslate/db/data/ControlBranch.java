/*
 * Wraps one branch id for Gson; equality and hashing use only that id, so two branches built
 * without an id are equal.
 */
package sdk.innoslate.db.data;

import com.google.gson.annotations.Expose;

import java.io.Serializable;
import java.util.Objects;

/**
 * A branch of a group control step, known by its id.
 */
public class ControlBranch implements Serializable {

	private static final long serialVersionUID = 1L;

	@Expose
	private String id;

	public ControlBranch() {

	}

	public ControlBranch(String id) {
		this.id = id;
	}

	public String getId() {
		return id;
	}

	/**
	 * Because only the id counts, branches with the same id collapse to one entry in a set or map.
	 */
	@Override
	public boolean equals(Object o) {
		return o instanceof ControlBranch && Objects.equals(this.id, ((ControlBranch) o).id);
	}

	@Override
	public int hashCode() {
		return Objects.hashCode(id);
	}
}
