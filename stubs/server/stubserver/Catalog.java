// Stand-in for the app's API server: the catalogue. Collections, the main collections (new
// releases with banners, trending), bestsellers, free episodes by day, genres, books by genre and by
// publish state, search and keywords, book home, seasons, episodes, the episode viewer, and the
// reader's likes, subscriptions and charge checks.
package stubserver;

import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import stubserver.StubServer.ApiError;
import stubserver.StubServer.Req;
import stubserver.Store.Account;
import stubserver.Store.Book;
import stubserver.Store.Episode;
import stubserver.Store.Season;

final class Catalog {
	private Catalog() {}

	static void routes(StubServer s) {
		Store st = s.store;
		s.on("GET", "/api/collection/list", r -> {
			JSONArray arr = new JSONArray();
			for (JSONObject c : Store.list(st.data, "collections")) arr.put(collection(st, c, r.acct));
			return new JSONObject().put("collections", arr);
		});
		s.on("GET", "/api/collection/*", r -> {
			for (JSONObject c : Store.list(st.data, "collections"))
				if (c.getString("code").equals(r.seg[2])) return collection(st, c, r.acct);
			throw new ApiError("E010", "There is no such collection.");
		});
		s.on("GET", "/api/maincollection/*", r -> {
			if (r.seg[2].equals("NEWRELEASES")) return new JSONObject().put("books", newReleases(st, r));
			if (r.seg[2].equals("TRENDING")) {
				List<Book> all = new ArrayList<>(st.books);
				all.sort(Comparator.comparingInt((Book b) -> -st.likedCount(b)));
				return new JSONObject().put("books", st.books(Store.page(all, r.page(), r.rows()), r.acct));
			}
			throw new ApiError("E010", "There is no such collection.");
		});
		s.on("GET", "/api/book/bestseller", r ->
				new JSONObject().put("rows", st.books(Store.page(st.sortedBooks(st.books, "BESTSELLER"), r.page(), r.rows()), r.acct)));
		s.on("GET", "/api/genre/list", r -> {
			JSONArray arr = new JSONArray();
			for (Store.Genre g : st.genres) arr.put(new JSONObject().put("genreId", g.id).put("genreName", g.name).put("colorCode", g.color));
			return new JSONObject().put("rows", arr);
		});
		s.on("GET", "/api/book/genre", r -> {
			List<Book> in = new ArrayList<>();
			for (Book b : st.books) if (b.genreId == r.l("genreId")) in.add(b);
			return new JSONObject().put("rows", st.books(Store.page(st.sortedBooks(in, r.s("sort")), r.page(), r.rows()), r.acct));
		});
		s.on("GET", "/api/book/publish", r -> {
			List<Book> in = new ArrayList<>();
			for (Book b : st.books) if (b.isPublish == r.b("isPublish")) in.add(b);
			return new JSONObject().put("rows", st.books(Store.page(st.sortedBooks(in, r.s("sort")), r.page(), r.rows()), r.acct));
		});
		s.on("GET", "/api/episode/freeday", r -> {
			JSONArray arr = new JSONArray();
			for (JSONObject day : freeDays(st)) arr.put(new JSONObject().put("code", day.getString("code")).put("value", day.getString("value")));
			return new JSONObject().put("rows", arr);
		});
		s.on("GET", "/api/episode/free", r -> {
			List<Episode> in = new ArrayList<>();
			for (JSONObject day : freeDays(st)) {
				if (!day.getString("code").equals(r.s("freeChangeDate"))) continue;
				for (int i = 0; i < day.getJSONArray("episodeIds").length(); i++) in.add(st.episodeById.get(day.getJSONArray("episodeIds").getLong(i)));
			}
			if ("TITLE".equals(r.s("sort"))) in.sort(Comparator.comparing((Episode e) -> e.book().name.toLowerCase(Locale.ROOT)));
			else if ("BESTSELLER".equals(r.s("sort"))) in.sort(Comparator.comparingInt((Episode e) -> -e.book().views));
			else in.sort(Comparator.comparingLong((Episode e) -> -e.date));
			return new JSONObject().put("rows", episodes(st, Store.page(in, r.page(), r.rows()), r.acct));
		});
		s.on("GET", "/api/search/keyword", r -> {
			List<Store.Keyword> all = new ArrayList<>(st.keywords);
			all.sort(Comparator.comparingLong((Store.Keyword k) -> -k.count));
			JSONArray arr = new JSONArray();
			for (Store.Keyword k : Store.page(all, 0, 10)) arr.put(new JSONObject().put("id", k.id).put("keyword", k.keyword).put("searchCount", k.count));
			return new JSONObject().put("rows", arr);
		});
		s.on("GET", "/api/search/autocompleted", r -> {
			String key = r.need("keyword").toLowerCase(Locale.ROOT);
			JSONArray arr = new JSONArray();
			for (Book b : st.sortedBooks(st.books, "TITLE")) {
				if (arr.length() < 10 && b.name.toLowerCase(Locale.ROOT).contains(key))
					arr.put(new JSONObject().put("id", b.id).put("keyword", b.name).put("searchCount", keyword(st, b.name, false).count));
			}
			return new JSONObject().put("rows", arr);
		});
		s.on("GET", "/api/search/list", r -> {
			String key = r.need("keyword").toLowerCase(Locale.ROOT);
			if (r.page() == 0) keyword(st, key, true).count++;
			List<Book> in = new ArrayList<>();
			for (Book b : st.sortedBooks(st.books, "TITLE")) {
				String text = (b.name + " " + b.writers + " " + b.painters + " " + b.hashTag).toLowerCase(Locale.ROOT);
				if (text.contains(key)) in.add(b);
			}
			return new JSONObject().put("rows", st.books(Store.page(in, r.page(), r.rows()), r.acct));
		});
		s.on("GET", "/api/book/*", r -> bookHome(st, r));
		s.on("GET", "/api/season/*", r -> {
			Book b = st.bookById.get(number(r, 2));
			if (b == null) throw new ApiError("E010", "There is no such book.");
			JSONArray arr = new JSONArray();
			for (Season season : b.seasons) arr.put(season(st, season));
			return new JSONObject().put("rows", arr);
		});
		s.on("GET", "/api/episode/list", r -> {
			Season season = st.seasonById.get(r.l("seasonId"));
			if (season == null) throw new ApiError("E010", "There is no such season.");
			List<Episode> in = new ArrayList<>(season.episodes);
			in.sort(Comparator.comparingLong((Episode e) -> -e.number));
			return new JSONObject().put("rows", episodes(st, Store.page(in, r.page(), r.rows()), r.acct));
		});
		s.on("GET", "/api/episode/*", r -> episodeHome(st, r));
		s.on("POST", "/api/episode/liked", r -> {
			Account a = r.account();
			Episode e = episode(st, r);
			if (r.b("isLiked")) {
				if (!a.liked.containsKey(e.id)) a.liked.put(e.id, System.currentTimeMillis());
			} else {
				a.liked.remove(e.id);
			}
			return new JSONObject().put("rows", Integer.toString(st.likedCount(e))).put("isLiked", a.liked.containsKey(e.id));
		});
		s.on("POST", "/api/book/subscribe", r -> {
			Account a = r.account();
			Book b = st.bookById.get(r.l("bookId"));
			if (b == null) throw new ApiError("E010", "There is no such book.");
			if (r.b("isSubscription")) {
				if (!a.subscribed.containsKey(b.id)) a.subscribed.put(b.id, System.currentTimeMillis());
			} else {
				a.subscribed.remove(b.id);
			}
			return new JSONObject().put("isSubscription", a.subscribed.containsKey(b.id));
		});
		s.on("GET", "/api/episode/charged", r -> new JSONObject().put("paymentType", charged(st, r.account(), episode(st, r))));
	}

	private static JSONObject collection(Store st, JSONObject c, Account a) throws JSONException {
		List<Book> in = new ArrayList<>();
		JSONArray ids = c.getJSONArray("bookIds");
		for (int i = 0; i < ids.length(); i++) in.add(st.bookById.get(ids.getLong(i)));
		return new JSONObject().put("name", c.getString("name")).put("status", c.getString("status")).put("code", c.getString("code"))
				.put("message", c.getString("message")).put("books", st.books(in, a));
	}

	/**
	 * Newest books first. rows, when given, caps the list: that is the home's pager, which also
	 * shows the banners, each at its position. The full lists (no rows) hold books only.
	 */
	private static JSONArray newReleases(Store st, Req r) throws JSONException {
		List<JSONObject> out = new ArrayList<>();
		for (Book b : st.sortedBooks(st.books, r.s("sort") == null ? "NEWEST" : r.s("sort"))) out.add(st.book(b, r.acct));
		for (JSONObject banner : r.rows() > 0 ? Store.list(st.data, "banners") : new ArrayList<JSONObject>()) {
			JSONArray content = new JSONArray();
			String first = null;
			for (JSONObject item : Store.list(banner, "items")) {
				Book b = st.bookById.get(item.getLong("bookId"));
				if (first == null) first = st.bookUrl(b);
				content.put(new JSONObject().put("a", st.bookUrl(b)).put("img", st.img(item.getString("img"))).put("isAgeRestrict", b.isAgeRestrict));
			}
			out.add(Math.min(banner.getInt("position"), out.size()), new JSONObject().put("isBanner", true).put("name", banner.getString("name"))
					.put("rectangleImageUrl", st.img(banner.getString("img"))).put("url", first).put("contentData", content).put("isAgeRestrict", false));
		}
		return new JSONArray(r.rows() > 0 ? out.subList(0, Math.min(r.rows(), out.size())) : out);
	}

	/** The free days, oldest first as the data lists them, with their date codes (yyyyMMdd, as the app sends them). */
	private static List<JSONObject> freeDays(Store st) throws JSONException {
		List<JSONObject> out = new ArrayList<>();
		for (JSONObject day : Store.list(st.data, "freeDays")) {
			LocalDate date = LocalDate.now().plusDays(day.getInt("offset"));
			out.add(new JSONObject().put("code", date.format(DateTimeFormatter.BASIC_ISO_DATE))
					.put("value", date.format(DateTimeFormatter.ofPattern("MMM dd", Locale.ENGLISH)))
					.put("episodeIds", day.getJSONArray("episodeIds")));
		}
		return out;
	}

	private static Store.Keyword keyword(Store st, String text, boolean add) {
		for (Store.Keyword k : st.keywords) if (k.keyword.equalsIgnoreCase(text)) return k;
		Store.Keyword k = new Store.Keyword();
		k.id = st.keywords.size() + 1;
		k.keyword = text;
		if (add) st.keywords.add(k);
		return k;
	}

	private static JSONArray episodes(Store st, List<Episode> list, Account a) throws JSONException {
		JSONArray arr = new JSONArray();
		for (Episode e : list) arr.put(st.episode(e, a));
		return arr;
	}

	private static JSONObject season(Store st, Season season) throws JSONException {
		Book b = season.book;
		return new JSONObject().put("url", "/book/" + b.id + "/" + season.id + "/" + b.name).put("name", season.name).put("seasonId", season.id);
	}

	private static long number(Req r, int index) {
		try {
			return Long.parseLong(r.seg[index]);
		} catch (RuntimeException e) {
			throw new ApiError("E010", "There is no such page.");
		}
	}

	private static Episode episode(Store st, Req r) {
		Episode e = st.episodeById.get(r.l("episodeId"));
		if (e == null) throw new ApiError("E010", "There is no such episode.");
		return e;
	}

	/** /api/book/{bookId}/{seasonId}/{name}, also reached by a book's own url. */
	private static JSONObject bookHome(Store st, Req r) throws JSONException {
		Book b = st.bookById.get(number(r, 2));
		if (b == null || r.seg.length < 4) throw new ApiError("E010", "There is no such book.");
		Season season = st.seasonById.get(number(r, 3));
		if (season == null || season.book != b) season = b.seasons.get(0);
		JSONObject rows = st.book(b, r.acct).put("seasonId", season.id);
		if (b.seasons.size() > 1) {
			JSONArray arr = new JSONArray();
			for (Season s : b.seasons) arr.put(season(st, s));
			rows.put("seasons", arr);
		}
		JSONObject out = new JSONObject().put("rows", rows);
		if (r.acct != null && r.acct.reading.containsKey(b.id))
			out.put("resume", st.episode(st.episodeById.get(r.acct.reading.get(b.id)[0]), r.acct));
		return out;
	}

	/**
	 * /api/episode/{bookId}/{seasonId}/{name}/{episodeId}. A charged episode the reader has not
	 * unlocked comes without its pages (the app then asks /api/episode/charged), unless
	 * isUseGoldenKey spends one of the reader's keys on it. Opening it puts it on the reading list.
	 */
	private static JSONObject episodeHome(Store st, Req r) throws JSONException {
		if (r.seg.length < 6) throw new ApiError("E010", "There is no such page.");
		Episode e = st.episodeById.get(number(r, 5));
		if (e == null) throw new ApiError("E010", "There is no such episode.");
		Account a = r.acct;
		if (st.isLocked(e, a) && a != null && "true".equalsIgnoreCase(r.s("isUseGoldenKey"))) st.useKey(a, e);
		boolean locked = st.isLocked(e, a);
		if (!locked) {
			e.book().views++;
			if (a != null) st.read(a, e, System.currentTimeMillis());
		}
		JSONObject rows = st.episode(e, a).put("sharedUrl", st.base + "/share" + st.episodeUrl(e).replace(' ', '-'));
		JSONArray pages = new JSONArray();
		for (int i = 1; !locked && i <= 4; i++) pages.put(st.base + "/images/episode/" + e.id + "/page" + i + ".png");
		rows.put("contents", pages);
		List<Episode> order = new ArrayList<>();
		for (Season s : e.book().seasons) order.addAll(s.episodes);
		int at = order.indexOf(e);
		JSONObject out = new JSONObject().put("rows", rows);
		if (at > 0) out.put("previous", st.episode(order.get(at - 1), a));
		if (at < order.size() - 1) {
			out.put("next", st.episode(order.get(at + 1), a));
			out.put("haveRecommand", false);
		} else {
			// the last episode points at another book: the most read of its genre, else of all
			Book best = null;
			for (Book b : st.sortedBooks(st.books, "BESTSELLER")) {
				if (b != e.book() && (best == null || (b.genreId == e.book().genreId && best.genreId != e.book().genreId))) best = b;
			}
			out.put("haveRecommand", best != null);
			if (best != null) out.put("recommand", st.book(best, a));
		}
		return out;
	}

	/**
	 * How the reader may open the episode, as PaymentProcess reads it: V view it, G a golden key was
	 * just used on it (auto-use is on), A ask whether to use a key (auto-use is off), F ask for the
	 * first time (the reader has keys but never chose auto-use), P pay (no keys).
	 */
	private static String charged(Store st, Account a, Episode e) {
		if (!st.isLocked(e, a)) return "V";
		if (st.keys(a) == 0) return "P";
		if (a.autoUse == null) return "F";
		if (!a.autoUse) return "A";
		st.useKey(a, e);
		return "G";
	}
}
