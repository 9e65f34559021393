// Backend stand-in (stubs/server): rides recorded on the phone and uploaded (the server id is pid),
// their track (locus), title and description, and the photo points taken on them.
package backend;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

final class Rides {

	private static final String[] FIELDS = { "mileage", "sportTime", "stopTime", "maxSpeed", "avgSpeed", "calories",
			"fats", "beginDate", "endDate", "rise", "fall", "aid", "altitudeRange", "pace", "locus" };

	static void actions(Map<String, Server.Action> a) {
		a.put("savePositionStatistics", Rides::savePositionStatistics);
		a.put("findPositionByMonth", Rides::findPositionByMonth);
		a.put("findPositionByYearMonth", Rides::findPositionByYearMonth);
		a.put("deletePosition", Rides::deletePosition);
		a.put("getPositionStatistics", Rides::getPositionStatistics);
		a.put("modifyPositionStatistics", Rides::modifyPositionStatistics);
		a.put("savePoint", Rides::savePoint);
		a.put("getPoints", Rides::getPoints);
	}

	/** A ride of user id; 801 when a ride with this beginDate was uploaded already. */
	static Object savePositionStatistics(Req r, Store s) {
		String uid = s.user(r.need("id")).s("id");
		String begin = r.need("beginDate");
		if (Store.find(s.rides, x -> x.is("uid", uid) && x.is("beginDate", begin)) != null) {
			throw new Fail(801, "该数据已经上传");
		}
		Row ride = Row.of("id", s.id(), "uid", uid, "title", "", "context", "");
		for (String key : FIELDS) {
			ride.put(key, r.s(key));
		}
		s.rides.add(ride);
		return Row.of("id", ride.s("id"));
	}

	private static List<Row> rides(Req r, Store s) {
		String uid = r.need("id");
		List<Row> list = Store.where(s.rides, x -> x.is("uid", uid));
		list.sort((a, b) -> b.s("beginDate").compareTo(a.s("beginDate")));
		return list;
	}

	private static Row json(Row ride) {
		return Row.of("id", ride.get("id"), "mileage", ride.d("mileage"), "sportTime", ride.l("sportTime"), "stopTime",
				ride.l("stopTime"), "maxSpeed", ride.l("maxSpeed"), "avgSpeed", ride.l("avgSpeed"), "calories",
				ride.l("calories"), "beginDate", ride.s("beginDate"), "endDate", ride.s("endDate"), "aid", ride.s("aid"),
				"rise", ride.d("rise"), "fall", ride.d("fall"), "altitudeRange", ride.s("altitudeRange"), "pace",
				ride.d("pace"), "title", ride.s("title"), "context", ride.s("context"));
	}

	/** My rides, newest first, a page at a time, with my totals in extra. */
	static Object findPositionByMonth(Req r, Store s) {
		List<Row> out = new ArrayList<Row>();
		for (Row ride : r.page(rides(r, s))) {
			out.add(json(ride));
		}
		Reply reply = Reply.ok(out);
		reply.extra.putAll(s.totals(r.need("id")));
		return reply;
	}

	/** My rides that began in year-month. */
	static Object findPositionByYearMonth(Req r, Store s) {
		String prefix = String.format("%s-%02d", r.need("year"), r.i("month", 0));
		List<Row> out = new ArrayList<Row>();
		for (Row ride : rides(r, s)) {
			if (ride.s("beginDate").startsWith(prefix)) {
				out.add(json(ride));
			}
		}
		return out;
	}

	/** Deletes my ride that began at beginDate (a ride already gone counts as deleted). */
	static Object deletePosition(Req r, Store s) {
		String uid = r.need("id");
		String begin = r.need("beginDate");
		s.rides.removeIf(x -> x.is("uid", uid) && x.is("beginDate", begin));
		return "";
	}

	private static Row ride(Req r, Store s) {
		String pid = r.need("pid");
		Row ride = Store.find(s.rides, x -> x.is("id", pid));
		if (ride == null) {
			throw new Fail(1, "骑行数据不存在");
		}
		return ride;
	}

	static Object getPositionStatistics(Req r, Store s) {
		return ride(r, s).pick("id", "locus", "title", "context");
	}

	/** Title and description ("context"). */
	static Object modifyPositionStatistics(Req r, Store s) {
		Row ride = ride(r, s);
		for (String key : new String[] { "title", "context" }) {
			if (r.has(key)) {
				ride.put(key, r.s(key));
			}
		}
		return "";
	}

	/** A photo point on ride retypeid. */
	static Object savePoint(Req r, Store s) {
		String uid = s.user(r.need("id")).s("id");
		Req.Upload file = r.file("file");
		s.points.add(Row.of("id", s.id(), "uid", uid, "pid", r.need("retypeid"), "latitude", r.s("lat"), "longitude",
				r.s("lng"), "date", r.s("date"), "location", r.s("address"), "content", r.s("content"), "photo",
				file == null ? "" : s.saveFile(file)));
		return "";
	}

	static Object getPoints(Req r, Store s) {
		String pid = r.need("pid");
		List<Row> out = new ArrayList<Row>();
		for (Row p : Store.where(s.points, p -> p.is("pid", pid))) {
			out.add(p.pick("id", "latitude", "longitude", "photo", "date", "location", "content"));
		}
		return out;
	}
}
