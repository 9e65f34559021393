// Backend stand-in (stubs/server): the in-memory store of all that the app saves and the devices
// report, with the lookups that several action families share. Backend.reset() replaces it.
package backend;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Predicate;

final class Store {

	final Map<String, Row> users = new LinkedHashMap<String, Row>();
	final Map<String, String> smsCodes = new HashMap<String, String>();
	final Map<String, Row> devices = new LinkedHashMap<String, Row>();
	/** Device orders (commands) by imei + "|" + type. */
	final Map<String, Row> orders = new HashMap<String, Row>();
	final List<Row> fences = new ArrayList<Row>();
	final List<Row> tracks = new ArrayList<Row>();
	final List<Row> alarms = new ArrayList<Row>();
	final List<Row> empowers = new ArrayList<Row>();
	final List<Row> applies = new ArrayList<Row>();
	final List<Row> rides = new ArrayList<Row>();
	final List<Row> points = new ArrayList<Row>();
	final List<Row> routes = new ArrayList<Row>();
	/** Route operations of a user: "conact|uid|rid", "down|uid|rid", "praise|uid|rid". */
	final Set<String> routeOps = new HashSet<String>();
	final List<Row> motorcades = new ArrayList<Row>();
	final List<Row> members = new ArrayList<Row>();
	final List<Row> notices = new ArrayList<Row>();
	final List<Row> events = new ArrayList<Row>();
	final List<Row> eventUsers = new ArrayList<Row>();
	final List<Row> leaves = new ArrayList<Row>();
	final List<Row> friends = new ArrayList<Row>();
	final List<Row> friendApplies = new ArrayList<Row>();
	final List<Row> words = new ArrayList<Row>();
	final List<Row> sysWords = new ArrayList<Row>();
	final List<Row> feedback = new ArrayList<Row>();
	final List<Row> versions = new ArrayList<Row>();
	/** Login tokens replaced by a later login of the same account (code 5 when used again). */
	final Set<String> oldTokens = new HashSet<String>();
	/** Uploaded files by their relative path. */
	final Map<String, byte[]> files = new HashMap<String, byte[]>();

	private int lastId = 100;

	/** A new id, unique in the store; none ends in "001", which the app takes for "logged out". */
	String id() {
		do {
			lastId++;
		} while (String.valueOf(lastId).endsWith("001"));
		return String.valueOf(lastId);
	}

	Row user(String uid) {
		Row u = users.get(uid);
		if (u == null) {
			throw new Fail(106, "用户不存在");
		}
		return u;
	}

	/** The user whose phone, email or odierid is this account name, or null. */
	Row account(String name) {
		for (Row u : users.values()) {
			if (!name.isEmpty() && (u.is("phone", name) || u.is("email", name) || u.is("odierid", name))) {
				return u;
			}
		}
		return null;
	}

	Row newUser(String phone, String email, String password) {
		String id = id();
		Row u = Row.of("id", id, "phone", phone, "email", email, "password", password.toLowerCase(), "name", "",
				"odierid", id, "isChange", "0", "sex", "1", "age", "0", "type", "0", "height", "", "weight", "",
				"province", "", "city", "", "county", "", "address", "", "inviter", "", "photo", "", "signature", "");
		users.put(id, u);
		return u;
	}

	Row device(String imei) {
		Row d = devices.get(imei);
		if (d == null) {
			throw new Fail(201, "设备不存在");
		}
		return d;
	}

	Row order(String imei, String type) {
		String key = imei + "|" + type;
		Row o = orders.get(key);
		if (o == null) {
			o = Row.of("imei", imei, "type", type, "paramOne", "", "paramTwo", "", "paramThree", "");
			orders.put(key, o);
		}
		return o;
	}

	/** paramOne of the device's last order of this type, or "". */
	String setting(String imei, String type) {
		Row o = orders.get(imei + "|" + type);
		return o == null ? "" : o.s("paramOne");
	}

	/** Ride totals of a user: count, seconds and metres. */
	Row totals(String uid) {
		long time = 0;
		double mileage = 0;
		List<Row> mine = where(rides, r -> r.is("uid", uid));
		for (Row r : mine) {
			time += r.l("sportTime");
			mileage += r.d("mileage");
		}
		return Row.of("totalSportTimes", mine.size(), "totalSportTime", time, "totalMileage", mileage);
	}

	/** The short form of a user that lists and messages carry. */
	Row brief(String uid) {
		Row u = users.get(uid);
		Row b = u == null ? new Row().pick("name", "odierid", "photo") : u.pick("name", "odierid", "photo");
		return b.with("id", uid).with("uid", uid);
	}

	String saveFile(Req.Upload f) {
		String name = f.name.replaceAll(".*[/\\\\]", "").replaceAll("[^\\w.\\-]", "_");
		String path = "upload/" + id() + "/" + (name.isEmpty() ? "file" : name);
		files.put(path, f.data);
		return path;
	}

	static List<Row> where(List<Row> list, Predicate<Row> p) {
		List<Row> out = new ArrayList<Row>();
		for (Row r : list) {
			if (p.test(r)) {
				out.add(r);
			}
		}
		return out;
	}

	static Row find(List<Row> list, Predicate<Row> p) {
		for (Row r : list) {
			if (p.test(r)) {
				return r;
			}
		}
		return null;
	}

	static List<Row> newestFirst(List<Row> list) {
		List<Row> out = new ArrayList<Row>(list);
		Collections.reverse(out);
		return out;
	}

	static String now() {
		return format(System.currentTimeMillis());
	}

	static String format(long ms) {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(ms));
	}

	/** Epoch milliseconds of "yyyy-MM-dd HH:mm[:ss]" or of a number; 0 when neither. */
	static long ms(String date) {
		if (date.matches("\\d{9,}")) {
			return Long.parseLong(date);
		}
		for (String pattern : new String[] { "yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd HH:mm", "yyyy-MM-dd" }) {
			try {
				return new SimpleDateFormat(pattern).parse(date).getTime();
			} catch (ParseException e) {
				// next pattern
			}
		}
		return 0;
	}

	static String md5(String s) {
		try {
			StringBuilder sb = new StringBuilder();
			for (byte b : MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8))) {
				sb.append(String.format("%02x", b & 0xff));
			}
			return sb.toString();
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		}
	}
}
