/*
 * Models one node of a control flow as a linked structure: each step points to the next through
 * its successor, and group steps also map branch ids to the first step of each branch, along with
 * a branch-id-to-string map. The type decides which maps exist, since setType creates empty maps
 * for PARALLEL, SYNC, OR and LOOP and sets them to null for START, END, SERIAL and EMPTY. Equality
 * compares the whole reachable structure, and clone copies it deeply.
 */
package sdk.innoslate.db.data;

import com.google.gson.annotations.Expose;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

import sdk.innoslate.db.models.InnoEntity;

/**
 * A step in a control flow. Group steps (parallel, sync, or, loop) hold their branches by branch id.
 */
public class ControlStep implements Serializable {

	private static final long serialVersionUID = 1L;

	@Expose
	private String          id;
	
	@Expose
	private String          entityGlobalId;
	
	@Expose
	private ControlStepType type;
	
	@Expose
	private ControlStep     successor;
	
	/**
	 * Null unless the type is a group type, so putBranch and removeBranch on any other step throw
	 * NullPointerException.
	 */
	@Expose
	private Map<String, ControlStep> branches;
	
	@Expose
	private Map<String, String> branchAssets;

	
	@Expose
	private boolean  isGroup;
	

	
	protected ControlStep() {
	}
	
	public ControlStep(String id, ControlStepType type) {
		this(id, type, null);
	}
	
	public ControlStep(String id, InnoEntity e) {
		this(id, e.simulation().getControlType(), e.getGlobalId());		
	}
	
	public ControlStep(String id, ControlStepType type, String entityGlobalId) {
		this.id = id;
		this.entityGlobalId = entityGlobalId;
		setType(type);
	}



	public ControlStep getSuccessor() {
		return successor;
	}
	
	public ControlStep setSuccessor(ControlStep successor){
		this.successor = successor;
		return this;
	}

	public String getEntityGlobalId() {
		return entityGlobalId;
	}
	
	/**
	 * Sets type directly rather than through setType, so isGroup and the branch maps keep their
	 * earlier state.
	 */
	public void setEntity(InnoEntity entity) {
		this.entityGlobalId = entity.getGlobalId();
		this.type = entity.simulation().getControlType();
	}
	
	public ControlStep setType(ControlStepType type) {
		// A null type throws NullPointerException here; switching to a group type replaces
		// existing branch maps with empty ones, dropping earlier branches.
		switch(type) {
			case PARALLEL:
			case SYNC:
			case OR:
			case LOOP:
				isGroup = true;
				this.branches = new HashMap<>();
                this.branchAssets = new HashMap<>();
				break;
			case START:
			case END:
			case SERIAL:
			case EMPTY:
				isGroup = false;
				this.branches = null;
                this.branchAssets = null;
				break;
			default:
				break;
		}
		this.type = type;
		return this;
	}

	public ControlStepType getType() {
		return this.type;
	}
	
	public String getId() {
		return id;
	}
	
	public void setId(String newId) {
		id = newId;
	}

	@Override
	public int hashCode() {
		int PRIME = 31;
		int result = 1;

		// Only the id is hashed, which agrees with equals since equal steps share an id; a null id
		// throws NullPointerException.
		result = PRIME * result + id.hashCode();
		
		
		return result;
	}
	
	@Override
	public boolean equals(Object obj) {
		boolean result = false;

		if(obj instanceof ControlStep) {
			ControlStep other = (ControlStep)obj;
			
			
			// Successors and branches compare through their own equals, so steps are equal only
			// when the whole chain and every branch below them match.
			result = this.id.equals(other.id) 
					&& Objects.equals(this.entityGlobalId, other.entityGlobalId)
					&& this.type == other.type
					&& this.isGroup == other.isGroup
					&& Objects.equals(this.successor, other.successor) 
					&& Objects.equals(this.branches, other.branches)
                    && Objects.equals(this.branchAssets, other.branchAssets);
		}
		
		return result;
	}
	
	public Map<String, String> getBranchAssets()
	{
		return branchAssets;
	}
	
	public void setBranchAssets(Map<String, String> newBranchAssets){
		this.branchAssets = newBranchAssets;
	}
	
	public ControlStep putBranch(ControlBranch branch, ControlStep cstep) {
		branches.put(branch.getId(), cstep);
		return this;
	}
	
	public ControlStep putBranch(String branchId, ControlStep cstep) {
		branches.put(branchId, cstep);
		return this;
	}
	
	public ControlStep removeBranch(ControlBranch branch) {
		branches.remove(branch.getId());
		return this;
	}


	public Map<String, ControlStep> getBranches() {
		return branches;
	}
	
	public ControlStep setBranches(Map<String, ControlStep> branches) {
		this.branches = branches;
		return this;
	}
	
	public boolean isGroup() {
		return isGroup;
	}

	@Override
    public ControlStep clone()
	{
	    // The constructor runs setType, so a group copy starts with fresh empty maps that the loop
	    // below fills.
	    ControlStep cs = new ControlStep(this.id, this.type, this.entityGlobalId);
	    
	    if (this.successor != null)
	    {
	        // Recurses down the chain, copying every following step.
	        cs.setSuccessor(this.successor.clone());
	    }
	    
		if (this.branches != null) {
		    for (String b : this.branches.keySet()) {
		    	if(this.branches.get(b) != null) {
		    		cs.putBranch(b, this.branches.get(b).clone());
		    	} else {
		    		cs.putBranch(b, null);
		    	}
		    }
		}
		
		if(this.branchAssets != null)
		{
			cs.branchAssets = new HashMap<String, String>(this.branchAssets);
		}
		
		cs.isGroup = this.isGroup;
		
		return cs;
	}
	
	@Override
	public String toString() {
		return this.id;
	}

}
