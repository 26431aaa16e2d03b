package sdk.innoslate.db.data;

/**
 * The kinds of step in a control flow. PARALLEL, SYNC, OR and LOOP are group steps with branches.
 */
public enum ControlStepType {
	START,
	END,
	SERIAL,
	EMPTY,
	PARALLEL,
	SYNC,
	OR,
	LOOP
}
