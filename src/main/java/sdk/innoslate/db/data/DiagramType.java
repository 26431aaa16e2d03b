package sdk.innoslate.db.data;

/**
 * The kinds of diagram an entity can have.
 */
public enum DiagramType {
	ACTION,
	ASSET,
	HIERARCHY,
	SEQUENCE,
	IDEF0,
	N2,
	SPIDER,
	TIMELINE
}
