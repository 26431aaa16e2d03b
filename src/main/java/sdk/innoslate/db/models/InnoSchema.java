package sdk.innoslate.db.models;

/**
 * A part of a project's schema: a class, a relation, a label or a property.
 */
public interface InnoSchema {
}
