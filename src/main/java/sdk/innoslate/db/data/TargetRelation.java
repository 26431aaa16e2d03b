/*
 * Identifies a relation and a target class by their numeric ids, tagged with a project id. equals
 * and hashCode use only the relation and class ids, so entries from different projects count as
 * the same key in hash-based collections, while deepEquals also checks the project.
 */
package sdk.innoslate.db.data;

import com.google.gson.annotations.Expose;

import java.io.Serializable;

import sdk.innoslate.db.models.InnoClass;
import sdk.innoslate.db.models.InnoRelation;

/**
 * A target relation: a relation id paired with a target class id, within a project.
 * Equality and hash code ignore the project id; {@link #deepEquals(TargetRelation)} includes it.
 */
public class TargetRelation implements Serializable {

	private static final long serialVersionUID = 1L;

	@Expose
	private int targetRelationId;
	
	@Expose
	private int targetClassId;

	@Expose
	private int projectId;

	
	public TargetRelation() {
		
	}
	
	/**
	 * A null relation or class throws NullPointerException.
	 */
	public TargetRelation(InnoRelation rel, InnoClass clazz, int projectId) {
		this.targetRelationId = rel.getId();
		this.targetClassId = clazz.getId();
		this.projectId = projectId;
	}
	
	public TargetRelation(int relationId, int clazzId, int projectId) {
		this.targetRelationId = relationId;
		this.targetClassId = clazzId;
		this.projectId = projectId;
	}

	
	public int getTargetRelationId() {
		return targetRelationId;
	}

	public int getTargetClassId() {
		return targetClassId;
	}

	public int getProjectId() {
		return projectId;
	}

    /**
     * tr must be non-null, or reading its fields throws NullPointerException.
     */
    public boolean deepEquals(TargetRelation tr) {
	if (tr == this) {
	    return true;
	}
	return this.targetRelationId == tr.targetRelationId 
		&& this.targetClassId == tr.targetClassId
		&& this.projectId == tr.projectId;
    }
	
	@Override
	public boolean equals(final Object o) {
	    if (o == this) {
		return true;
	    }
	    if (!(o instanceof TargetRelation)) {
		return false;
	    }
	    final TargetRelation r = (TargetRelation) o;
	    return this.targetRelationId == r.targetRelationId 
		    && this.targetClassId == r.targetClassId;
	}
	
	@Override
	public int hashCode() {
	    // Hashes the text of the two ids, so ids 4 and 12 hash as the string 4 12; the space keeps
	    // pairs 1,23 and 12,3 apart.
	    return (this.targetRelationId + " " + this.targetClassId).hashCode();
	}
	
	@Override
	public String toString() {
	    // Prints all three ids separated by spaces, for example 4 12 7.
	    return this.targetRelationId + " " + this.targetClassId + " " + this.projectId;
	}

	
}
