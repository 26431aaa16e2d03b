/*
 * Wraps one script text for Gson; equality, hashing and printing all come from that text, so two
 * scripts built without text are equal.
 */
package sdk.innoslate.db.data;

import com.google.gson.annotations.Expose;

import java.io.Serializable;
import java.util.Objects;

/**
 * A number given by a script instead of a value.
 */
public class Script implements Serializable {

	private static final long serialVersionUID = 1L;

	@Expose
	private String script;

	public Script() {

	}

	public Script(String script) {
		this.script = script;
	}

	public String getScript() {
		return script;
	}

	@Override
	public boolean equals(Object o) {
		return o instanceof Script && Objects.equals(this.script, ((Script) o).script);
	}

	@Override
	public int hashCode() {
		return Objects.hashCode(script);
	}

	@Override
	public String toString() {
		// Returns null, not a string, when the script was built without text.
		return script;
	}
}
