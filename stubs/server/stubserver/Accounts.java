// Stand-in for the app's API server: accounts. Sign-up, sign-in with the device limit, devices,
// profile and profile images, settings (push, golden-key auto-use), invites and golden keys,
// payments, counsel messages and the reader's notifications.
package stubserver;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import stubserver.StubServer.ApiError;
import stubserver.StubServer.Req;
import stubserver.Store.Account;
import stubserver.Store.Device;

final class Accounts {
	private Accounts() {}

	static void routes(StubServer s) {
		Store st = s.store;
		s.on("GET", "/api/signin", r -> signIn(st, r));
		s.on("POST", "/api/account/signup", r -> signUp(st, r));
		s.on("GET", "/api/account/forgotpassword", r -> {
			if (st.accountByEmail(r.need("email")) == null) throw new ApiError("E002", "There is no account with this email.");
			// Nothing is mailed here; the answer only says a link was sent.
			return new JSONObject().put("message", "We sent a link to reset your password to " + r.need("email") + ".");
		});
		s.on("GET", "/api/account/email/check", r -> new JSONObject().put("isUse", st.accountByEmail(r.need("email")) == null));
		s.on("GET", "/api/account/nickname/check", r -> new JSONObject().put("isUse", st.accountByName(r.need("name")) == null));
		s.on("POST", "/api/account/nickname/update", r -> {
			Account a = r.account();
			Account other = st.accountByName(r.need("name"));
			if (other != null && other != a) throw new ApiError("E005", "This nickname is already in use.");
			a.name = r.need("name");
			return new JSONObject().put("name", a.name);
		});
		s.on("POST", "/api/account/changepassword", r -> {
			Account a = r.account();
			if (!a.password.equals(r.s("oldPassword"))) throw new ApiError("E006", "The current password is incorrect.");
			a.password = r.need("newPassword");
			return new JSONObject();
		});
		s.on("GET", "/api/account/profile", r -> new JSONObject().put("rows", profile(st, r.account())));
		s.on("GET", "/api/account/device", r -> new JSONObject().put("rows", devices(deviceOwner(st, r))));
		s.on("POST", "/api/account/device/delete", r -> {
			Account a = deviceOwner(st, r);
			long id = r.l("deviceId");
			if (!a.devices.removeIf(d -> d.id == id)) throw new ApiError("E010", "There is no such device.");
			return new JSONObject().put("rows", devices(a));
		});
		s.on("POST", "/api/account/signout", r -> {
			String number = r.s("deviceNumber");
			if (st.pending.remove(number) == null) r.account().devices.removeIf(d -> d.number.equals(number));
			return new JSONObject();
		});
		s.on("GET", "/api/account/push/setting", r -> new JSONObject().put("rows", new JSONObject(r.account().push)));
		s.on("POST", "/api/account/push/setting/*", r -> {
			Account a = r.account();
			String type = r.seg[r.seg.length - 1];
			if (!a.push.containsKey(type)) throw new ApiError("E001", "There is no such notification type.");
			a.push.put(type, r.b("isUse"));
			return new JSONObject().put("rows", new JSONObject(a.push));
		});
		s.on("GET", "/api/account/autoRedeem", r -> new JSONObject().put("isAutoRedeem", Boolean.TRUE.equals(r.account().autoUse)));
		s.on("POST", "/api/account/changeGoldenKey", r -> {
			r.account().autoUse = r.b("isUse");
			return new JSONObject().put("isAutoRedeem", r.account().autoUse);
		});
		s.on("GET", "/api/account/invite/copyUrl", r -> new JSONObject().put("inviteUrl", st.base + "/invite/" + r.account().inviteCode));
		s.on("GET", "/api/account/invite/list", r -> invites(st, r.account()));
		s.on("GET", "/api/account/payment/list", r -> payments(st, r));
		s.on("POST", "/api/account/counsel/add", r -> {
			r.account().counsel.add(r.need("counselContents"));
			return new JSONObject();
		});
		s.on("GET", "/api/account/notice/list", r -> notices(st, r.account()));
		s.on("POST", "/api/account/image/change", r -> {
			r.account().profileImage = r.need("profileImageUrl");
			return new JSONObject().put("profileImageUrl", st.img(r.account().profileImage));
		});
		s.on("POST", "/api/account/image/update", r -> {
			Account a = r.account();
			Object[] part = StubServer.filePart(r, "profileImage");
			if (part == null) throw new ApiError("E001", "Missing profileImage.");
			String name = ((String) part[1]).toLowerCase();
			String path = "/images/upload/" + a.id + "-" + st.next() + (name.endsWith(".jpg") || name.endsWith(".jpeg") ? ".jpg" : ".png");
			st.uploads.put(path, (byte[]) part[0]);
			a.profileImage = path;
			return new JSONObject().put("profileImageUrl", st.img(path));
		});
		s.on("POST", "/api/account/image/delete", r -> {
			r.account().profileImage = "";
			return new JSONObject();
		});
	}

	static Device device(Account a, String number) {
		for (Device d : a.devices) if (d.number.equals(number)) return d;
		return null;
	}

	private static JSONObject signIn(Store st, Req r) throws JSONException {
		Account a = st.accountByEmail(r.need("email"));
		if (a == null) throw new ApiError("E002", "There is no account with this email.");
		if (!a.joinChannel.equals(r.need("joinChannel")))
			throw new ApiError("E003", a.joinChannel.equals("FACEBOOK") ? "This account signs in with Facebook." : "This account signs in with email and password.");
		if (a.joinChannel.equals("EMAIL") && !a.password.equals(r.s("password"))) throw new ApiError("E003", "The password is incorrect.");
		String number = r.need("deviceNumber");
		Device d = device(a, number);
		if (d == null && a.devices.size() >= st.deviceLimit) {
			// kept so that the device list, delete and sign-out can act for this device before it signs in
			st.pending.put(number, a.id);
			return new JSONObject().put("isDeviceLimit", true).put("device", devices(a));
		}
		st.pending.remove(number);
		if (d == null) {
			d = new Device();
			d.id = st.next();
			d.number = number;
			d.date = System.currentTimeMillis();
			a.devices.add(d);
		}
		d.name = r.s("deviceName");
		d.token = r.s("devicetoken");
		boolean first = !a.signedInBefore;
		a.signedInBefore = true;
		return new JSONObject().put("isDeviceLimit", false).put("rows", profile(st, a).put("isFirstLogin", first));
	}

	private static JSONObject signUp(Store st, Req r) throws JSONException {
		String email = r.need("email");
		String name = r.need("name");
		String channel = r.need("joinChannel");
		if (st.accountByEmail(email) != null) throw new ApiError("E004", "This email is already in use.");
		if (st.accountByName(name) != null) throw new ApiError("E005", "This nickname is already in use.");
		if (channel.equals("EMAIL") && (r.s("password") == null || r.s("password").isEmpty()))
			throw new ApiError("E001", "Missing password.");
		Account a = new Account();
		a.id = 1;
		for (Account other : st.accounts) a.id = Math.max(a.id, other.id + 1);
		a.email = email;
		a.password = r.s("password") == null ? "" : r.s("password");
		a.name = name;
		a.birthDay = r.s("birthDay") == null ? "" : r.s("birthDay");
		a.gender = r.s("gender") == null ? "" : r.s("gender");
		a.joinChannel = channel;
		a.facebookUserId = r.s("facebookUserId") == null ? "" : r.s("facebookUserId");
		// a Facebook picture is kept as this server's own placeholder, so every image stays local
		a.profileImage = r.s("profileImagePath") == null || r.s("profileImagePath").isEmpty() ? ""
				: "/images/profile/facebook-" + (a.facebookUserId.isEmpty() ? a.id : a.facebookUserId) + ".png";
		a.inviteCode = "INV" + a.id + "X" + st.next();
		for (String type : Store.PUSH_TYPES) a.push.put(type, true);
		// sign-up signs the device in: the app keeps the answer's account
		Device d = new Device();
		d.id = st.next();
		d.number = r.need("deviceNumber");
		d.date = System.currentTimeMillis();
		a.devices.add(d);
		a.signedInBefore = true;
		st.accounts.add(a);
		return new JSONObject().put("rows", profile(st, a).put("isFirstLogin", true));
	}

	private static JSONObject profile(Store st, Account a) throws JSONException {
		return new JSONObject().put("customerId", a.id).put("email", a.email).put("nickName", a.name).put("name", a.name)
				.put("birthDate", a.birthDay).put("gender", a.gender).put("joinChannel", a.joinChannel)
				.put("profileImagePath", st.img(a.profileImage)).put("isAutoRedeem", Boolean.TRUE.equals(a.autoUse));
	}

	/** The reader, or for a device held back by the device limit, the account it tried to sign in to. */
	private static Account deviceOwner(Store st, Req r) {
		if (r.acct == null && st.pending.containsKey(r.s("deviceNumber"))) return st.account(st.pending.get(r.s("deviceNumber")));
		return r.account();
	}

	private static JSONArray devices(Account a) throws JSONException {
		JSONArray arr = new JSONArray();
		for (Device d : a.devices) {
			arr.put(new JSONObject().put("deviceId", Long.toString(d.id)).put("deviceName", d.name == null ? "" : d.name)
					.put("deviceCode", "ANDROID").put("deviceNumber", d.number).put("dateCreated", Store.shown(d.date)));
		}
		return arr;
	}

	private static JSONObject invites(Store st, Account a) throws JSONException {
		JSONArray rows = new JSONArray();
		for (Store.Grant g : a.grants) {
			rows.put(new JSONObject().put("id", g.id)
					.put("friendName", g.friend == null ? "" : g.friend.email)
					.put("friendNickName", g.friend == null ? "" : g.friend.name)
					.put("friendProfileImageUrl", g.friend == null ? "" : st.img(g.friend.profileImage))
					.put("payDate", Store.shown(g.payDate)).put("expiredDate", Store.shown(g.expires))
					.put("remainPoint", g.remain).put("issueType", g.issueType));
		}
		return new JSONObject().put("rows", rows).put("remainPoint", st.keys(a));
	}

	private static JSONObject payments(Store st, Req r) throws JSONException {
		Account a = r.account();
		List<Long> paid = new ArrayList<>();
		for (Long id : a.unlocked.keySet()) if (a.unlocked.get(id).via.equals("PAYMENT")) paid.add(id);
		paid.sort((x, y) -> Long.compare(a.unlocked.get(y).date, a.unlocked.get(x).date));
		JSONArray rows = new JSONArray();
		for (Long id : Store.page(paid, r.page(), r.rows())) {
			Store.Unlock u = a.unlocked.get(id);
			Store.Episode e = st.episodeById.get(id);
			rows.put(new JSONObject().put("orderId", u.orderId).put("orderName", e.book().name + " - " + e.number + ". " + e.name)
					.put("orderDate", Store.shown(u.date)).put("price", st.episodePrice).put("paymentType", "CARD")
					.put("paymentName", "Credit card").put("episodeId", e.id));
		}
		return new JSONObject().put("rows", rows);
	}

	private static JSONObject notices(Store st, Account a) throws JSONException {
		List<Store.Notice> all = new ArrayList<>(st.notices);
		all.addAll(a.notices);
		all.sort((x, y) -> Long.compare(y.date, x.date));
		JSONArray rows = new JSONArray();
		for (Store.Notice n : all) {
			rows.put(new JSONObject().put("noticeId", n.id).put("type", n.type).put("contents", n.contents).put("url", n.url)
					.put("dateCreated", Store.shown(n.date)).put("isAgeRestrict", n.ageRestrict));
		}
		return new JSONObject().put("rows", rows);
	}
}
