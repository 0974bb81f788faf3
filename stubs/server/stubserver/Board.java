// Stand-in for the app's API server: the board and common answers. Notices, FAQ by type, the
// invite terms, the app version the splash screen checks and the default profile images.
package stubserver;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

final class Board {
	private Board() {}

	static void routes(StubServer s) {
		Store st = s.store;
		s.on("GET", "/api/board/notice", r -> {
			List<JSONObject> all = new ArrayList<>();
			for (JSONObject n : Store.list(st.data, "boardNotices")) {
				if (r.s("boardNoticeId") != null && n.getLong("noticeId") != r.l("boardNoticeId")) continue;
				all.add(0, new JSONObject().put("noticeId", n.getInt("noticeId")).put("title", n.getString("title"))
						.put("contents", n.getString("contents")).put("type", n.getString("type"))
						.put("dateCreated", Store.shown(Store.date(n.getString("date")))));
			}
			return new JSONObject().put("rows", new JSONArray(Store.page(all, r.page(), r.rows())));
		});
		s.on("GET", "/api/board/faq", r -> {
			JSONArray rows = new JSONArray();
			for (JSONObject f : Store.list(st.data, "faq")) if (f.getString("type").equals(r.need("type"))) rows.put(f);
			return new JSONObject().put("rows", rows);
		});
		s.on("GET", "/api/common/terms", r -> new JSONObject().put("rows", st.data.getString("inviteTerms")));
		s.on("GET", "/api/common/appVersion/*", r -> new JSONObject().put("rows", new JSONObject(st.appVersion.toString())));
		s.on("GET", "/api/common/defaultImage", r -> {
			JSONArray rows = new JSONArray();
			JSONArray paths = st.data.getJSONArray("defaultProfileImages");
			for (int i = 0; i < paths.length(); i++) rows.put(st.img(paths.getString(i)));
			return new JSONObject().put("rows", rows);
		});
	}
}
