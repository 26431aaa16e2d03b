package sdk.innoslate.db.impl.models;

import com.google.gson.annotations.Expose;

import java.util.HashSet;
import java.util.Set;

import sdk.innoslate.db.models.InnoLabel;

/**
 * classIds starts as an empty set, so a new label matches no class.
 */
public class LabelImpl extends AbstractSchemaObjectImpl<InnoLabel> implements InnoLabel {

	private static final long serialVersionUID = 1L;

	/** The classes whose entities can have the label */
	@Expose		public Set<Integer> classIds = new HashSet<>();
}
