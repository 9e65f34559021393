// Backend stand-in (stubs/server): trackers. Binding with the device password, the device lists,
// names, the orders (commands) the app sends, fences, and what the device itself reported through
// Backend.device(imei): position, trips, battery and alarms.
package backend;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

final class Devices {

	static void actions(Map<String, Server.Action> a) {
		a.put("bindDevice", Devices::bindDevice);
		a.put("unLock", Devices::unLock);
		a.put("findDevice", Devices::findDevice);
		a.put("findAllDevice", Devices::findAllDevice);
		a.put("modifyDevName", Devices::modifyDevName);
		a.put("hostDevice", Devices::hostDevice);
		a.put("djOrder", (r, s) -> order(r, s, "DJ"));
		a.put("jxbjOrder", (r, s) -> order(r, s, "JXBJ"));
		a.put("xmHxOrder", (r, s) -> order(r, s, "XM"));
		a.put("scfOrder", (r, s) -> order(r, s, "SCF"));
		a.put("s2Order", Devices::s2Order);
		a.put("sdmsOrder", Devices::sdmsOrder);
		a.put("ckOrder", Devices::ckOrder);
		a.put("findLock", Devices::findLock);
		a.put("szwlOrder", Devices::szwlOrder);
		a.put("zdszOrder", Devices::szwlOrder);
		a.put("findSZWL", Devices::findSZWL);
		a.put("fzwlOrder", Devices::fzwlOrder);
		a.put("editfzwlOrder", Devices::editfzwlOrder);
		a.put("deletefzwlOrder", Devices::deletefzwlOrder);
		a.put("getfzwlOrder", Devices::getfzwlOrder);
		a.put("findLocation", Devices::findLocation);
		a.put("findlocationStatisticsByPage", Devices::findlocationStatisticsByPage);
		a.put("findOneLocation", Devices::findOneLocation);
		a.put("findAllDMessage", Devices::findAllDMessage);
		a.put("deleteDMessage", Devices::deleteDMessage);
	}

	/** The owner binds a device with its password; someone else's device can only be applied for. */
	static Object bindDevice(Req r, Store s) {
		Row u = s.user(r.need("id"));
		Row d = s.device(r.need("imei"));
		if (!d.is("password", r.s("password"))) {
			throw new Fail(1, "设备密码错误");
		}
		if (d.is("owner", u.s("id"))) {
			throw new Fail(1, "您已绑定该设备");
		}
		if (!d.s("owner").isEmpty()) {
			throw new Fail(1, "该设备已被绑定，请申请授权");
		}
		d.with("owner", u.s("id")).with("activateDate", Store.now());
		return "";
	}

	/** The owner unbinds the device with its password; the users it was shared with lose it too. */
	static Object unLock(Req r, Store s) {
		Row d = s.device(r.need("imei"));
		if (!d.is("password", r.s("password"))) {
			throw new Fail(1, "设备密码错误");
		}
		d.put("owner", "");
		s.empowers.removeIf(e -> e.is("imei", d.s("id")));
		return "";
	}

	static Row json(Store s, Row d) {
		Row fence = s.orders.get(d.s("id") + "|SZWL");
		return d.pick("id", "serialNo", "phone", "type", "date", "activateDate", "alarmPhone", "status", "name",
				"latitude", "longitude")
				.with("simNo", d.s("phone")).with("sb_status", d.s("status")).with("companyName", "")
				.with("sfbj", fence == null ? "" : fence.s("paramOne"))
				.with("issf", fence != null && fence.is("paramTwo", "2") ? "1" : "0")
				.with("jxbj", s.setting(d.s("id"), "JXBJ")).with("dj", s.setting(d.s("id"), "DJ"))
				.with("sdms", s.setting(d.s("id"), "SDMS")).with("ydkz", d.s("ydkz"));
	}

	/** My own devices, the main one (hostDevice S) first. */
	static Object findDevice(Req r, Store s) {
		String uid = r.need("id");
		Row u = s.users.get(uid);
		String main = u == null ? "" : u.s("mainImei");
		List<Row> out = new ArrayList<Row>();
		for (Row d : s.devices.values()) {
			if (d.is("owner", uid)) {
				out.add(d.is("id", main) ? 0 : out.size(), json(s, d).with("isMine", "1"));
			}
		}
		return out;
	}

	/** Devices shared with me: the empower id and the device. */
	static Object findAllDevice(Req r, Store s) {
		String uid = r.need("id");
		List<Row> out = new ArrayList<Row>();
		for (Row e : Store.where(s.empowers, e -> e.is("uid", uid))) {
			Row d = s.devices.get(e.s("imei"));
			if (d != null) {
				out.add(Row.of("id", e.s("id"), "device", json(s, d).with("isMine", "0")));
			}
		}
		return out;
	}

	/** The name, and the remote-control setting (ydkztype) when sent. */
	static Object modifyDevName(Req r, Store s) {
		Row d = s.device(r.need("imei"));
		if (r.has("name")) {
			d.put("name", r.s("name"));
		}
		if (r.has("ydkztype")) {
			d.put("ydkz", r.s("ydkztype"));
		}
		return "";
	}

	/** type S makes the device the user's main one, D a secondary one. */
	static Object hostDevice(Req r, Store s) {
		Row u = s.user(r.need("uid"));
		Row d = s.device(r.need("imei"));
		if (r.is("type", "S")) {
			u.put("mainImei", d.s("id"));
		} else if (u.is("mainImei", d.s("id"))) {
			u.put("mainImei", "");
		}
		return "";
	}

	/** Stores the order's parameters as the device's current setting of that type. */
	static Object order(Req r, Store s, String type) {
		Row o = s.order(s.device(r.need("imei")).s("id"), type);
		for (String key : new String[] { "paramOne", "paramTwo", "paramThree" }) {
			if (r.has(key)) {
				o.put(key, r.s(key));
			}
		}
		o.put("date", Store.now());
		return "";
	}

	/** The alarm phone. */
	static Object s2Order(Req r, Store s) {
		order(r, s, "S2");
		s.device(r.need("imei")).put("alarmPhone", r.s("paramOne"));
		return "";
	}

	/** Power saving: the option comes as type. */
	static Object sdmsOrder(Req r, Store s) {
		Row o = s.order(s.device(r.need("imei")).s("id"), "SDMS");
		o.with("paramOne", r.s("type")).with("date", Store.now());
		return "";
	}

	/** The battery, as the device last reported it. */
	static Object ckOrder(Req r, Store s) {
		Row d = s.device(r.need("imei"));
		if (d.s("battery").isEmpty()) {
			throw new Fail(1, "设备未上报电量");
		}
		Row o = s.order(d.s("id"), "CK").with("paramThree", d.s("battery")).with("date", Store.now());
		return o.pick("imei", "type", "paramOne", "paramTwo", "paramThree");
	}

	/** The last arm/disarm order, or "" (never armed). */
	static Object findLock(Req r, Store s) {
		Row o = s.orders.get(s.device(r.need("imei")).s("id") + "|SCF");
		return o == null ? "" : o.pick("imei", "paramOne", "paramTwo");
	}

	/** The single fence: radius paramOne (m), paramTwo "2" on or "0" off, centred on the device's position. */
	static Object szwlOrder(Req r, Store s) {
		Row d = s.device(r.need("imei"));
		boolean on = r.is("paramTwo", "2");
		if (on && d.s("latitude").isEmpty()) {
			throw new Fail(401, "设备暂无定位，无法设置围栏");
		}
		Row o = s.order(d.s("id"), "SZWL").with("paramOne", r.s("paramOne")).with("paramTwo", r.s("paramTwo"))
				.with("date", Store.now());
		if (on) {
			o.with("latitude", d.s("latitude")).with("longitude", d.s("longitude"));
		}
		return "";
	}

	static Object findSZWL(Req r, Store s) {
		Row o = s.orders.get(s.device(r.need("imei")).s("id") + "|SZWL");
		return o == null ? "" : o.pick("imei", "paramOne", "paramTwo", "latitude", "longitude");
	}

	/** One of several fences: radius paramOne, guard paramTwo (0 off, 1 enter, 2 leave, 3 both), name bak. */
	static Object fzwlOrder(Req r, Store s) {
		Row d = s.device(r.need("imei"));
		Row f = Row.of("id", s.id(), "imei", d.s("id"), "type", "FZWL", "bak", r.s("bak"), "paramOne", r.need("paramOne"),
				"paramTwo", r.s("paramTwo"), "latitude", r.need("lat"), "longitude", r.need("lon"));
		s.fences.add(f);
		return Row.of("id", f.s("id"));
	}

	static Row fence(Req r, Store s) {
		String id = r.need("id");
		Row f = Store.find(s.fences, x -> x.is("id", id));
		if (f == null) {
			throw new Fail(1, "围栏不存在");
		}
		return f;
	}

	static Object editfzwlOrder(Req r, Store s) {
		Row f = fence(r, s);
		for (String[] k : new String[][] { { "paramOne", "paramOne" }, { "paramTwo", "paramTwo" }, { "bak", "bak" },
				{ "lat", "latitude" }, { "lon", "longitude" } }) {
			if (r.has(k[0])) {
				f.put(k[1], r.s(k[0]));
			}
		}
		return "";
	}

	static Object deletefzwlOrder(Req r, Store s) {
		s.fences.remove(fence(r, s));
		return "";
	}

	static Object getfzwlOrder(Req r, Store s) {
		String imei = s.device(r.need("imei")).s("id");
		return r.page(Store.where(s.fences, f -> f.is("imei", imei)));
	}

	/** The last position the device reported; 401 when it never did. */
	static Object findLocation(Req r, Store s) {
		Row d = s.device(r.need("imei"));
		if (d.s("latitude").isEmpty()) {
			throw new Fail(401, "暂无定位信息");
		}
		return d.pick("latitude", "longitude", "position", "saveDate");
	}

	/** The device's trips, newest first, with totals over all of them. */
	static Object findlocationStatisticsByPage(Req r, Store s) {
		String imei = s.device(r.need("imei")).s("id");
		List<Row> trips = Store.newestFirst(Store.where(s.tracks, t -> t.is("imei", imei)));
		long time = 0;
		double mileage = 0;
		List<Row> out = new ArrayList<Row>();
		for (Row t : trips) {
			time += t.l("sportTime");
			mileage += t.d("mileage");
			out.add(Row.of("id", t.get("id"), "beginDate", t.get("beginDate"), "endDate", t.get("endDate"), "sportTime",
					t.get("sportTime"), "mileage", t.get("mileage")));
		}
		return Reply.ok(r.page(out)).extra("totalSportTimes", trips.size()).extra("totalSportTime", time)
				.extra("totalMileage", mileage);
	}

	/** The fixes of one trip, in order. */
	static Object findOneLocation(Req r, Store s) {
		String id = r.need("lId");
		Row t = Store.find(s.tracks, x -> x.is("id", id));
		if (t == null) {
			throw new Fail(1, "轨迹不存在");
		}
		return t.get("fixes");
	}

	/** Alarms of the devices I own or that are shared with me, newest first; date as {"time": ms}. */
	static Object findAllDMessage(Req r, Store s) {
		String uid = r.need("uid");
		List<Row> out = new ArrayList<Row>();
		for (Row m : Store.newestFirst(s.alarms)) {
			Row d = s.devices.get(m.s("imei"));
			boolean mine = d != null && d.is("owner", uid);
			if (mine || Store.find(s.empowers, e -> e.is("uid", uid) && e.is("imei", m.s("imei"))) != null) {
				out.add(m.pick("id", "imei", "content").with("date", Row.of("time", m.get("date"))));
			}
		}
		return r.page(out);
	}

	static Object deleteDMessage(Req r, Store s) {
		String id = r.need("id");
		if (!s.alarms.removeIf(m -> m.is("id", id))) {
			throw new Fail(1, "消息不存在");
		}
		return "";
	}
}
