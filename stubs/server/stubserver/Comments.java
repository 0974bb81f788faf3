// Stand-in for the app's API server: comments on episodes. Best comments (most liked), the paged
// list (newest first), replies, add/update/delete (only by the writer), likes per reader and
// reports with their reason codes. Replies and likes notify the comment's writer.
package stubserver;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import stubserver.StubServer.ApiError;
import stubserver.StubServer.Req;
import stubserver.Store.Account;
import stubserver.Store.Comment;

final class Comments {
	private Comments() {}

	private static final List<String> REPORT_TYPES = Arrays.asList("VIOLENT", "SPOILER", "SPAM", "OTHER");

	static void routes(StubServer s) {
		Store st = s.store;
		s.on("GET", "/api/comment/best", r -> {
			long episodeId = r.l("episodeId");
			List<Comment> best = new ArrayList<>();
			for (Comment c : st.comments) if (c.episodeId == episodeId && c.parentId == null && !c.deleted && !c.likedBy.isEmpty()) best.add(c);
			best.sort((x, y) -> x.likedBy.size() != y.likedBy.size() ? y.likedBy.size() - x.likedBy.size() : Long.compare(x.id, y.id));
			return rows(st, Store.page(best, 0, 3), r.acct);
		});
		s.on("GET", "/api/comment/list", r -> {
			long episodeId = r.l("episodeId");
			List<Comment> all = new ArrayList<>();
			for (Comment c : st.comments) if (c.episodeId == episodeId && c.parentId == null) all.add(0, c);
			return rows(st, Store.page(all, r.page(), r.rows()), r.acct);
		});
		s.on("GET", "/api/comment/childlist", r -> {
			long parentId = r.l("commentId");
			List<Comment> all = new ArrayList<>();
			for (Comment c : st.comments) if (c.parentId != null && c.parentId == parentId) all.add(c);
			return rows(st, all, r.acct);
		});
		// the app sends "episodeId=E&parentId=" for a comment and "episodeId=E&parentId=P" for a reply
		s.on("POST", "/api/comment/add", r -> {
			Account a = r.account();
			Store.Episode e = st.episodeById.get(r.l("episodeId"));
			if (e == null) throw new ApiError("E010", "There is no such episode.");
			Comment c = new Comment();
			c.id = st.next();
			c.episodeId = e.id;
			c.customerId = a.id;
			c.contents = r.need("commentContents");
			c.date = System.currentTimeMillis();
			if (r.s("parentId") != null && !r.s("parentId").isEmpty()) {
				Comment parent = find(st, r.l("parentId"));
				if (parent.episodeId != e.id) throw new ApiError("E010", "There is no such comment.");
				c.parentId = parent.parentId != null ? parent.parentId : parent.id;
				notify(st, parent, a, "REPLYCOMMENT", a.name + " replied to your comment");
			}
			st.comments.add(c);
			return new JSONObject().put("rows", comment(st, c, a));
		});
		s.on("POST", "/api/comment/update", r -> {
			Comment c = own(st, r);
			c.contents = r.need("commentContents");
			return new JSONObject().put("rows", comment(st, c, r.acct));
		});
		s.on("POST", "/api/comment/delete", r -> {
			own(st, r).deleted = true;
			return new JSONObject();
		});
		s.on("POST", "/api/comment/liked", r -> {
			Account a = r.account();
			Comment c = find(st, r.l("commentId"));
			if (r.b("isLiked")) {
				if (c.likedBy.add(a.id)) notify(st, c, a, "LIKEDCOMMENT", a.name + " liked your comment");
			} else {
				c.likedBy.remove(a.id);
			}
			return new JSONObject().put("rows", comment(st, c, a));
		});
		s.on("POST", "/api/comment/report", r -> {
			Account a = r.account();
			Comment c = find(st, r.l("commentId"));
			String type = r.need("reportType");
			if (!REPORT_TYPES.contains(type)) throw new ApiError("E001", "There is no such report type.");
			c.reports.put(a.id, type);
			return new JSONObject();
		});
	}

	private static Comment find(Store st, long id) {
		for (Comment c : st.comments) if (c.id == id) return c;
		throw new ApiError("E010", "There is no such comment.");
	}

	private static Comment own(Store st, Req r) {
		Comment c = find(st, r.l("commentId"));
		if (c.customerId != r.account().id) throw new ApiError("E013", "Only the writer can change this comment.");
		if (c.deleted) throw new ApiError("E010", "This comment was deleted.");
		return c;
	}

	private static void notify(Store st, Comment c, Account from, String type, String text) {
		Account writer = st.account(c.customerId);
		if (writer == null || writer == from) return;
		Store.Episode e = st.episodeById.get(c.episodeId);
		writer.notices.add(st.notice(type, text, "/comment/" + c.episodeId, e.book().isAgeRestrict, System.currentTimeMillis()));
	}

	private static JSONObject rows(Store st, List<Comment> list, Account a) throws JSONException {
		JSONArray arr = new JSONArray();
		for (Comment c : list) arr.put(comment(st, c, a));
		return new JSONObject().put("rows", arr);
	}

	private static JSONObject comment(Store st, Comment c, Account a) throws JSONException {
		Account writer = st.account(c.customerId);
		int replies = 0;
		for (Comment o : st.comments) if (o.parentId != null && o.parentId == c.id && !o.deleted) replies++;
		return new JSONObject().put("episodeId", c.episodeId).put("commentId", c.id).put("customerId", c.customerId)
				.put("customerName", writer.name).put("profileImagePath", st.img(writer.profileImage))
				.put("commentContents", c.deleted ? "" : c.contents).put("likedCount", Integer.toString(c.likedBy.size()))
				.put("isLiked", a != null && c.likedBy.contains(a.id)).put("parentId", c.parentId == null ? JSONObject.NULL : c.parentId)
				.put("commentCount", Integer.toString(replies)).put("isDel", c.deleted).put("isReport", a != null && c.reports.containsKey(a.id))
				.put("dateCreated", Store.shown(c.date));
	}
}
