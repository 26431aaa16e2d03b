/*
 * A schema label that is also an InnoObject returning InnoLabel.
 */
package sdk.innoslate.db.models;

public interface InnoLabel extends InnoSchema, InnoObject<InnoLabel> {
}
