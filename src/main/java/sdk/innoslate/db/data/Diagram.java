package sdk.innoslate.db.data;

import com.google.gson.annotations.Expose;

import java.io.Serializable;
import java.util.Objects;

/**
 * A diagram of an entity: its layout, as the diagram editor stores it.
 */
public class Diagram implements Serializable {

	private static final long serialVersionUID = 1L;

	@Expose
	private String layout;

	public Diagram() {

	}

	public Diagram(String layout) {
		this.layout = layout;
	}

	public String getLayout() {
		return layout;
	}

	/**
	 * Equality rests on the layout text alone, so two diagrams with the same layout string match
	 * as map values or set members.
	 */
	@Override
	public boolean equals(Object o) {
		return o instanceof Diagram && Objects.equals(this.layout, ((Diagram) o).layout);
	}

	@Override
	public int hashCode() {
		return Objects.hashCode(layout);
	}
}
