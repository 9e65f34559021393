// Backend stand-in (stubs/server): sharing a tracker. A user applies for someone's device (a message to
// the owner), the owner agrees, refuses or deletes it, or grants a user directly; the grants
// (empowers) are listed per device and can be withdrawn.
package backend;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

final class Empowers {

	static void actions(Map<String, Server.Action> a) {
		a.put("saveMessage", Empowers::saveMessage);
		a.put("findAllMessage", Empowers::findAllMessage);
		a.put("saveEmpower", Empowers::saveEmpower);
		a.put("modifyMessage", Empowers::modifyMessage);
		a.put("deleteMessage", Empowers::deleteMessage);
		a.put("findAllUser", Empowers::findAllUser);
		a.put("deleteEmpower", Empowers::deleteEmpower);
	}

	/** Applicant id asks the owner of imei for the device. */
	static Object saveMessage(Req r, Store s) {
		Row u = s.user(r.need("id"));
		Row d = s.device(r.need("imei"));
		if (d.s("owner").isEmpty()) {
			throw new Fail(201, "设备未绑定");
		}
		if (d.is("owner", u.s("id"))) {
			throw new Fail(1, "这是您自己的设备");
		}
		if (empower(s, u.s("id"), d.s("id")) != null) {
			throw new Fail(402, "您已获得该设备的授权");
		}
		String who = u.s("name").isEmpty() ? u.s("odierid") : u.s("name");
		Row m = Store.find(s.applies, x -> x.is("uid", u.s("id")) && x.is("imei", d.s("id")) && x.is("isRead", "0"));
		if (m == null) {
			m = Row.of("id", s.id(), "imei", d.s("id"), "uid", u.s("id"), "isRead", "0");
			s.applies.add(m);
		}
		m.with("owner", d.s("owner")).with("date", Store.now()).with("content", who + "申请使用设备" + d.s("id"));
		return "";
	}

	/** Applications for my devices, newest first; isRead 0 pending, 1 agreed, 2 refused. */
	static Object findAllMessage(Req r, Store s) {
		String uid = r.need("id");
		List<Row> out = new ArrayList<Row>();
		for (Row m : Store.newestFirst(Store.where(s.applies, m -> m.is("owner", uid)))) {
			out.add(m.pick("id", "imei", "date", "content", "isRead").with("applyUser", s.brief(m.s("uid"))));
		}
		return out;
	}

	private static Row empower(Store s, String uid, String imei) {
		return Store.find(s.empowers, e -> e.is("uid", uid) && e.is("imei", imei));
	}

	private static Row apply(Store s, String msgid) {
		Row m = Store.find(s.applies, x -> x.is("id", msgid));
		if (m == null) {
			throw new Fail(601, "申请消息不存在");
		}
		return m;
	}

	/** Agrees to application msgid (id, imei, msgid), or grants the user named by email, phone or odierid (name, imei). */
	static Object saveEmpower(Req r, Store s) {
		Row m = r.has("msgid") ? apply(s, r.need("msgid")) : null;
		Row u;
		if (m != null) {
			u = s.user(r.first("id", "uid").isEmpty() ? m.s("uid") : r.first("id", "uid"));
		} else {
			u = s.account(r.need("name"));
			if (u == null) {
				throw new Fail(106, "用户不存在");
			}
		}
		Row d = s.device(r.need("imei"));
		if (d.is("owner", u.s("id"))) {
			throw new Fail(1, "不能授权给设备主人");
		}
		if (empower(s, u.s("id"), d.s("id")) != null) {
			throw new Fail(402, "该用户已获得授权");
		}
		s.empowers.add(Row.of("id", s.id(), "imei", d.s("id"), "uid", u.s("id"), "date", Store.now()));
		if (m != null) {
			m.put("isRead", "1");
		}
		return "";
	}

	/** Refuses application id. */
	static Object modifyMessage(Req r, Store s) {
		apply(s, r.need("id")).put("isRead", "2");
		return "";
	}

	static Object deleteMessage(Req r, Store s) {
		s.applies.remove(apply(s, r.need("id")));
		return "";
	}

	/** The users a device is shared with; the empower id as id and eid, the user id as id and uid. */
	static Object findAllUser(Req r, Store s) {
		String imei = r.need("imei");
		List<Row> out = new ArrayList<Row>();
		for (Row e : Store.where(s.empowers, e -> e.is("imei", imei))) {
			out.add(Row.of("id", Long.parseLong(e.s("id")), "eid", e.s("id"), "user", s.brief(e.s("uid"))));
		}
		return out;
	}

	static Object deleteEmpower(Req r, Store s) {
		String id = r.need("id");
		if (!s.empowers.removeIf(e -> e.is("id", id))) {
			throw new Fail(501, "授权记录不存在");
		}
		return "";
	}
}
