// Backend stand-in (stubs/server): accounts. SMS codes, register and login (the user with the MD5 of
// the password), profile, password and avatar changes, looking users up, feedback and app versions.
package backend;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.UUID;

final class Users {

	private static final Random RANDOM = new Random();

	static void actions(Map<String, Server.Action> a) {
		a.put("sendCode", Users::sendCode);
		a.put("register", Users::register);
		a.put("login", Users::login);
		a.put("modifyUser", Users::modifyUser);
		a.put("modifyPassword", Users::modifyPassword);
		a.put("modifyPhoto", Users::modifyPhoto);
		a.put("viewUser", Users::viewUser);
		a.put("searchUser", Users::searchUser);
		a.put("saveFeedback", Users::saveFeedback);
		a.put("findVersion", Users::findVersion);
	}

	static Object sendCode(Req r, Store s) {
		String phone = r.need("phone");
		if (r.is("type", "register") && s.account(phone) != null) {
			throw new Fail(1, "该手机号已注册");
		}
		s.smsCodes.put(phone, String.format("%06d", RANDOM.nextInt(1000000)));
		return "";
	}

	private static void checkCode(Store s, String phone, String code) {
		if (code.isEmpty() || !code.equals(s.smsCodes.get(phone))) {
			throw new Fail(1, "验证码错误");
		}
		s.smsCodes.remove(phone);
	}

	/** By phone with its SMS code, or by email. */
	static Object register(Req r, Store s) {
		String phone = r.s("phone");
		String email = r.s("email");
		String password = r.need("password");
		if (phone.isEmpty() && email.isEmpty()) {
			throw new Fail(2, "请输入手机号或邮箱");
		}
		if (s.account(phone.isEmpty() ? email : phone) != null) {
			throw new Fail(1, phone.isEmpty() ? "该邮箱已注册" : "该手机号已注册");
		}
		if (!phone.isEmpty()) {
			checkCode(s, phone, r.s("code"));
		}
		return session(s, s.newUser(phone, email, password));
	}

	/** account: phone, email or odierid. */
	static Object login(Req r, Store s) {
		Row u = s.account(r.first("account", "phone", "email"));
		if (u == null) {
			throw new Fail(106, "用户不存在");
		}
		if (!u.s("password").equalsIgnoreCase(r.need("password"))) {
			throw new Fail(1, "密码错误");
		}
		return session(s, u);
	}

	private static Reply session(Store s, Row u) {
		String token = UUID.randomUUID().toString().replace("-", "");
		if (!u.s("token").isEmpty()) {
			s.oldTokens.add(u.s("token"));
		}
		u.put("token", token);
		Row json = u.pick("id", "address", "age", "isChange", "sex", "type", "city", "county", "email", "height",
				"inviter", "name", "odierid", "password", "phone", "photo", "province", "signature", "weight");
		json.putAll(s.totals(u.s("id")));
		return Reply.ok(json).extra("loginToken", token);
	}

	/** A partial update: only the fields sent change. */
	static Object modifyUser(Req r, Store s) {
		Row u = s.user(r.need("id"));
		if (r.has("phone")) {
			String phone = r.need("phone");
			Row other = s.account(phone);
			if (other != null && other != u) {
				throw new Fail(1, "该手机号已被使用");
			}
			checkCode(s, phone, r.s("code"));
		}
		if (r.has("odierid")) {
			Row other = s.account(r.need("odierid"));
			if (u.is("isChange", "1")) {
				throw new Fail(1, "偶地号只能修改一次");
			}
			if (other != null && other != u) {
				throw new Fail(1, "该偶地号已被使用");
			}
			u.put("isChange", "1");
		}
		for (String key : new String[] { "phone", "odierid", "email", "name", "signature", "sex", "age", "height",
				"weight", "province", "city", "county", "address" }) {
			if (r.has(key)) {
				u.put(key, r.s(key));
			}
		}
		return "";
	}

	static Object modifyPassword(Req r, Store s) {
		Row u = s.user(r.need("id"));
		if (!u.s("password").equalsIgnoreCase(r.s("opwd"))) {
			throw new Fail(1, "原密码错误");
		}
		u.put("password", r.need("npwd").toLowerCase());
		return "";
	}

	/** The user's avatar when id is given, else just an uploaded picture (a store's licence). */
	static Object modifyPhoto(Req r, Store s) {
		Req.Upload file = r.file("file");
		if (file == null) {
			throw new Fail(2, "请选择图片");
		}
		Row u = r.has("id") ? s.user(r.need("id")) : null;
		String path = s.saveFile(file);
		if (u != null) {
			u.put("photo", path);
		}
		return Row.of("photo", path);
	}

	/** isFriend: 0 none, 1 asked, 2 friends. */
	static Object viewUser(Req r, Store s) {
		String uid = r.s("uid");
		Row v = s.user(r.need("vid"));
		Row friend = Friends.friend(s, uid, v.s("id"));
		boolean asked = Store.find(s.friendApplies, a -> a.is("uid", uid) && a.is("fuid", v.s("id")) && a.is("status", "0")) != null;
		Row json = v.pick("id", "photo", "name", "odierid", "sex", "signature").with("bak",
				friend == null ? "" : friend.s("bak")).with("isFriend", friend != null ? 2 : asked ? 1 : 0);
		Row totals = s.totals(v.s("id"));
		return json.with("totalMileage", totals.get("totalMileage")).with("totalSportTime", totals.get("totalSportTime"));
	}

	static Object searchUser(Req r, Store s) {
		String key = r.s("key");
		String uid = r.s("uid");
		List<Row> found = Store.where(Store.newestFirst(new ArrayList<Row>(s.users.values())),
				u -> !key.isEmpty() && !u.is("id", uid) && (u.s("odierid").contains(key) || u.s("name").contains(key)
						|| u.s("phone").contains(key) || u.s("email").contains(key)));
		List<Row> out = new ArrayList<Row>();
		for (Row u : found) {
			out.add(u.pick("id", "photo", "odierid", "name"));
		}
		return r.page(out);
	}

	static Object saveFeedback(Req r, Store s) {
		s.feedback.add(Row.of("id", s.id(), "uid", r.s("id"), "content", r.need("content"), "date", Store.now()));
		return "";
	}

	/** The latest published version of this type, or "" when none was published (Backend.release). */
	static Object findVersion(Req r, Store s) {
		String type = r.s("type").isEmpty() ? "1" : r.s("type");
		List<Row> list = Store.where(s.versions, v -> v.is("type", type));
		return list.isEmpty() ? "" : list.get(list.size() - 1).pick("id", "number", "path", "type", "size", "depict", "date");
	}
}
