// Stand-in for the app's API server: the reader's library. Reading list, subscribed books, liked
// episodes and unlocked episodes, each computed from the reader's own records, sorted (LATEST or
// TITLE) and paged (page index from 0, rows per page) as the app sends them. A reader with no
// records of a kind gets the most read books instead, under the "type" the screen expects for it.
package stubserver;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import stubserver.StubServer.ApiError;
import stubserver.StubServer.Req;
import stubserver.Store.Account;
import stubserver.Store.Book;
import stubserver.Store.Episode;

final class Library {
	private Library() {}

	static void routes(StubServer s) {
		Store st = s.store;
		// one row per book: the episode read last in it
		s.on("GET", "/api/account/readinglist", r -> {
			Map<Long, Long> when = new LinkedHashMap<>();
			if (r.acct != null) for (long[] read : r.acct.reading.values()) when.put(read[0], read[1]);
			if (when.isEmpty()) return mostRead(st, r, "V");
			JSONArray rows = new JSONArray();
			for (Episode e : sortedEpisodes(st, when, r)) rows.put(st.episode(e, r.acct));
			return new JSONObject().put("type", "R").put("rows", rows);
		});
		s.on("POST", "/api/episode/delete/reading", r -> {
			Episode e = st.episodeById.get(r.l("episodeId"));
			if (e == null || r.account().reading.remove(e.book().id) == null) throw new ApiError("E010", "This episode is not on the reading list.");
			return new JSONObject();
		});
		s.on("GET", "/api/account/subscribed", r -> {
			Map<Book, Long> when = new LinkedHashMap<>();
			if (r.acct != null) for (Long id : r.acct.subscribed.keySet()) when.put(st.bookById.get(id), r.acct.subscribed.get(id));
			return when.isEmpty() ? mostRead(st, r, "M") : books(st, r, when, "S");
		});
		// one row per book holding liked episodes; the episodes come from /api/episode/list
		s.on("GET", "/api/account/liked", r -> {
			Map<Book, Long> when = byBook(st, r.acct == null ? new LinkedHashMap<>() : r.acct.liked);
			return when.isEmpty() ? mostRead(st, r, "M") : books(st, r, when, "L");
		});
		s.on("GET", "/api/account/unlocked", r -> {
			Map<Long, Long> unlocked = new LinkedHashMap<>();
			if (r.acct != null) for (Long id : r.acct.unlocked.keySet()) unlocked.put(id, r.acct.unlocked.get(id).date);
			Map<Book, Long> when = byBook(st, unlocked);
			return when.isEmpty() ? mostRead(st, r, "B") : books(st, r, when, "U");
		});
		s.on("GET", "/api/account/unlocked/episode", r -> {
			Account a = r.account();
			Store.Season season = st.seasonById.get(r.l("seasonId"));
			if (season == null) throw new ApiError("E010", "There is no such season.");
			JSONArray rows = new JSONArray();
			for (int i = season.episodes.size() - 1; i >= 0; i--)
				if (a.unlocked.containsKey(season.episodes.get(i).id)) rows.put(st.episode(season.episodes.get(i), a));
			return new JSONObject().put("rows", rows);
		});
	}

	private static JSONObject mostRead(Store st, Req r, String type) throws JSONException {
		return new JSONObject().put("type", type).put("rows", st.books(Store.page(st.sortedBooks(st.books, "BESTSELLER"), r.page(), r.rows()), r.acct));
	}

	/** The books of the episodes, each with the latest date among its episodes. */
	private static Map<Book, Long> byBook(Store st, Map<Long, Long> episodeDates) {
		Map<Book, Long> out = new LinkedHashMap<>();
		for (Long id : episodeDates.keySet()) out.merge(st.episodeById.get(id).book(), episodeDates.get(id), Math::max);
		return out;
	}

	private static JSONObject books(Store st, Req r, Map<Book, Long> when, String type) throws JSONException {
		List<Book> list = new ArrayList<>(when.keySet());
		if ("TITLE".equals(r.s("sort"))) list.sort(Comparator.comparing((Book b) -> b.name.toLowerCase(Locale.ROOT)));
		else list.sort(Comparator.comparingLong((Book b) -> -when.get(b)));
		return new JSONObject().put("type", type).put("rows", st.books(Store.page(list, r.page(), r.rows()), r.acct));
	}

	private static List<Episode> sortedEpisodes(Store st, Map<Long, Long> when, Req r) {
		List<Episode> list = new ArrayList<>();
		for (Long id : when.keySet()) list.add(st.episodeById.get(id));
		if ("TITLE".equals(r.s("sort"))) list.sort(Comparator.comparing((Episode e) -> e.book().name.toLowerCase(Locale.ROOT)));
		else list.sort(Comparator.comparingLong((Episode e) -> -when.get(e.id)));
		return Store.page(list, r.page(), r.rows());
	}
}
