// Backend stand-in (stubs/server): the app's server can't be had, so this small working replacement
// answers it on 127.0.0.1:800 (stubs/hosts points the app's hosts here) from an in-memory store.
// Lifecycle for tests and the start: start(), reset(), stop(). The tracker hardware is a device whose
// positions, tracks, battery and alarms reach the server only through device(imei); SMS codes that
// sendCode hands out are read back with smsCode(phone).
package backend;

import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executors;

public final class Backend {

	public static final int PORT = 800;

	private static Store store = new Store();
	private static Server server;

	/** The one listening socket of the JVM, kept by the system class loader's copy of this class. */
	private static HttpServer http;
	private static HttpHandler current;

	private Backend() {
	}

	/**
	 * Listens on port 800 of the address that stubs/hosts gives the app's hosts (127.0.0.1) and answers from this class's store. Idempotent. Robolectric loads
	 * test classes once per sandbox, so the socket lives in the system class loader's copy of this
	 * class, and start() hands it the handler of the copy that calls it.
	 */
	public static synchronized void start() {
		if (server == null) {
			server = new Server();
		}
		root("install", server);
	}

	/** Starts the server if needed and empties the store. */
	public static synchronized void reset() {
		start();
		store = new Store();
	}

	public static synchronized void stop() {
		root("uninstall", null);
	}

	/** Calls install or uninstall on the system class loader's copy of this class. */
	private static void root(String method, HttpHandler handler) {
		try {
			Class<?> root;
			try {
				root = ClassLoader.getSystemClassLoader().loadClass(Backend.class.getName());
			} catch (ClassNotFoundException e) {
				root = Backend.class;
			}
			Method m = root.getDeclaredMethod(method, HttpHandler.class);
			m.setAccessible(true);
			m.invoke(null, handler);
		} catch (InvocationTargetException e) {
			throw new IllegalStateException("backend: can't listen on port " + PORT, e.getCause());
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException(e);
		}
	}

	static synchronized void install(HttpHandler handler) throws IOException {
		if (http == null) {
			http = HttpServer.create(new InetSocketAddress(InetAddress.getByName("api.example"), PORT), 50);
			http.setExecutor(Executors.newCachedThreadPool(r -> {
				Thread t = new Thread(r, "backend");
				t.setDaemon(true);
				return t;
			}));
			http.start();
		} else if (current == handler) {
			return;
		} else {
			http.removeContext("/");
		}
		http.createContext("/", handler);
		current = handler;
	}

	static synchronized void uninstall(HttpHandler unused) {
		if (http != null) {
			http.stop(0);
			http = null;
			current = null;
		}
	}

	static Store store() {
		return store;
	}

	/** A user registered with this phone and password (plain text; the server keeps its MD5); answers the uid. */
	public static synchronized String addUser(String phone, String password) {
		return store.newUser(phone, "", Store.md5(password)).s("id");
	}

	/** A tracker that can be bound with its password; type as the app knows it ("3" YG, "4" AS1, "5" P8). */
	public static synchronized Device addDevice(String imei, String serialNo, String password, String type) {
		store.devices.put(imei, Row.of("id", imei, "serialNo", serialNo, "password", password, "type", type,
				"phone", "", "date", Store.now(), "activateDate", "", "alarmPhone", "", "status", "0", "name", "",
				"owner", "", "battery", "", "latitude", "", "longitude", "", "position", "", "saveDate", ""));
		return new Device(imei);
	}

	public static Device device(String imei) {
		return new Device(imei);
	}

	/** The last SMS code sent to this phone by sendCode, or null. */
	public static synchronized String smsCode(String phone) {
		return store.smsCodes.get(phone);
	}

	/** A field of a user as the server keeps it ("" when missing). */
	public static synchronized String user(String uid, String key) {
		return store.user(uid).s(key);
	}

	/** The relative paths of the files uploaded so far. */
	public static synchronized List<String> uploads() {
		return new ArrayList<String>(store.files.keySet());
	}

	/** The feedback texts received, oldest first. */
	public static synchronized List<String> feedback() {
		List<String> out = new ArrayList<String>();
		for (Row row : store.feedback) {
			out.add(row.s("uid") + ": " + row.s("content"));
		}
		return out;
	}

	/** Publishes an app version (type "1", the Android app) that findVersion answers with. */
	public static synchronized void release(int number, String apkUrl, String depict) {
		store.versions.add(Row.of("id", store.id(), "number", number, "path", apkUrl, "type", "1", "size", number,
				"depict", depict, "date", Store.now()));
	}

	/** The platform's review passes a team that the v3 form created (status "0" until then). */
	public static synchronized void approveTeam(String name) {
		Store.find(store.motorcades, m -> m.is("name", name)).put("status", "1");
	}

	/** What a tracker sends to the server. */
	public static final class Device {
		private final String imei;

		private Device(String imei) {
			this.imei = imei;
		}

		/** A position fix (raw GPS coordinates) with its address; the device counts as online. */
		public Device report(double latitude, double longitude, String address) {
			synchronized (Backend.class) {
				Row d = store.device(imei);
				d.with("latitude", latitude).with("longitude", longitude).with("position", address)
						.with("saveDate", Store.now());
				if (d.is("status", "0")) {
					d.put("status", "1");
				}
			}
			return this;
		}

		/** A finished trip: latitude, longitude pairs, one fix every stepSeconds from beginDate ("yyyy-MM-dd HH:mm:ss"). */
		public Device track(String beginDate, int stepSeconds, double... latLon) {
			synchronized (Backend.class) {
				store.device(imei);
				long begin = Store.ms(beginDate);
				List<Row> fixes = new ArrayList<Row>();
				double metres = 0;
				for (int i = 0; i + 1 < latLon.length; i += 2) {
					fixes.add(Row.of("saveDate", Store.format(begin + i / 2 * stepSeconds * 1000L), "latitude", latLon[i],
							"longitude", latLon[i + 1]));
					if (i >= 2) {
						metres += distance(latLon[i - 2], latLon[i - 1], latLon[i], latLon[i + 1]);
					}
				}
				long seconds = (long) Math.max(fixes.size() - 1, 0) * stepSeconds;
				store.tracks.add(Row.of("id", store.id(), "imei", imei, "beginDate", Store.format(begin), "endDate",
						Store.format(begin + seconds * 1000), "sportTime", seconds, "mileage", Math.round(metres),
						"fixes", fixes));
			}
			return this;
		}

		public Device battery(int percent) {
			synchronized (Backend.class) {
				store.device(imei).put("battery", String.valueOf(percent));
			}
			return this;
		}

		/** Device state: "0" off, "1" online, "2" asleep, "3" charging, "4" asleep and charging. */
		public Device status(String status) {
			synchronized (Backend.class) {
				store.device(imei).put("status", status);
			}
			return this;
		}

		/** An alarm (for example a vibration while armed), listed to the owner and the users it is shared with. */
		public Device alarm(String content) {
			synchronized (Backend.class) {
				store.device(imei);
				store.alarms.add(Row.of("id", store.id(), "imei", imei, "content", content, "date",
						System.currentTimeMillis()));
			}
			return this;
		}

		private static double distance(double lat1, double lon1, double lat2, double lon2) {
			double dLat = Math.toRadians(lat2 - lat1);
			double dLon = Math.toRadians(lon2 - lon1);
			double a = Math.sin(dLat / 2) * Math.sin(dLat / 2) + Math.cos(Math.toRadians(lat1))
					* Math.cos(Math.toRadians(lat2)) * Math.sin(dLon / 2) * Math.sin(dLon / 2);
			return 6371000 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
		}
	}
}
