package sdk.innoslate.db.models;

/**
 * A comment on an entity.
 */
public interface InnoComment {
}
