/*
 * Views an entity's set of label ids: adds and removes work on ids alone, while all and
 * containsByName resolve labels through the entity's schema service. Every change returns the
 * entity so calls can be chained.
 */
package sdk.innoslate.db.impl.models.entity;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Set;

import sdk.innoslate.db.impl.models.EntityImpl;
import sdk.innoslate.db.models.InnoEntity;
import sdk.innoslate.db.models.InnoEntity.EntityLabels;
import sdk.innoslate.db.models.InnoLabel;

public final class EntityLabelsImpl implements EntityLabels {
	private final EntityImpl entity;

	public EntityLabelsImpl(EntityImpl entity) {
		this.entity = entity;
	}

	@Override
	public InnoEntity addById(int id) {
		// The ids live in a Set, so adding an id already present changes nothing.
		entity.labelIds.add(id);
		return entity;
	}

	@Override
	public Collection<InnoLabel> all() {
		ArrayList<InnoLabel> labels = new ArrayList<>();
		for (Integer labelId : entity.labelIds) {
			// An id with no label in the schema puts null in the list, since getById returns null
			// when nothing matches.
			labels.add(entity.getSchemaService().labels().getById(labelId));
		}
		return labels;
	}

	@Override
	public InnoEntity add(InnoLabel label) {
		return addById(label.getId());
	}

	@Override
	public InnoEntity clear() {
		entity.labelIds.clear();
		return entity;
	}

	@Override
	public boolean contains(InnoLabel label) {
		return containsById(label.getId());
	}

	@Override
	public InnoEntity remove(InnoLabel label) {
		return removeById(label.getId());
	}

	@Override
	public InnoEntity removeById(int labelId) {
		// The int is boxed and removed as a value from the set; an absent id changes nothing.
		entity.labelIds.remove(labelId);
		return entity;
	}

	@Override
	public Set<Integer> ids() {
		return entity.labelIds;
	}

	@Override
	public boolean containsById(int labelId) {
		return entity.labelIds.contains(labelId);
	}

	@Override
	public boolean containsByName(String labelName) {
		InnoLabel label = entity.getSchemaService().labels().getByName(labelName);
		return label != null && contains(label);
	}
}
