// Backend stand-in (stubs/server): road books (routes). Upload with the map screenshot and the marker
// pictures, the lists (mine, my collection, public ones of a city), search, details, rename/publish,
// delete, collect/download/praise, and a team's route.
package backend;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

final class Routes {

	private static final Random RANDOM = new Random();
	private static final String SHARE = "http://api.example:800/share/route.html?code=";

	static void actions(Map<String, Server.Action> a) {
		a.put("saveRoute", Routes::saveRoute);
		a.put("findPageRoute", Routes::findPageRoute);
		a.put("findAllRoute", Routes::findPageRoute);
		a.put("searchRoute", Routes::searchRoute);
		a.put("findRoute", Routes::findRoute);
		a.put("modifyRoute", Routes::modifyRoute);
		a.put("deleteRoute", Routes::deleteRoute);
		a.put("saveROperate", Routes::saveROperate);
		a.put("saveMRoute", Routes::saveMRoute);
	}

	private static String at(String[] f, int i) {
		return i < f.length ? f[i].trim() : "";
	}

	/**
	 * file is the map screenshot, file1..fileN the marker pictures named in filenames; latlng lists the
	 * picture points "lat,lon,desc,imgFileName,date,address,sort;…", each linked to its uploaded picture.
	 */
	static Object saveRoute(Req r, Store s) {
		String uid = s.user(r.need("uid")).s("id");
		String[] names = r.s("filenames").split(",");
		Map<String, String> pictures = new HashMap<String, String>();
		for (int k = 1; r.file("file" + k) != null; k++) {
			Req.Upload f = r.file("file" + k);
			String path = s.saveFile(f);
			pictures.put(at(names, k - 1).isEmpty() ? f.name : at(names, k - 1), path);
			pictures.putIfAbsent(f.name, path);
		}
		List<Row> infos = new ArrayList<Row>();
		for (String item : r.s("latlng").split(";")) {
			String[] f = item.split(",", -1);
			if (f.length >= 2 && !item.trim().isEmpty()) {
				String picture = pictures.get(at(f, 3));
				infos.add(Row.of("latitude", at(f, 0), "longitude", at(f, 1), "routedesc", at(f, 2), "routeimg",
						picture == null ? "" : picture, "createdate", at(f, 4), "address", at(f, 5), "sort", at(f, 6)));
			}
		}
		Req.Upload shot = r.file("file");
		String now = Store.now();
		Row route = Row.of("id", s.id(), "uid", uid, "name", r.s("name"), "desc", r.s("desc"), "sareacode",
				r.s("sareacode"), "eareacode", r.s("eareacode"), "locus", r.s("locus"), "alllocus", r.s("alllocus"),
				"createdate", r.s("createdate").isEmpty() ? now : r.s("createdate"), "editdate", now, "distance",
				r.s("distance"), "type", r.s("type").isEmpty() ? "0" : r.s("type"), "ispublish",
				r.is("ispublish", "1") ? "1" : "0", "isroute", r.s("isroute"), "ouid", r.s("ouid"), "orid", r.s("orid"),
				"ocreatedate", r.s("ocreatedate"), "routeimg", shot == null ? "" : s.saveFile(shot), "routeinfos", infos);
		share(route);
		s.routes.add(route);
		return route.pick("id", "sharecode", "sharepath");
	}

	private static void share(Row route) {
		route.with("concerned", 0).with("praisecount", 0).with("conactcount", 0).with("downcount", 0)
				.with("sharecode", String.format("%06d", RANDOM.nextInt(1000000))).with("sharepath", SHARE);
	}

	/** The full route as uid sees it (isdown, ispraise, isconact are uid's). */
	static Row json(Store s, Row route, String uid) {
		Row owner = s.brief(route.s("uid"));
		Row first = s.users.containsKey(route.s("ouid")) ? s.brief(route.s("ouid")) : owner;
		String rid = route.s("id");
		return route.pick("id", "uid", "name", "desc", "createdate", "editdate", "routeimg", "distance", "isroute",
				"type", "ispublish", "locus", "alllocus", "sareacode", "eareacode", "concerned", "praisecount",
				"conactcount", "downcount", "sharecode", "sharepath", "ouid", "orid")
				.with("ocreatedate", route.s("ocreatedate").isEmpty() ? route.s("createdate") : route.s("ocreatedate"))
				.with("uname", owner.s("name")).with("userimg", owner.s("photo"))
				.with("ouname", first.s("name")).with("ouserimg", first.s("photo"))
				.with("isdown", s.routeOps.contains("down|" + uid + "|" + rid) ? "1" : "0")
				.with("ispraise", s.routeOps.contains("praise|" + uid + "|" + rid) ? "1" : "0")
				.with("isconact", s.routeOps.contains("conact|" + uid + "|" + rid) ? "1" : "0")
				.with("routeinfos", route.get("routeinfos"));
	}

	private static List<Row> json(Store s, List<Row> routes, String uid) {
		List<Row> out = new ArrayList<Row>();
		for (Row route : routes) {
			out.add(json(s, route, uid));
		}
		return out;
	}

	/** type person: mine (downloaded ones included); conact: my collection; city: public ones of sareacode. Never others' lists with my own routes. */
	static Object findPageRoute(Req r, Store s) {
		String uid = r.s("uid");
		String type = r.s("type");
		String area = r.s("sareacode");
		List<Row> list;
		if (type.equals("conact")) {
			list = Store.where(s.routes, x -> !x.is("uid", uid) && s.routeOps.contains("conact|" + uid + "|" + x.s("id")));
		} else if (type.equals("city")) {
			list = Store.where(s.routes, x -> !x.is("uid", uid) && x.is("ispublish", "1")
					&& (area.isEmpty() || sameCity(x.s("sareacode"), area)));
		} else {
			list = Store.where(s.routes, x -> x.is("uid", uid));
		}
		return json(s, r.page(Store.newestFirst(list)), uid);
	}

	/** Public routes and mine whose name holds the keyword, from sareacode to eareacode when given. */
	static Object searchRoute(Req r, Store s) {
		String uid = r.s("uid");
		String name = r.s("name");
		String from = r.s("sareacode");
		String to = r.s("eareacode");
		return json(s, r.page(Store.newestFirst(Store.where(s.routes, x -> (x.is("ispublish", "1") || x.is("uid", uid))
				&& x.s("name").contains(name) && (from.isEmpty() || sameCity(x.s("sareacode"), from))
				&& (to.isEmpty() || sameCity(x.s("eareacode"), to))))), uid);
	}

	/** Area codes of one city: the app sends a district's adcode, a city's (440300) or its prefix (4403). */
	private static boolean sameCity(String a, String b) {
		return a.substring(0, Math.min(4, a.length())).equals(b.substring(0, Math.min(4, b.length())));
	}

	static Row route(Store s, String id) {
		Row route = Store.find(s.routes, x -> x.is("id", id));
		if (route == null) {
			throw new Fail(301, "路书不存在");
		}
		return route;
	}

	/** Details; each look counts as a view. */
	static Object findRoute(Req r, Store s) {
		Row route = route(s, r.need("id"));
		route.put("concerned", route.l("concerned") + 1);
		return json(s, route, r.s("uid"));
	}

	/** Rename or publish. */
	static Object modifyRoute(Req r, Store s) {
		Row route = route(s, r.need("id"));
		for (String key : new String[] { "name", "ispublish", "desc" }) {
			if (r.has(key)) {
				route.put(key, r.s(key));
			}
		}
		route.put("editdate", Store.now());
		return "";
	}

	static Object deleteRoute(Req r, Store s) {
		Row route = route(s, r.need("id"));
		s.routes.remove(route);
		s.routeOps.removeIf(op -> op.endsWith("|" + route.s("id")));
		return "";
	}

	/** conact toggles the collection; down counts a download and copies the route into mine; praise counts once. */
	static Object saveROperate(Req r, Store s) {
		String uid = s.user(r.need("uid")).s("id");
		Row route = route(s, r.need("rid"));
		String type = r.need("type");
		String op = type + "|" + uid + "|" + route.s("id");
		if (type.equals("conact")) {
			boolean had = s.routeOps.remove(op);
			if (!had) {
				s.routeOps.add(op);
			}
			route.put("conactcount", route.l("conactcount") + (had ? -1 : 1));
		} else if (type.equals("praise")) {
			if (s.routeOps.add(op)) {
				route.put("praisecount", route.l("praisecount") + 1);
			}
		} else if (type.equals("down")) {
			s.routeOps.add(op);
			route.put("downcount", route.l("downcount") + 1);
			if (!route.is("uid", uid) && Store.find(s.routes, x -> x.is("uid", uid) && x.is("orid", route.s("id"))) == null) {
				Row copy = new Row();
				copy.putAll(route);
				copy.with("id", s.id()).with("uid", uid).with("ispublish", "0").with("createdate", Store.now())
						.with("editdate", Store.now()).with("orid", route.s("id"))
						.with("ouid", s.users.containsKey(route.s("ouid")) ? route.s("ouid") : route.s("uid"))
						.with("ocreatedate", route.s("ocreatedate").isEmpty() ? route.s("createdate") : route.s("ocreatedate"));
				share(copy);
				s.routes.add(copy);
			}
		} else {
			throw new Fail(2, "请求参数有误：type");
		}
		return "";
	}

	/** The team's road book. */
	static Object saveMRoute(Req r, Store s) {
		Row m = Motorcades.motorcade(s, r.need("mid"));
		m.put("rid", route(s, r.need("rid")).s("id"));
		return "";
	}
}
