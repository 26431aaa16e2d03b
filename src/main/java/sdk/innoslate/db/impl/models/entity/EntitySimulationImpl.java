/*
 * Gives the simulation view of an EntityImpl: control type, control step, script and branches are
 * read and written straight on the entity's fields, and this class holds no state of its own.
 * Every setter and branch method returns the owning entity rather than this view. Chains therefore
 * go back through simulation(), as in setControlStep(s).simulation().setScript(t).
 */
package sdk.innoslate.db.impl.models.entity;

import java.util.ArrayList;

import sdk.innoslate.db.data.ControlBranch;
import sdk.innoslate.db.data.ControlStep;
import sdk.innoslate.db.data.ControlStepType;
import sdk.innoslate.db.impl.models.EntityImpl;
import sdk.innoslate.db.models.InnoEntity;
import sdk.innoslate.db.models.InnoEntity.EntitySimulation;

public final class EntitySimulationImpl implements EntitySimulation {
	private final EntityImpl entity;

	public EntitySimulationImpl(EntityImpl entity) {
		this.entity = entity;
	}

	@Override
	public ControlStepType getControlType() {
		return entity.controlType;
	}

	@Override
	public InnoEntity setControlType(ControlStepType controlType) {
		entity.controlType = controlType;
		return entity;
	}

	@Override
	public ControlStep getControlStep() {
		return entity.controlStep;
	}

	@Override
	public InnoEntity setControlStep(ControlStep controlStep) {
		entity.controlStep = controlStep;
		return entity;
	}

	@Override
	public String getScript() {
		return entity.script;
	}

	@Override
	public InnoEntity setScript(String script) {
		entity.script = script;
		return entity;
	}

	@Override
	public ArrayList<ControlBranch> getBranches() {
		// Hands out the entity's own list, not a copy.
		return entity.branches;
	}

	@Override
	public InnoEntity setBranches(ArrayList<ControlBranch> branches) {
		// Keeps the caller's list itself, so later add, remove and clear act on that list.
		entity.branches = branches;
		return entity;
	}

	@Override
	public InnoEntity addBranch(ControlBranch branch) {
		entity.branches.add(branch);
		return entity;
	}

	@Override
	public InnoEntity removeBranch(ControlBranch branch) {
		// ArrayList.remove drops only the first equal branch, and an absent branch changes
		// nothing.
		entity.branches.remove(branch);
		return entity;
	}

	@Override
	public InnoEntity clearBranches() {
		entity.branches.clear();
		return entity;
	}
}
