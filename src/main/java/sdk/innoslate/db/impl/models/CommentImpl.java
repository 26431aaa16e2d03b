/*
 * Carries a comment's id, its entity's id and its text as Gson fields.
 */
package sdk.innoslate.db.impl.models;

import com.google.gson.annotations.Expose;

import sdk.innoslate.db.models.InnoComment;

public class CommentImpl implements InnoComment {

	@Expose		public int id;
	@Expose		public int entityId;
	@Expose		public String text;
}
