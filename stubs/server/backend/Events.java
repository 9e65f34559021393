// Backend stand-in (stubs/server): activities (events, eid) of a rider or a team. Creating and editing,
// details as the requester sees them, signing up (with approval when isaudi is "1"), quitting,
// signing in and out, the participant lists, invitations and the comments ("leaves").
package backend;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Random;

/**
 * Each handler takes the request and the store and answers with a row, a list or "", or throws
 * Fail; actions is what makes them reachable by name.
 */
final class Events {

	/**
	 * Used only to draw the six-digit sharecode of a new activity.
	 */
	private static final Random RANDOM = new Random();
	/**
	 * Keys that fill copies from the request as strings unchanged; startdate and enddate are left
	 * out because fill converts them to ms.
	 */
	private static final String[] FIELDS = { "name", "descp", "rid", "distance", "paddress", "plat", "plon", "money",
			"linkman", "linkphone", "equip", "notice", "disclaimer", "usercount", "isaudi", "issign", "isteamjoin" };
	/** Participant states. */
	private static final String PENDING = "1", JOINED = "2";

	/**
	 * The three participant-list actions share users() and differ only in the state filter: null
	 * for everyone, JOINED, or PENDING.
	 */
	static void actions(Map<String, Server.Action> a) {
		a.put("saveMEvent", Events::saveMEvent);
		a.put("modifyMEvent", Events::modifyMEvent);
		a.put("findMEvent", Events::findMEvent);
		a.put("findPageByMidMEvent", Events::findPageByMidMEvent);
		a.put("addEUser", Events::addEUser);
		a.put("quitEUser", Events::quitEUser);
		a.put("signESUser", Events::signESUser);
		a.put("findAllByPageEUser", (r, s) -> users(r, s, null));
		a.put("findByPageEUser", (r, s) -> users(r, s, JOINED));
		a.put("findByPageEAUser", (r, s) -> users(r, s, PENDING));
		a.put("reqMeventFriend", Events::reqMeventFriend);
		a.put("reqERUser", Events::reqERUser);
		a.put("findByPageELeave", Events::findByPageELeave);
		a.put("addELeave", Events::addELeave);
	}

	/**
	 * Throws Fail code 1 for an unknown id, so callers never get null.
	 */
	static Row event(Store s, String id) {
		Row e = Store.find(s.events, x -> x.is("id", id));
		if (e == null) {
			throw new Fail(1, "活动不存在");
		}
		return e;
	}

	/**
	 * addEUser refuses a second sign-up for the same pair, so at most one row matches.
	 */
	private static Row participant(Store s, String eid, String uid) {
		return Store.find(s.eventUsers, x -> x.is("eid", eid) && x.is("uid", uid));
	}

	/** Fields sent in the request; the dates come as "yyyy-MM-dd HH:mm:ss" and are kept in ms. */
	private static void fill(Req r, Row e) {
		for (String key : FIELDS) {
			if (r.has(key)) {
				e.put(key, r.s(key));
			}
		}
		for (String key : new String[] { "startdate", "enddate" }) {
			if (r.has(key)) {
				e.put(key, Store.ms(r.s(key)));
			}
		}
		// A blank usercount becomes "0", which addEUser reads as no limit.
		if (e.s("usercount").isEmpty()) {
			e.put("usercount", "0");
		}
		// The request's citycode is kept as cityCode, the key json picks.
		if (r.has("citycode")) {
			e.put("cityCode", r.s("citycode"));
		}
	}

	/** A personal activity, or a team's (mid) when the creator runs the team; the creator takes part. */
	static Object saveMEvent(Req r, Store s) {
		String uid = s.user(r.need("uid")).s("id");
		String mid = r.s("mid");
		// For a team activity the team is looked up first, then only its owner or an admin may
		// publish.
		if (!mid.isEmpty()) {
			Motorcades.motorcade(s, mid);
			String role = Motorcades.role(s, mid, uid);
			if (!role.equals(Motorcades.OWNER) && !role.equals(Motorcades.ADMIN)) {
				throw new Fail(1, "只有队长和管理员可以发布车队活动");
			}
		}
		// The name must be sent; fill stores it through FIELDS.
		r.need("name");
		String id = s.id();
		// Defaults come before fill, so sent fields override them; the sharecode is zero-padded,
		// so a draw of 4217 becomes "004217".
		Row e = Row.of("id", id, "uid", uid, "type", mid.isEmpty() ? "0" : "1", "mid", mid, "usercount", "0",
				"isaudi", "0", "issign", "0", "isteamjoin", "0", "signdate", "", "createdate", Store.now(), "sharecode",
				String.format("%06d", RANDOM.nextInt(1000000)), "sharepath", "http://api.example:800/share/event.html?code=");
		fill(r, e);
		s.events.add(e);
		// The creator joins at once, so eusercount starts at 1.
		s.eventUsers.add(Row.of("id", s.id(), "eid", id, "uid", uid, "phone", "", "state", JOINED, "checksign", "0"));
		return Row.of("id", id);
	}

	/** A partial update by the creator; sign "221" opens signing in, "" closes it. */
	static Object modifyMEvent(Req r, Store s) {
		Row e = event(s, r.need("id"));
		if (!e.is("uid", r.s("uid"))) {
			throw new Fail(1, "只有发起人可以修改活动");
		}
		fill(r, e);
		if (r.has("sign")) {
			// signdate holds the opening time in ms; signESUser only checks that it is non-empty.
			e.put("signdate", r.s("sign").isEmpty() ? "" : String.valueOf(System.currentTimeMillis()));
		}
		return "";
	}

	/** The activity as uid sees it: isjoin 0/1 pending/2 joined, checksign 0/1 signed in/2 signed out. */
	static Row json(Store s, Row e, String uid) {
		String eid = e.s("id");
		Row owner = s.brief(e.s("uid"));
		Row team = Store.find(s.motorcades, m -> m.is("id", e.s("mid")));
		Row me = participant(s, eid, uid);
		long now = System.currentTimeMillis();
		Row json = e.pick("id", "name", "uid", "type", "mid", "rid", "startdate", "enddate", "cityCode", "paddress", "plat",
				"plon", "linkman", "linkphone", "distance", "money", "descp", "equip", "notice", "disclaimer", "usercount",
				"isaudi", "issign", "signdate", "isteamjoin", "sharepath", "sharecode", "createdate");
		return json.with("uname", owner.s("name")).with("uodierid", owner.s("odierid"))
				.with("mname", team == null ? "" : team.s("name"))
				.with("isstart", now >= e.l("startdate") ? "1" : "0").with("isend", now > e.l("enddate") ? "1" : "0")
				.with("eusercount", count(s, eid, JOINED)).with("eausercount", count(s, eid, PENDING))
				.with("leavecount", Store.where(s.leaves, l -> l.is("eid", eid)).size())
				.with("isjoin", me == null ? "0" : me.s("state")).with("checksign", me == null ? "0" : me.s("checksign"))
				.with("issigntype", e.is("uid", uid) ? "1" : "0");
	}

	private static int count(Store s, String eid, String state) {
		return Store.where(s.eventUsers, x -> x.is("eid", eid) && x.is("state", state)).size();
	}

	static Object findMEvent(Req r, Store s) {
		return json(s, event(s, r.need("id")), r.s("uid"));
	}

	/** A team's activities, newest first. */
	static Object findPageByMidMEvent(Req r, Store s) {
		String mid = r.need("mid");
		List<Row> out = new ArrayList<Row>();
		// The page is cut before json runs, so only the rows on the page are built.
		for (Row e : r.page(Store.newestFirst(Store.where(s.events, e -> e.is("mid", mid))))) {
			out.add(json(s, e, r.s("uid")));
		}
		return out;
	}

	static Object addEUser(Req r, Store s) {
		String uid = s.user(r.need("uid")).s("id");
		Row e = event(s, r.need("eid"));
		if (participant(s, e.s("id"), uid) != null) {
			throw new Fail(1, "您已报名该活动");
		}
		if (System.currentTimeMillis() > e.l("enddate")) {
			throw new Fail(1, "活动已结束");
		}
		// Pending and joined sign-ups both count: with usercount "10", 7 joined plus 3 pending is
		// already full.
		int limit = (int) e.d("usercount");
		if (limit > 0 && count(s, e.s("id"), JOINED) + count(s, e.s("id"), PENDING) >= limit) {
			throw new Fail(1, "报名人数已满");
		}
		// With isaudi "1" the sign-up waits as PENDING for approval; otherwise it joins directly.
		s.eventUsers.add(Row.of("id", s.id(), "eid", e.s("id"), "uid", uid, "phone", r.s("phone"), "state",
				e.is("isaudi", "1") ? PENDING : JOINED, "checksign", "0"));
		return "";
	}

	static Object quitEUser(Req r, Store s) {
		Row e = event(s, r.need("eid"));
		Row me = participant(s, e.s("id"), r.need("uid"));
		if (me == null) {
			throw new Fail(1, "您还没有报名该活动");
		}
		// The creator joined in saveMEvent and cannot leave.
		if (e.is("uid", me.s("uid"))) {
			throw new Fail(1, "发起人不能退出活动");
		}
		s.eventUsers.remove(me);
		return "";
	}

	/** type i signs in, o signs out; only joined participants, once signing in is open. */
	static Object signESUser(Req r, Store s) {
		Row e = event(s, r.need("eid"));
		Row me = participant(s, e.s("id"), r.need("uid"));
		// A pending sign-up cannot sign in yet.
		if (me == null || !me.is("state", JOINED)) {
			throw new Fail(1, "您还没有报名该活动");
		}
		if (e.s("signdate").isEmpty()) {
			throw new Fail(1, "签到未开启");
		}
		// Any type other than "o" signs in, even a missing one; signing in after signing out sets
		// checksign back to "1".
		if (r.is("type", "o")) {
			if (!me.is("checksign", "1")) {
				throw new Fail(1, "请先签到");
			}
			me.put("checksign", "2");
		} else {
			me.put("checksign", "1");
		}
		return "";
	}

	/** Participants; type "100" not confirmed yet, "11" the creator, "99" confirmed. */
	static Object users(Req r, Store s, String state) {
		Row e = event(s, r.need("eid"));
		List<Row> out = new ArrayList<Row>();
		for (Row x : Store.where(s.eventUsers, x -> x.is("eid", e.s("id")) && (state == null || x.is("state", state)))) {
			// PENDING is checked before the creator test, so "100" comes before "11", and everyone
			// else is "99".
			out.add(s.brief(x.s("uid")).with("type", x.is("state", PENDING) ? "100" : e.is("uid", x.s("uid")) ? "11" : "99")
					.with("checksign", x.s("checksign")).with("phone", x.s("phone")));
		}
		return r.page(out);
	}

	/** My friends, utype being their state in the activity ("" = not in it). */
	static Object reqMeventFriend(Req r, Store s) {
		String eid = event(s, r.need("eid")).s("id");
		List<Row> out = new ArrayList<Row>();
		// utype is the friend's participant state, "" when the friend has no row in the activity.
		for (Row f : Friends.friendsOf(s, r.need("uid"))) {
			Row p = participant(s, eid, f.s("fuid"));
			out.add(f.with("utype", p == null ? "" : p.s("state")));
		}
		return out;
	}

	static Object reqERUser(Req r, Store s) {
		// event() fails first for an unknown eid; otherwise the invite text carries the activity's
		// name.
		return Friends.invite(r, s, "参加活动" + event(s, r.need("eid")).s("name"));
	}

	/** Comments, newest first; createdate in ms. */
	static Object findByPageELeave(Req r, Store s) {
		String eid = event(s, r.need("eid")).s("id");
		List<Row> out = new ArrayList<Row>();
		for (Row l : Store.newestFirst(Store.where(s.leaves, l -> l.is("eid", eid)))) {
			Row u = s.brief(l.s("uid"));
			out.add(l.pick("id", "uid", "title", "descp").with("name", u.s("name")).with("photo", u.s("photo"))
					.with("odierid", u.s("odierid")).with("createdate", l.get("createdate")));
		}
		return r.page(out);
	}

	static Object addELeave(Req r, Store s) {
		String uid = s.user(r.need("uid")).s("id");
		String eid = event(s, r.need("eid")).s("id");
		// descp must be sent but title may be empty; createdate is the current time in ms.
		s.leaves.add(Row.of("id", s.id(), "eid", eid, "uid", uid, "title", r.s("title"), "descp", r.need("descp"),
				"createdate", System.currentTimeMillis()));
		return "";
	}
}
