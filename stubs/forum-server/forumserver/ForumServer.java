/* Stand-in for the forum server, which is outside this project and can't be had: a small JDK HTTP
 * server on localhost. It reads its config flags and users from a JSON file at each request,
 * answers GET <path>/config, POST <path>/signin {userName, password} with the user and a new
 * session, and POST <path>/signout {session}, which ends the session. */
package forumserver;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public final class ForumServer {
	/** The sessions signed in and not yet ended. */
	public final Set<String> sessions = ConcurrentHashMap.newKeySet();
	private final File data;
	private final HttpServer server;

	public ForumServer(int port, File data) throws IOException {
		this.data = data;
		server = HttpServer.create(new InetSocketAddress("localhost", port), 0);
		server.createContext("/", this::handle);
		server.start();
	}

	public void stop() {
		server.stop(0);
	}

	private void handle(HttpExchange exchange) throws IOException {
		JsonObject forum;
		try (Reader reader = new FileReader(data, StandardCharsets.UTF_8)) {
			forum = JsonParser.parseReader(reader).getAsJsonObject();
		}
		JsonObject body = null;
		if ("POST".equals(exchange.getRequestMethod())) {
			body = JsonParser.parseReader(new InputStreamReader(exchange.getRequestBody(), StandardCharsets.UTF_8)).getAsJsonObject();
		}
		String path = exchange.getRequestURI().getPath();
		JsonElement reply = null;
		int status = 404;
		if (path.endsWith("/config") && body == null) {
			reply = forum.get("config");
		} else if (path.endsWith("/signin") && body != null) {
			reply = signIn(forum, body);
			status = 401;
		} else if (path.endsWith("/signout") && body != null && sessions.remove(body.get("session").getAsString())) {
			reply = new JsonObject();
		}
		byte[] bytes = reply == null ? new byte[0] : reply.toString().getBytes(StandardCharsets.UTF_8);
		exchange.sendResponseHeaders(reply == null ? status : 200, bytes.length == 0 ? -1 : bytes.length);
		exchange.getResponseBody().write(bytes);
		exchange.close();
	}

	/** The user without its password and a new session, or null when name or password is wrong. */
	private JsonObject signIn(JsonObject forum, JsonObject body) {
		for (JsonElement element : forum.getAsJsonArray("users")) {
			JsonObject user = element.getAsJsonObject().deepCopy();
			if (user.get("userName").equals(body.get("userName")) && user.remove("password").equals(body.get("password"))) {
				String session = UUID.randomUUID().toString();
				sessions.add(session);
				JsonObject reply = new JsonObject();
				reply.add("user", user);
				reply.addProperty("session", session);
				return reply;
			}
		}
		return null;
	}
}
