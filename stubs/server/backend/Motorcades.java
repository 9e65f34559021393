// Backend stand-in (stubs/server): teams (motorcades; the v5 bike stores reuse them). Creating, joining
// by name and password or by id (with approval when the team asks for it), the lists in both their
// shapes, the team profile, members and applicants, invitations, notices, and the group ride's
// positions.
package backend;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

final class Motorcades {

	/** Member types: owner, admin, member, applying. */
	static final String OWNER = "0", ADMIN = "1", MEMBER = "99", APPLYING = "100";

	static void actions(Map<String, Server.Action> a) {
		a.put("saveMotorcade", Motorcades::saveMotorcade);
		a.put("addMUser", Motorcades::addMUser);
		a.put("findMotorcade", Motorcades::findMotorcade);
		a.put("myMotorcade", Motorcades::myMotorcade);
		a.put("cityMotorcade", Motorcades::cityMotorcade);
		a.put("findAdminMotorcade", Motorcades::findAdminMotorcade);
		a.put("findGroupList", Motorcades::findGroupList);
		a.put("viewMotorcade", Motorcades::viewMotorcade);
		a.put("modifyMotorcade", Motorcades::modifyMotorcade);
		a.put("deleteMotorcade", Motorcades::deleteMotorcade);
		a.put("quitMUser", Motorcades::quitMUser);
		a.put("findMUser", (r, s) -> members(r, s, false));
		a.put("findMAUser", (r, s) -> members(r, s, true));
		a.put("checkAllMUser", Motorcades::checkAllMUser);
		a.put("reqMotoFriend", Motorcades::reqMotoFriend);
		a.put("reqMUser", Motorcades::reqMUser);
		a.put("lbsMUser", Motorcades::lbsMUser);
		a.put("unlbsMUser", Motorcades::unlbsMUser);
		a.put("findMNotice", Motorcades::findMNotice);
		a.put("addMNotice", Motorcades::addMNotice);
		a.put("modifyMNotice", Motorcades::modifyMNotice);
		a.put("deleteMNotice", Motorcades::deleteMNotice);
	}

	static Row motorcade(Store s, String mid) {
		Row m = Store.find(s.motorcades, x -> x.is("id", mid));
		if (m == null) {
			throw new Fail(1, "车队不存在");
		}
		return m;
	}

	static Row member(Store s, String mid, String uid) {
		return Store.find(s.members, x -> x.is("mid", mid) && x.is("uid", uid));
	}

	/** uid's member type in mid, "" when none. */
	static String role(Store s, String mid, String uid) {
		Row m = member(s, mid, uid);
		return m == null ? "" : m.s("type");
	}

	private static boolean admin(Store s, String mid, String uid) {
		String role = role(s, mid, uid);
		return role.equals(OWNER) || role.equals(ADMIN);
	}

	private static Row admin(Req r, Store s, String mid) {
		Row m = motorcade(s, mid);
		if (!admin(s, mid, r.s("uid"))) {
			throw new Fail(1, "只有队长和管理员可以操作");
		}
		return m;
	}

	/**
	 * Creates a team owned by uid (v2: desc, password, isjoin; v3: citycode, phone, qq, address); 2001 for a taken name.
	 * A team from the v3 form (with a city) waits for the platform's review (status "0", Backend.approveTeam).
	 */
	static Object saveMotorcade(Req r, Store s) {
		String uid = s.user(r.need("uid")).s("id");
		String name = r.need("name");
		if (Store.find(s.motorcades, x -> x.is("name", name)) != null) {
			throw new Fail(2001, "车队名称已存在");
		}
		String id = s.id();
		s.motorcades.add(Row.of("id", id, "name", name, "descp", r.first("desc", "descp"), "password", r.s("password"),
				"isjoin", r.s("isjoin").isEmpty() ? "0" : r.s("isjoin"), "citycode", r.s("citycode"), "phone",
				r.s("phone"), "qq", r.s("qq"), "address", r.s("address"), "uid", uid, "createdate", Store.now(), "icon",
				"", "rid", "", "status", r.has("citycode") ? "0" : "1", "token", "motorcade" + id, "enterprise", "", "lat", r.s("lat"), "longs",
				r.first("longs", "lon")));
		s.members.add(Row.of("id", s.id(), "mid", id, "uid", uid, "type", OWNER, "lat", "", "lon", ""));
		return Row.of("id", id);
	}

	/** Joins by mid, or by name and password (v2); isjoin "1" makes it an application, "2" refuses. */
	static Object addMUser(Req r, Store s) {
		String uid = s.user(r.need("uid")).s("id");
		Row m;
		if (r.has("mid")) {
			m = motorcade(s, r.need("mid"));
		} else {
			String name = r.need("name");
			m = Store.find(s.motorcades, x -> x.is("name", name));
			if (m == null) {
				throw new Fail(1, "车队不存在");
			}
			if (!m.is("password", r.s("password"))) {
				throw new Fail(1, "车队密码错误");
			}
		}
		if (!role(s, m.s("id"), uid).isEmpty()) {
			throw new Fail(1, role(s, m.s("id"), uid).equals(APPLYING) ? "您已申请加入该车队" : "您已是该车队成员");
		}
		if (m.is("isjoin", "2")) {
			throw new Fail(1, "该车队不允许加入");
		}
		s.members.add(Row.of("id", s.id(), "mid", m.s("id"), "uid", uid, "type",
				m.is("isjoin", "1") ? APPLYING : MEMBER, "lat", "", "lon", ""));
		return "";
	}

	private static List<Row> mine(Store s, String uid, boolean withApplications) {
		List<Row> out = new ArrayList<Row>();
		for (Row x : Store.where(s.members, x -> x.is("uid", uid) && (withApplications || !x.is("type", APPLYING)))) {
			Row m = Store.find(s.motorcades, y -> y.is("id", x.s("mid")));
			if (m != null) {
				out.add(m);
			}
		}
		return out;
	}

	/** My teams (v2): mname, desc, isjoin, type (my role), rid, mid. */
	static Object findMotorcade(Req r, Store s) {
		String uid = r.need("uid");
		List<Row> out = new ArrayList<Row>();
		for (Row m : mine(s, uid, false)) {
			out.add(Row.of("mid", m.s("id"), "mname", m.s("name"), "desc", m.s("descp"), "isjoin", m.s("isjoin"),
					"type", role(s, m.s("id"), uid), "rid", m.s("rid")));
		}
		return out;
	}

	private static Reply list(Store s, List<Row> teams, String uid) {
		List<Row> items = new ArrayList<Row>();
		for (Row m : teams) {
			items.add(Row.of("id", m.s("id"), "name", m.s("name"), "count", confirmed(s, m.s("id")).size(),
					"enterprise", m.s("enterprise"), "cic", m.s("icon"), "longs", m.s("longs"), "lat", m.s("lat"),
					"describes", m.s("descp"), "type", role(s, m.s("id"), uid), "status", m.s("status"), "address",
					m.s("address"), "phone", m.s("phone"), "citycode", m.s("citycode")));
		}
		Reply reply = Reply.ok(items);
		reply.top.with("success", items.isEmpty() ? -42 : 1).with("motorcades", items);
		return reply;
	}

	/** My teams and applications (v3/v5) in the {success, motorcades} shape. */
	static Object myMotorcade(Req r, Store s) {
		String uid = r.need("uid");
		return list(s, mine(s, uid, true), uid);
	}

	/** The reviewed teams of a city (citycode prefix, e.g. "4403") whose name holds searchKey, in the {success, motorcades} shape. */
	static Object cityMotorcade(Req r, Store s) {
		String city = r.s("citycode");
		String key = r.s("searchKey");
		return list(s, r.page(Store.where(s.motorcades, m -> m.is("status", "1")
				&& m.s("citycode").startsWith(city) && m.s("name").contains(key))), r.s("uid"));
	}

	/** Teams the user runs. */
	static Object findAdminMotorcade(Req r, Store s) {
		String uid = r.need("uid");
		List<Row> out = new ArrayList<Row>();
		for (Row m : mine(s, uid, false)) {
			if (admin(s, m.s("id"), uid)) {
				out.add(m.pick("id", "name"));
			}
		}
		return out;
	}

	/** My teams as chat groups. */
	static Object findGroupList(Req r, Store s) {
		List<Row> out = new ArrayList<Row>();
		for (Row m : mine(s, r.need("uid"), false)) {
			out.add(m.pick("id", "name", "icon"));
		}
		return out;
	}

	private static List<Row> confirmed(Store s, String mid) {
		return Store.where(s.members, x -> x.is("mid", mid) && !x.is("type", APPLYING));
	}

	private static List<Row> people(Store s, List<Row> members) {
		List<Row> out = new ArrayList<Row>();
		for (Row x : members) {
			Row u = s.brief(x.s("uid"));
			Row full = s.users.get(x.s("uid"));
			out.add(u.with("signature", full == null ? "" : full.s("signature")).with("sex", full == null ? "" : full.s("sex"))
					.with("type", x.s("type")).with("status", "1"));
		}
		return out;
	}

	/** The team profile as uid sees it, as an array of one. */
	static Object viewMotorcade(Req r, Store s) {
		Row m = motorcade(s, r.need("mid"));
		String mid = m.s("id");
		List<Row> members = confirmed(s, mid);
		List<Row> applying = Store.where(s.members, x -> x.is("mid", mid) && x.is("type", APPLYING));
		double mileage = 0;
		for (Row x : members) {
			mileage += s.totals(x.s("uid")).d("totalMileage");
		}
		List<Row> notices = Store.where(s.notices, n -> n.is("mid", mid));
		Row view = m.pick("name", "icon", "status", "token", "citycode", "address", "descp", "isjoin", "rid")
				.with("id", mid).with("type", role(s, mid, r.s("uid"))).with("musercount", members.size())
				.with("mausercount", applying.size()).with("mnotice", notices.isEmpty() ? "" : notices.get(notices.size() - 1).s("title"))
				.with("totalmile", mileage).with("eventcount", Store.where(s.events, e -> e.is("mid", mid)).size())
				.with("muser", people(s, members)).with("mauser", people(s, applying));
		List<Row> out = new ArrayList<Row>();
		out.add(view);
		return out;
	}

	/** One of: icon (file), isjoin, desc. */
	static Object modifyMotorcade(Req r, Store s) {
		Row m = admin(r, s, r.need("id"));
		if (r.file("file") != null) {
			m.put("icon", s.saveFile(r.file("file")));
		}
		if (r.has("isjoin")) {
			m.put("isjoin", r.s("isjoin"));
		}
		if (r.has("desc")) {
			m.put("descp", r.s("desc"));
		}
		return "";
	}

	static Object deleteMotorcade(Req r, Store s) {
		Row m = motorcade(s, r.need("id"));
		if (!role(s, m.s("id"), r.s("uid")).equals(OWNER)) {
			throw new Fail(1, "只有队长可以解散车队");
		}
		s.motorcades.remove(m);
		s.members.removeIf(x -> x.is("mid", m.s("id")));
		s.notices.removeIf(x -> x.is("mid", m.s("id")));
		return "";
	}

	/** Leaves the team, or withdraws an application. */
	static Object quitMUser(Req r, Store s) {
		Row x = member(s, motorcade(s, r.need("mid")).s("id"), r.s("uid"));
		if (x == null) {
			throw new Fail(1, "您不是该车队成员");
		}
		if (x.is("type", OWNER)) {
			throw new Fail(1, "队长不能退出车队");
		}
		s.members.remove(x);
		return "";
	}

	/** Members (owner, admins, members), or the applicants. */
	static Object members(Req r, Store s, boolean applicants) {
		String mid = motorcade(s, r.need("mid")).s("id");
		return r.page(people(s, applicants ? Store.where(s.members, x -> x.is("mid", mid) && x.is("type", APPLYING))
				: confirmed(s, mid)));
	}

	/** Accepts every applicant. */
	static Object checkAllMUser(Req r, Store s) {
		Row m = admin(r, s, r.need("mid"));
		for (Row x : Store.where(s.members, x -> x.is("mid", m.s("id")) && x.is("type", APPLYING))) {
			x.put("type", MEMBER);
			Friends.notify(s, x.s("uid"), "您加入车队" + m.s("name") + "的申请已通过");
		}
		return "";
	}

	/** My friends, utype being their member type in the team ("" = not in it). */
	static Object reqMotoFriend(Req r, Store s) {
		String mid = motorcade(s, r.need("mid")).s("id");
		List<Row> out = new ArrayList<Row>();
		for (Row f : Friends.friendsOf(s, r.need("uid"))) {
			out.add(f.with("utype", role(s, mid, f.s("fuid"))));
		}
		return out;
	}

	static Object reqMUser(Req r, Store s) {
		return Friends.invite(r, s, "加入车队" + motorcade(s, r.need("mid")).s("name"));
	}

	/** Group ride: stores my position and answers the riders of the team (type "0" the captain). */
	static Object lbsMUser(Req r, Store s) {
		String mid = motorcade(s, r.need("mid")).s("id");
		Row me = member(s, mid, r.need("uid"));
		if (me == null || me.is("type", APPLYING)) {
			throw new Fail(1, "您不是该车队成员");
		}
		me.with("lat", r.need("lat")).with("lon", r.need("lon"));
		List<Row> out = new ArrayList<Row>();
		for (Row x : Store.where(s.members, x -> x.is("mid", mid) && !x.s("lat").isEmpty())) {
			Row u = s.users.get(x.s("uid"));
			out.add(Row.of("uid", x.s("uid"), "lat", x.s("lat"), "lon", x.s("lon"), "photo", u == null ? "" : u.s("photo"),
					"username", u == null ? "" : Friends.name(u), "type", x.s("type")));
		}
		return out;
	}

	/** Group ride over: my position leaves the map. */
	static Object unlbsMUser(Req r, Store s) {
		Row me = member(s, motorcade(s, r.need("mid")).s("id"), r.need("uid"));
		if (me != null) {
			me.with("lat", "").with("lon", "");
		}
		return "";
	}

	/** Notices, newest first; createdate in ms. */
	static Object findMNotice(Req r, Store s) {
		String mid = motorcade(s, r.need("mid")).s("id");
		List<Row> out = new ArrayList<Row>();
		for (Row n : Store.newestFirst(Store.where(s.notices, n -> n.is("mid", mid)))) {
			Row u = s.brief(n.s("uid"));
			out.add(n.pick("id", "uid", "mid", "title", "descp").with("name", u.s("name")).with("odierid", u.s("odierid"))
					.with("createdate", n.get("createdate")));
		}
		return r.page(out);
	}

	static Object addMNotice(Req r, Store s) {
		Row m = admin(r, s, r.need("mid"));
		s.notices.add(Row.of("id", s.id(), "mid", m.s("id"), "uid", r.s("uid"), "title", r.need("title"), "descp",
				r.s("descp"), "createdate", System.currentTimeMillis()));
		return "";
	}

	private static Row notice(Req r, Store s) {
		admin(r, s, r.need("mid"));
		String id = r.need("id");
		Row n = Store.find(s.notices, x -> x.is("id", id));
		if (n == null) {
			throw new Fail(1, "公告不存在");
		}
		return n;
	}

	static Object modifyMNotice(Req r, Store s) {
		Row n = notice(r, s);
		for (String key : new String[] { "title", "descp" }) {
			if (r.has(key)) {
				n.put(key, r.s(key));
			}
		}
		return "";
	}

	static Object deleteMNotice(Req r, Store s) {
		s.notices.remove(notice(r, s));
		return "";
	}
}
