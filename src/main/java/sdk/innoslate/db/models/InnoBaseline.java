package sdk.innoslate.db.models;

/**
 * A baseline of a project.
 */
public interface InnoBaseline {
}
