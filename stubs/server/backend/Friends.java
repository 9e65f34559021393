// Backend stand-in (stubs/server): riders' friendships (requests, accepting makes it mutual, remarks,
// removal), the chat with the official secretary ("words") and the system messages a user receives.
package backend;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

final class Friends {

	static void actions(Map<String, Server.Action> a) {
		a.put("applyUAFriend", Friends::applyUAFriend);
		a.put("findUAFriend", Friends::findUAFriend);
		a.put("addUFriend", Friends::addUFriend);
		a.put("deleteUAFriend", Friends::deleteUAFriend);
		a.put("modifyUFriend", Friends::modifyUFriend);
		a.put("deleteUFriend", Friends::deleteUFriend);
		a.put("findAllWordByAll", Friends::findAllWordByAll);
		a.put("findAllWordByUid", Friends::findAllWordByUid);
		a.put("addWord", Friends::addWord);
		a.put("findAllSysWordByUid", Friends::findAllSysWordByUid);
	}

	/** uid's friendship with fuid (holding uid's remark on fuid), or null. */
	static Row friend(Store s, String uid, String fuid) {
		return Store.find(s.friends, f -> f.is("uid", uid) && f.is("fuid", fuid));
	}

	static String name(Row u) {
		return u.s("name").isEmpty() ? u.s("odierid") : u.s("name");
	}

	/** uid's friends: fuid, name, photo, bak, odierid, signature. */
	static List<Row> friendsOf(Store s, String uid) {
		List<Row> out = new ArrayList<Row>();
		for (Row f : Store.where(s.friends, f -> f.is("uid", uid))) {
			Row u = s.users.get(f.s("fuid"));
			if (u != null) {
				out.add(u.pick("name", "photo", "odierid", "signature").with("fuid", u.s("id")).with("bak", f.s("bak")));
			}
		}
		return out;
	}

	/** A system message to uid. */
	static void notify(Store s, String uid, String text) {
		s.sysWords.add(Row.of("id", s.id(), "uid", uid, "descp", text, "createTime", Store.now()));
	}

	/** uid invites the friends in reqid ("7, 9") to what (a team or an activity): each gets a system message. */
	static Object invite(Req r, Store s, String what) {
		Row from = s.user(r.need("uid"));
		for (String id : r.need("reqid").split(",")) {
			if (s.users.containsKey(id.trim())) {
				notify(s, id.trim(), name(from) + "邀请您" + what);
			}
		}
		return "";
	}

	static Object applyUAFriend(Req r, Store s) {
		String uid = s.user(r.need("uid")).s("id");
		Row to = s.user(r.need("fuid"));
		if (to.is("id", uid)) {
			throw new Fail(2, "不能添加自己为骑友");
		}
		if (friend(s, uid, to.s("id")) != null) {
			throw new Fail(1, "你们已经是骑友了");
		}
		Row a = Store.find(s.friendApplies, x -> x.is("uid", uid) && x.is("fuid", to.s("id")) && x.is("status", "0"));
		if (a == null) {
			s.friendApplies.add(Row.of("id", s.id(), "uid", uid, "fuid", to.s("id"), "status", "0", "date", Store.now()));
		}
		return "";
	}

	/** Requests sent to me: the request id, the asker's photo, odierid, name, and status ("0" pending). */
	static Object findUAFriend(Req r, Store s) {
		String uid = r.need("uid");
		List<Row> out = new ArrayList<Row>();
		for (Row a : Store.newestFirst(Store.where(s.friendApplies, a -> a.is("fuid", uid)))) {
			Row u = s.brief(a.s("uid"));
			out.add(Row.of("id", a.s("id"), "uid", a.s("uid"), "photo", u.s("photo"), "odierid", u.s("odierid"), "name",
					u.s("name"), "status", a.s("status")));
		}
		return out;
	}

	private static Row request(Req r, Store s) {
		String uid = r.need("uid");
		String id = r.need("id");
		Row a = Store.find(s.friendApplies, x -> x.is("id", id) && (x.is("fuid", uid) || x.is("uid", uid)));
		if (a == null) {
			throw new Fail(1, "好友请求不存在");
		}
		return a;
	}

	/** Accepts request id: both become each other's friend. */
	static Object addUFriend(Req r, Store s) {
		Row ask = request(r, s);
		if (!ask.is("fuid", r.s("uid"))) {
			throw new Fail(1, "好友请求不存在");
		}
		ask.put("status", "1");
		for (String[] pair : new String[][] { { ask.s("uid"), ask.s("fuid") }, { ask.s("fuid"), ask.s("uid") } }) {
			if (friend(s, pair[0], pair[1]) == null) {
				s.friends.add(Row.of("uid", pair[0], "fuid", pair[1], "bak", ""));
			}
		}
		return "";
	}

	static Object deleteUAFriend(Req r, Store s) {
		s.friendApplies.remove(request(r, s));
		return "";
	}

	/** My remark (bak) on friend fuid. */
	static Object modifyUFriend(Req r, Store s) {
		Row f = friend(s, r.need("uid"), r.need("fuid"));
		if (f == null) {
			throw new Fail(1, "你们还不是骑友");
		}
		f.put("bak", r.s("bak"));
		return "";
	}

	/** Ends the friendship on both sides. */
	static Object deleteUFriend(Req r, Store s) {
		String uid = r.need("uid");
		String fuid = r.need("fuid");
		s.friends.removeIf(f -> f.is("uid", uid) && f.is("fuid", fuid) || f.is("uid", fuid) && f.is("fuid", uid));
		return "";
	}

	private static List<Row> words(Store s, String uid, String since) {
		List<Row> out = new ArrayList<Row>();
		for (Row w : Store.newestFirst(Store.where(s.words, w -> w.is("owner", uid)))) {
			if (w.s("createTime").compareTo(since) > 0) {
				out.add(w.pick("id", "uid", "descp", "createTime"));
			}
		}
		return out;
	}

	/** My chat with the secretary, newest first. */
	static Object findAllWordByAll(Req r, Store s) {
		return r.page(words(s, r.need("uid"), ""));
	}

	/** The words after lastUpdateTime. */
	static Object findAllWordByUid(Req r, Store s) {
		return words(s, r.need("uid"), r.s("lastUpdateTime"));
	}

	/** Sends descp; answers the words after lastUpdateTime, the one just sent included. */
	static Object addWord(Req r, Store s) {
		String uid = s.user(r.need("uid")).s("id");
		Row w = Row.of("id", s.id(), "uid", uid, "owner", uid, "descp", r.need("descp"), "createTime", Store.now());
		s.words.add(w);
		List<Row> out = words(s, uid, r.s("lastUpdateTime"));
		if (out.isEmpty() || !out.get(0).is("id", w.s("id"))) {
			out.add(0, w.pick("id", "uid", "descp", "createTime"));
		}
		return out;
	}

	/** System messages to me, newest first. */
	static Object findAllSysWordByUid(Req r, Store s) {
		String uid = r.need("uid");
		List<Row> out = new ArrayList<Row>();
		for (Row w : Store.newestFirst(Store.where(s.sysWords, w -> w.is("uid", uid)))) {
			out.add(w.pick("id", "descp", "createTime"));
		}
		return r.page(out);
	}
}
