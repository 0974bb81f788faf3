// Stand-in for the app's API server: the state it keeps in memory for its life, loaded from
// stubs/server/data.json at each start, and the JSON forms of books and episodes that many answers
// share. Every answer is computed from this state.
package stubserver;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Instant;
import java.time.LocalDate;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class Store {
	static final String[] PUSH_TYPES = {"NEWRELEASE", "ADDEPISODE", "REPLYCOMMENT", "LIKEDCOMMENT", "GOLDENKEY", "NOTICEANDEVENT"};
	private static final DateTimeFormatter SHOWN = DateTimeFormatter.ofPattern("MMM dd, yyyy", Locale.ENGLISH).withZone(ZoneOffset.UTC);
	private static final long DAY = 24L * 60 * 60 * 1000;
	private static final long WEEK = 7 * DAY;

	static class Genre { long id; String name, color; }

	static class Book {
		long id, genreId, created;
		String name, painters, writers, subtitle, synopsis, hashTag, webToonType, pageFlipType;
		boolean isPublish, isNew, isAgeRestrict;
		int views;
		List<Season> seasons = new ArrayList<>();
	}

	static class Season { long id; String name; Book book; List<Episode> episodes = new ArrayList<>(); }

	static class Episode {
		long id, number, date;
		int likes;
		String name, chargeType;
		Season season;
		Book book() { return season.book; }
	}

	static class Device { long id; String number, name, token; long date; }

	static class Grant { long id, payDate, expires; int remain; String issueType; Account friend; }

	static class Unlock { String via; long date, orderId; }

	static class Notice { long id, date; String type, contents, url; boolean ageRestrict; }

	static class Comment {
		long id, episodeId, customerId, date;
		Long parentId;
		String contents;
		boolean deleted;
		Set<Long> likedBy = new LinkedHashSet<>();
		Map<Long, String> reports = new LinkedHashMap<>();
	}

	static class Account {
		long id;
		String email, password, name, birthDay, gender, joinChannel, facebookUserId, profileImage, inviteCode;
		// null until the reader first chooses whether golden keys are used by themselves
		Boolean autoUse;
		boolean signedInBefore;
		List<Device> devices = new ArrayList<>();
		Map<String, Boolean> push = new LinkedHashMap<>();
		Map<Long, Long> subscribed = new LinkedHashMap<>(); // bookId -> date
		Map<Long, Long> liked = new LinkedHashMap<>(); // episodeId -> date
		Map<Long, long[]> reading = new LinkedHashMap<>(); // bookId -> {episodeId, date}
		Set<Long> viewed = new LinkedHashSet<>();
		Map<Long, Unlock> unlocked = new LinkedHashMap<>(); // episodeId -> how and when
		List<Grant> grants = new ArrayList<>();
		List<String> counsel = new ArrayList<>();
		List<Notice> notices = new ArrayList<>();
	}

	static class Keyword { long id; String keyword; long count; }

	final String base;
	final JSONObject data;
	int deviceLimit;
	String episodePrice;
	JSONObject appVersion;
	final List<Genre> genres = new ArrayList<>();
	final List<Book> books = new ArrayList<>();
	final Map<Long, Book> bookById = new HashMap<>();
	final Map<Long, Season> seasonById = new HashMap<>();
	final Map<Long, Episode> episodeById = new LinkedHashMap<>();
	final List<Account> accounts = new ArrayList<>();
	final Map<String, Long> pending = new HashMap<>(); // deviceNumber -> account held back by the device limit
	final List<Comment> comments = new ArrayList<>();
	final List<Keyword> keywords = new ArrayList<>();
	final List<Notice> notices = new ArrayList<>(); // for every reader
	final Map<String, byte[]> uploads = new HashMap<>();
	private long seq = 100000;

	Store(Path file, String base) throws Exception {
		this.base = base;
		data = new JSONObject(new String(Files.readAllBytes(file), StandardCharsets.UTF_8));
		deviceLimit = data.getInt("deviceLimit");
		episodePrice = data.getString("episodePrice");
		appVersion = data.getJSONObject("appVersion");
		appVersion.put("url", img(appVersion.getString("url")));
		for (JSONObject g : list(data, "genres")) {
			Genre genre = new Genre();
			genre.id = g.getLong("genreId");
			genre.name = g.getString("genreName");
			genre.color = g.getString("colorCode");
			genres.add(genre);
		}
		for (JSONObject b : list(data, "books")) loadBook(b);
		for (JSONObject a : list(data, "accounts")) {
			Account acct = new Account();
			acct.id = a.getLong("customerId");
			acct.email = a.getString("email");
			acct.password = a.getString("password");
			acct.name = a.getString("name");
			acct.birthDay = a.getString("birthDay");
			acct.gender = a.getString("gender");
			acct.joinChannel = a.getString("joinChannel");
			acct.facebookUserId = a.getString("facebookUserId");
			acct.profileImage = a.getString("profileImage");
			acct.inviteCode = a.getString("inviteCode");
			acct.signedInBefore = true;
			accounts.add(acct);
		}
		// records second, as grants name other accounts
		for (JSONObject a : list(data, "accounts")) loadRecords(account(a.getLong("customerId")), a);
		for (JSONObject c : list(data, "comments")) {
			Comment comment = new Comment();
			comment.id = c.getLong("commentId");
			comment.episodeId = c.getLong("episodeId");
			comment.customerId = c.getLong("customerId");
			comment.parentId = c.has("parentId") ? c.getLong("parentId") : null;
			comment.contents = c.getString("contents");
			comment.date = date(c.getString("date"));
			for (int i = 0; c.has("likedBy") && i < c.getJSONArray("likedBy").length(); i++)
				comment.likedBy.add(c.getJSONArray("likedBy").getLong(i));
			comments.add(comment);
		}
		for (JSONObject k : list(data, "searchKeywords")) {
			Keyword keyword = new Keyword();
			keyword.id = keywords.size() + 1;
			keyword.keyword = k.getString("keyword");
			keyword.count = k.getLong("searchCount");
			keywords.add(keyword);
		}
		for (JSONObject n : list(data, "notifications")) {
			String type = n.getString("type");
			String url;
			boolean restrict = false;
			if (type.equals("NEWRELEASE")) {
				Book b = bookById.get(n.getLong("bookId"));
				url = bookUrl(b);
				restrict = b.isAgeRestrict;
			} else if (type.equals("ADDEPISODE")) {
				Episode e = episodeById.get(n.getLong("episodeId"));
				url = episodeUrl(e);
				restrict = e.book().isAgeRestrict;
			} else {
				url = base + "/api/board/notice?boardNoticeId=" + n.getLong("boardNoticeId");
			}
			notices.add(notice(type, n.getString("contents"), url, restrict, date(n.getString("date"))));
		}
	}

	private void loadBook(JSONObject b) throws JSONException {
		Book book = new Book();
		book.id = b.getLong("bookId");
		book.name = b.getString("name");
		book.painters = b.getString("painters");
		book.writers = b.getString("writers");
		book.subtitle = b.getString("subtitle");
		book.synopsis = b.getString("synopsis");
		book.hashTag = b.getString("hashTag");
		book.genreId = b.getLong("genreId");
		book.isPublish = b.getBoolean("isPublish");
		book.isNew = b.getBoolean("isNew");
		book.webToonType = b.getString("webToonType");
		book.pageFlipType = b.getString("pageFlipType");
		book.isAgeRestrict = b.getBoolean("isAgeRestrict");
		book.views = b.getInt("views");
		for (JSONObject s : list(b, "seasons")) {
			Season season = new Season();
			season.id = s.getLong("seasonId");
			season.name = s.getString("name");
			season.book = book;
			long start = date(s.getString("start"));
			for (JSONObject e : list(s, "episodes")) {
				Episode ep = new Episode();
				ep.id = e.getLong("id");
				ep.name = e.getString("name");
				ep.chargeType = e.getString("charge");
				ep.likes = e.optInt("likes", 0);
				ep.number = season.episodes.size() + 1;
				ep.date = start + (ep.number - 1) * WEEK;
				ep.season = season;
				season.episodes.add(ep);
				episodeById.put(ep.id, ep);
			}
			book.seasons.add(season);
			seasonById.put(season.id, season);
		}
		book.created = book.seasons.get(0).episodes.get(0).date;
		books.add(book);
		bookById.put(book.id, book);
	}

	private void loadRecords(Account acct, JSONObject a) throws JSONException {
		for (JSONObject d : list(a, "devices")) {
			Device device = new Device();
			device.id = next();
			device.number = d.getString("deviceNumber");
			device.name = d.getString("deviceName");
			device.date = date(d.getString("date"));
			acct.devices.add(device);
		}
		JSONObject push = a.optJSONObject("push");
		for (String type : PUSH_TYPES) acct.push.put(type, push == null || push.optBoolean(type, true));
		for (JSONObject s : list(a, "subscribed")) acct.subscribed.put(s.getLong("bookId"), date(s.getString("date")));
		for (JSONObject l : list(a, "liked")) acct.liked.put(l.getLong("episodeId"), date(l.getString("date")));
		for (JSONObject r : list(a, "reading")) read(acct, episodeById.get(r.getLong("episodeId")), date(r.getString("date")));
		for (JSONObject u : list(a, "unlocked")) unlock(acct, episodeById.get(u.getLong("episodeId")), u.getString("via"), date(u.getString("date")));
		for (JSONObject g : list(a, "goldenKeys")) {
			grant(acct, g.has("friendId") ? account(g.getLong("friendId")) : null, g.getString("issueType"), g.getInt("remainPoint"),
					date(g.getString("date")), date(g.getString("expires")));
		}
		for (JSONObject n : list(a, "notices"))
			acct.notices.add(notice(n.getString("type"), n.getString("contents"),
					n.has("episodeId") ? episodeUrl(episodeById.get(n.getLong("episodeId"))) : null, false, date(n.getString("date"))));
	}

	static List<JSONObject> list(JSONObject o, String key) throws JSONException {
		List<JSONObject> out = new ArrayList<>();
		JSONArray arr = o.optJSONArray(key);
		for (int i = 0; arr != null && i < arr.length(); i++) out.add(arr.getJSONObject(i));
		return out;
	}

	long next() { return ++seq; }

	static long date(String yyyyMMdd) { return LocalDate.parse(yyyyMMdd).atStartOfDay(ZoneOffset.UTC).toInstant().toEpochMilli(); }

	static String shown(long millis) { return SHOWN.format(Instant.ofEpochMilli(millis)); }

	/** Paths of this server become full URLs; anything else is kept. */
	String img(String path) { return path != null && path.startsWith("/") ? base + path : path; }

	Account account(long id) {
		for (Account a : accounts) if (a.id == id) return a;
		return null;
	}

	Account accountByEmail(String email) {
		for (Account a : accounts) if (a.email.equalsIgnoreCase(email)) return a;
		return null;
	}

	Account accountByName(String name) {
		for (Account a : accounts) if (a.name.equalsIgnoreCase(name)) return a;
		return null;
	}

	String genreName(long id) {
		for (Genre g : genres) if (g.id == id) return g.name;
		return "";
	}

	// ---- reader records ----

	void read(Account a, Episode e, long when) {
		a.reading.remove(e.book().id);
		a.reading.put(e.book().id, new long[] {e.id, when});
		a.viewed.add(e.id);
	}

	void unlock(Account a, Episode e, String via, long when) {
		Unlock u = new Unlock();
		u.via = via;
		u.date = when;
		u.orderId = via.equals("PAYMENT") ? next() : 0;
		a.unlocked.put(e.id, u);
	}

	Grant grant(Account a, Account friend, String issueType, int count, long when, long expires) {
		Grant g = new Grant();
		g.id = next();
		g.friend = friend;
		g.issueType = issueType;
		g.remain = count;
		g.payDate = when;
		g.expires = expires;
		a.grants.add(g);
		return g;
	}

	int keys(Account a) {
		int n = 0;
		for (Grant g : a.grants) if (g.expires > System.currentTimeMillis()) n += g.remain;
		return n;
	}

	/** Spends the key that expires first on the episode. False when the reader has none. */
	boolean useKey(Account a, Episode e) {
		Grant best = null;
		for (Grant g : a.grants)
			if (g.remain > 0 && g.expires > System.currentTimeMillis() && (best == null || g.expires < best.expires)) best = g;
		if (best == null) return false;
		best.remain--;
		unlock(a, e, "GOLDENKEY", System.currentTimeMillis());
		return true;
	}

	boolean isLocked(Episode e, Account a) {
		return e.chargeType.equals("CHARGED") && (a == null || !a.unlocked.containsKey(e.id));
	}

	Notice notice(String type, String contents, String url, boolean restrict, long when) {
		Notice n = new Notice();
		n.id = next();
		n.type = type;
		n.contents = contents;
		if (url == null) url = "/notice";
		n.url = url + (url.contains("?") ? "&" : "?") + "noticeId=" + n.id;
		n.ageRestrict = restrict;
		n.date = when;
		return n;
	}

	// ---- shared JSON forms ----

	String bookUrl(Book b) { return "/book/" + b.id + "/" + b.seasons.get(0).id + "/" + b.name; }

	String episodeUrl(Episode e) { return "/episode/" + e.book().id + "/" + e.season.id + "/" + e.book().name + "/" + e.id; }

	int likedCount(Episode e) {
		int n = e.likes;
		for (Account a : accounts) if (a.liked.containsKey(e.id)) n++;
		return n;
	}

	int likedCount(Book b) {
		int n = 0;
		for (Season s : b.seasons) for (Episode e : s.episodes) n += likedCount(e);
		return n;
	}

	int commentCount(Episode e) {
		int n = 0;
		for (Comment c : comments) if (c.episodeId == e.id && !c.deleted) n++;
		return n;
	}

	JSONObject book(Book b, Account a) throws JSONException {
		JSONObject o = new JSONObject();
		o.put("bookId", b.id);
		o.put("seasonId", b.seasons.get(0).id);
		o.put("name", b.name);
		o.put("bookName", b.name);
		o.put("painters", b.painters);
		o.put("writers", b.writers);
		o.put("subtitle", b.subtitle);
		o.put("synopsis", b.synopsis);
		o.put("hashTag", b.hashTag);
		o.put("genreId", b.genreId);
		o.put("genre", genreName(b.genreId));
		o.put("isNew", b.isNew);
		o.put("isSeason", b.seasons.size() > 1);
		o.put("isBanner", false);
		o.put("isSubscription", a != null && a.subscribed.containsKey(b.id));
		o.put("isAgeRestrict", b.isAgeRestrict);
		o.put("likedCount", Integer.toString(likedCount(b)));
		o.put("webToonType", b.webToonType);
		o.put("pageFlipType", b.pageFlipType);
		o.put("squareImageUrl", base + "/images/book/" + b.id + "/square.png");
		o.put("rectangleImageUrl", base + "/images/book/" + b.id + "/rectangle.png");
		o.put("wideImageUrl", base + "/images/book/" + b.id + "/wide.png");
		o.put("url", bookUrl(b));
		o.put("shareUrl", base + "/share" + bookUrl(b).replace(' ', '-'));
		return o;
	}

	/** The episode as this reader sees it: a charged episode the reader has unlocked is "PAID". */
	JSONObject episode(Episode e, Account a) throws JSONException {
		Book b = e.book();
		JSONObject o = new JSONObject();
		o.put("episodeId", e.id);
		o.put("number", e.number);
		o.put("episodeName", e.name);
		o.put("bookId", b.id);
		o.put("seasonId", e.season.id);
		o.put("bookName", b.name);
		o.put("writers", b.writers);
		o.put("painters", b.painters);
		o.put("chargeType", e.chargeType.equals("CHARGED") && !isLocked(e, a) ? "PAID" : e.chargeType);
		o.put("likedCount", Integer.toString(likedCount(e)));
		o.put("commentCount", Integer.toString(commentCount(e)));
		o.put("displayDate", shown(e.date));
		o.put("isView", a != null && a.viewed.contains(e.id));
		o.put("isLiked", a != null && a.liked.containsKey(e.id));
		o.put("isBookmark", false);
		o.put("isDisplay", true);
		o.put("isAgeRestrict", b.isAgeRestrict);
		o.put("squareImageUrl", base + "/images/episode/" + e.id + "/square.png");
		o.put("rectangleImageUrl", base + "/images/episode/" + e.id + "/rectangle.png");
		o.put("url", episodeUrl(e));
		return o;
	}

	// ---- lists ----

	/** page is the page index from 0; without rows (or rows below 1) the whole list comes back. */
	static <T> List<T> page(List<T> all, int page, int rows) {
		if (rows < 1) return all;
		int from = Math.max(0, page) * rows;
		return from >= all.size() ? new ArrayList<T>() : all.subList(from, Math.min(all.size(), from + rows));
	}

	/** NEWEST (latest start first), BESTSELLER (most read first) or TITLE (A to Z). */
	List<Book> sortedBooks(List<Book> in, String sort) {
		List<Book> out = new ArrayList<>(in);
		if ("BESTSELLER".equals(sort)) out.sort(Comparator.comparingInt((Book b) -> -b.views));
		else if ("TITLE".equals(sort)) out.sort(Comparator.comparing((Book b) -> b.name.toLowerCase(Locale.ROOT)));
		else out.sort(Comparator.comparingLong((Book b) -> -b.created));
		return out;
	}

	JSONArray books(List<Book> list, Account a) throws JSONException {
		JSONArray arr = new JSONArray();
		for (Book b : list) arr.put(book(b, a));
		return arr;
	}
}
