/*
 * Tracks one user's presence: a display color plus sets of entity ids being watched or edited and
 * label ids being watched, all held as strings, with setters returning the status for chaining.
 */
package sdk.innoslate.db.models;

import java.util.Set;

public interface InnoUserStatus {
	public InnoUser getUser();
	public String getUserId();
	public String getColor();
	public InnoUserStatus setColor(String color);
	public InnoUserStatus setUser(InnoUser innoUser);
	public InnoUserStatus setUserId(String id);
	public Set<String> getEntityIdsWatching();
	public InnoUserStatus setEntityIdsWatching(Set<String> entityIdsWatching);
	public Set<String> getEntityIdsEditing();
	public InnoUserStatus setEntityIdsEditing(Set<String> entityIdsEditing);
	public Set<String> getLabelIdsWatching();
	public InnoUserStatus setLabelIdsWatching(Set<String> labelIds);
}
