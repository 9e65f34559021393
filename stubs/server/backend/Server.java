// Backend stand-in (stubs/server): the HTTP side. Routes on the last path segment, "<action>.action",
// whatever the host or prefix, GET or POST, and answers with the reply envelope; any other path is an
// uploaded file served back by its relative path, or a placeholder page for the static web pages.
package backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

import javax.imageio.ImageIO;

final class Server implements HttpHandler {

	/** One server call: answers a reply, or a response that goes into a code-0 reply. */
	interface Action {
		Object run(Req r, Store s);
	}

	private final Map<String, Action> actions = new HashMap<String, Action>();

	Server() {
		Users.actions(actions);
		Devices.actions(actions);
		Empowers.actions(actions);
		Rides.actions(actions);
		Routes.actions(actions);
		Motorcades.actions(actions);
		Events.actions(actions);
		Friends.actions(actions);
	}

	@Override
	public void handle(HttpExchange ex) throws IOException {
		try {
			String path = ex.getRequestURI().getRawPath();
			String last = path.substring(path.lastIndexOf('/') + 1);
			if (last.endsWith(".action")) {
				action(ex, last.substring(0, last.length() - ".action".length()));
			} else {
				file(ex, Req.decode(path).replaceFirst("^/+", ""));
			}
		} catch (RuntimeException e) {
			e.printStackTrace();
			send(ex, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
		} finally {
			ex.close();
		}
	}

	private void action(HttpExchange ex, String name) throws IOException {
		Action action = actions.get(name);
		if (action == null) {
			System.err.println("backend: no action " + name);
			send(ex, 404, "text/plain", ("no action " + name).getBytes(StandardCharsets.UTF_8));
			return;
		}
		Req req = new Req(ex.getRequestURI().getRawQuery(), ex.getRequestHeaders().getFirst("Content-Type"),
				ex.getRequestBody());
		Reply reply;
		synchronized (Backend.class) {
			try {
				if (Backend.store().oldTokens.contains(req.s("loginToken")) && !name.equals("login")
						&& !name.equals("register") && !name.equals("sendCode")) {
					// the account has logged in on another phone since
					throw new Fail(5, "您的帐号已在其他设备登录");
				}
				Object out = action.run(req, Backend.store());
				reply = out instanceof Reply ? (Reply) out : Reply.ok(out);
			} catch (Fail f) {
				reply = new Reply(f.code, f.getMessage(), "");
			}
		}
		send(ex, 200, "application/json;charset=UTF-8", reply.json().getBytes(StandardCharsets.UTF_8));
	}

	private void file(HttpExchange ex, String path) throws IOException {
		byte[] data;
		synchronized (Backend.class) {
			data = Backend.store().files.get(path);
		}
		String lower = path.toLowerCase();
		if (data != null) {
			send(ex, 200, lower.endsWith(".png") ? "image/png" : lower.endsWith(".jpg") || lower.endsWith(".jpeg")
					? "image/jpeg" : "application/octet-stream", data);
		} else if (path.equals("tea")) {
			// the official secretary's avatar
			ByteArrayOutputStream png = new ByteArrayOutputStream();
			BufferedImage image = new BufferedImage(60, 60, BufferedImage.TYPE_INT_RGB);
			for (int x = 0; x < 60; x++) {
				for (int y = 0; y < 60; y++) {
					image.setRGB(x, y, 0x2e8b57);
				}
			}
			ImageIO.write(image, "png", png);
			send(ex, 200, "image/png", png.toByteArray());
		} else if (path.isEmpty() || lower.endsWith(".html") || lower.endsWith(".htm")) {
			String host = ex.getRequestHeaders().getFirst("Host");
			String page = "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + host + "</title></head>"
					+ "<body><h3>" + host + "</h3><p>/" + path + "</p></body></html>";
			send(ex, 200, "text/html;charset=UTF-8", page.getBytes(StandardCharsets.UTF_8));
		} else {
			send(ex, 404, "text/plain", ("no file " + path).getBytes(StandardCharsets.UTF_8));
		}
	}

	private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
		OutputStream out = ex.getResponseBody();
		out.write(body);
		out.close();
	}
}
