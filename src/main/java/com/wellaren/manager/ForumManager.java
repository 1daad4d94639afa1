package com.wellaren.manager;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.wellaren.entity.forum.ForumModule;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

/**
 * Speaks HTTP + JSON to each forum module's server: GET config, POST signin and signout.
 */
public final class ForumManager {
	public String userName;
	public String password;

	private final DataManager dataManager;
	private final Map<Long, ForumModule> forums = new HashMap<Long, ForumModule>();
	private final Gson gson = new Gson();

	public ForumManager(DataManager dataManager) {
		this.dataManager = dataManager;
	}

	/** One ForumModule per module, its server URL taken from the metadata. */
	public synchronized ForumModule getForum(long moduleId) {
		ForumModule forum = forums.get(moduleId);
		if (forum == null) {
			forum = new ForumModule(moduleId, dataManager.getModule(moduleId).getUrl());
			forums.put(moduleId, forum);
		}
		return forum;
	}

	public void loadConfig(long moduleId) throws IOException {
		ForumModule forum = getForum(moduleId);
		forum.config = gson.fromJson(request(forum.url + "config", null), ForumModule.Config.class);
	}

	public boolean hasCredentials() {
		return userName != null && password != null;
	}

	public void setCredentials(String userName, String password) {
		this.userName = userName;
		this.password = password;
	}

	/**
	 * Signs in with the credentials and fills the forum's user. Without credentials, or when the
	 * server refuses them, the user is left as it is.
	 */
	public void loadUser(long moduleId) throws IOException {
		if (!hasCredentials())
			return;
		ForumModule forum = getForum(moduleId);
		JsonObject body = new JsonObject();
		body.addProperty("userName", userName);
		body.addProperty("password", password);
		JsonElement reply = request(forum.url + "signin", body);
		if (reply != null) {
			forum.user = gson.fromJson(reply.getAsJsonObject().get("user"), ForumModule.User.class);
			forum.session = reply.getAsJsonObject().get("session").getAsString();
		}
	}

	/** Ends the server session; false when there was none or the server did not end it. */
	public boolean signOut(long moduleId) {
		ForumModule forum = getForum(moduleId);
		if (forum.session == null)
			return false;
		JsonObject body = new JsonObject();
		body.addProperty("session", forum.session);
		try {
			boolean ended = request(forum.url + "signout", body) != null;
			forum.session = null;
			return ended;
		} catch (IOException ex) {
			ErrorLogger.log(ex);
			return false;
		}
	}

	/** Sends body as a POST, or a GET without one; returns null when the server refuses (4xx). */
	private JsonElement request(String url, JsonObject body) throws IOException {
		HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
		try {
			if (body != null) {
				connection.setDoOutput(true);
				connection.setRequestProperty("Content-Type", "application/json");
				OutputStream out = connection.getOutputStream();
				out.write(body.toString().getBytes(StandardCharsets.UTF_8));
				out.close();
			}
			int code = connection.getResponseCode();
			if (code >= 400 && code < 500)
				return null;
			if (code != HttpURLConnection.HTTP_OK)
				throw new IOException(url + " answered " + code);
			Reader reader = new InputStreamReader(connection.getInputStream(), StandardCharsets.UTF_8);
			try {
				return JsonParser.parseReader(reader);
			} finally {
				reader.close();
			}
		} finally {
			connection.disconnect();
		}
	}
}
