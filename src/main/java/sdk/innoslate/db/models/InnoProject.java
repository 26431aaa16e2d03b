/*
 * A project: an InnoObject whose setters return InnoProject.
 */
package sdk.innoslate.db.models;

public interface InnoProject extends InnoObject<InnoProject> {
}
