/*
 * A stand-in for the upload service that com.solrinex.api talks to (not the real service), mounted
 * at /solrinex/: authenticate, getId, getLastByte, upload, uploadOrResume, uploadAndPost,
 * uploadOrResumeAndPost and createPlaylist under /solrinex/api/. Accounts and the token lifetime
 * come from the "solrinex" section of the data file; tokens, media bytes and playlists are kept in
 * memory. Every answer is {"rsp":{"stat":"ok",...}} or {"rsp":{"stat":"fail","err":{"code","msg"}}}.
 * The account named by "picture_user" has a profile picture at /solrinex/picture.png, sent chunked.
 */
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public class UploadApi implements HttpHandler {

	private static final String PREFIX = "/solrinex/api/";
	private static final String PICTURE = "/solrinex/picture.png";
	/** Values of an upload request that its answer repeats. */
	private static final String[] ECHOED = { "playlist_id", "user_tags", "vidResponse_parent", "geo_latitude",
			"geo_longitude" };

	/** token -> { username, expiry in ms } */
	private static final Map<String, Object[]> tokens = new HashMap<String, Object[]>();
	/** media id -> the bytes received so far; their count is the media's last_byte. */
	private static final Map<String, byte[]> media = new HashMap<String, byte[]>();
	private static int mediaCount;
	private static int playlistCount;

	/** An error answer. */
	private static final class Failure extends Exception {
		final String code;

		Failure(String code, String message) {
			super(message);
			this.code = code;
		}
	}

	/** The bytes held for a media id (a copy), or null. */
	public static synchronized byte[] mediaBytes(String mediaId) {
		byte[] held = media.get(mediaId);
		return held == null ? null : held.clone();
	}

	/** The profile picture of the accounts that have one. */
	public static byte[] picture() throws IOException {
		return Data.png(0x3366cc, 8, 8);
	}

	/** Lets a test make every token issued so far expire. */
	public static synchronized void expireTokens() {
		for (Object[] token : tokens.values()) {
			token[1] = System.currentTimeMillis() - 1;
		}
	}

	@Override
	public void handle(HttpExchange exchange) throws IOException {
		byte[] body = Data.readAll(exchange.getRequestBody());
		Map<String, byte[]> files = new HashMap<String, byte[]>();
		Map<String, String> params = Data.params(exchange, body, files);
		String path = exchange.getRequestURI().getPath();
		if (path.equals(PICTURE)) {
			exchange.sendResponseHeaders(200, 0); // chunked: no content length
			try (OutputStream out = exchange.getResponseBody()) {
				out.write(picture());
			}
			return;
		}
		try {
			JSONObject rsp;
			try {
				rsp = path.startsWith(PREFIX) ? answer(path.substring(PREFIX.length()), params, files) : null;
			} catch (Failure f) {
				rsp = new JSONObject().put("stat", "fail")
						.put("err", new JSONObject().put("code", f.code).put("msg", f.getMessage()));
			}
			if (rsp == null) {
				Data.send(exchange, 404, "text/plain", ("no such call: " + path).getBytes(StandardCharsets.UTF_8));
			} else {
				Data.sendJson(exchange, 200, new JSONObject().put("rsp", rsp));
			}
		} catch (JSONException e) {
			throw new IOException(e);
		}
	}

	private static synchronized JSONObject answer(String call, Map<String, String> params, Map<String, byte[]> files)
			throws Failure, JSONException {
		if (call.equals("authenticate")) {
			String user = account(params.get("username"), params.get("password"));
			JSONObject solrinex = Data.json().getJSONObject("solrinex");
			long ttl = solrinex.getLong("token_ttl_minutes");
			String token = UUID.randomUUID().toString();
			tokens.put(token, new Object[] { user, System.currentTimeMillis() + ttl * 60000L });
			String picture = user.equals(solrinex.optString("picture_user")) ? StandInServer.baseUrl() + PICTURE : "";
			return ok(user).put("token", token).put("ttl", ttl).put("profilepic", picture).put("profvalue", "");
		} else if (call.equals("getId")) {
			String user = user(params);
			String id = String.valueOf(++mediaCount);
			media.put(id, new byte[0]);
			return ok(user).put("media_id", id);
		} else if (call.equals("getLastByte")) {
			String user = user(params);
			return ok(user).put("last_byte", held(params.get("media_id")).length);
		} else if (call.equals("upload") || call.equals("uploadOrResume") || call.equals("uploadAndPost")
				|| call.equals("uploadOrResumeAndPost")) {
			return upload(user(params), params, files.get("media"));
		} else if (call.equals("createPlaylist")) {
			String user = user(params);
			String id = "pl" + (++playlistCount);
			return ok(user).put("playlist_id", id).put("playlist_url", StandInServer.baseUrl() + "/solrinex/playlist/" + id);
		}
		return null;
	}

	/**
	 * Stores the media part at bytePos (0 when not given) of the given media id, or of a new one,
	 * dropping anything held past that position.
	 */
	private static JSONObject upload(String user, Map<String, String> params, byte[] data) throws Failure, JSONException {
		if (data == null) {
			throw new Failure("1003", "no media part");
		}
		String id = params.get("media_id");
		if (id == null) {
			id = String.valueOf(++mediaCount);
			media.put(id, new byte[0]);
		}
		byte[] held = held(id);
		int pos = params.containsKey("bytePos") ? Integer.parseInt(params.get("bytePos")) : 0;
		if (pos > held.length) {
			throw new Failure("1003", "bytePos " + pos + " is past the last byte " + held.length);
		}
		byte[] stored = Arrays.copyOf(held, pos + data.length);
		System.arraycopy(data, 0, stored, pos, data.length);
		media.put(id, stored);
		JSONObject rsp = ok(user).put("media_id", id).put("media_url", StandInServer.baseUrl() + "/solrinex/media/" + id)
				.put("last_byte", stored.length);
		for (String name : ECHOED) {
			if (params.containsKey(name)) {
				rsp.put(name, params.get(name));
			}
		}
		return rsp;
	}

	private static byte[] held(String mediaId) throws Failure {
		byte[] held = media.get(mediaId);
		if (held == null) {
			throw new Failure("1003", "unknown media id " + mediaId);
		}
		return held;
	}

	private static JSONObject ok(String user) throws JSONException {
		return new JSONObject().put("stat", "ok").put("status_id", "1111").put("user_id", user);
	}

	/** The user of a request: by its token when one is sent, else by username and password. */
	private static String user(Map<String, String> params) throws Failure, JSONException {
		String token = params.get("token");
		if (token == null) {
			return account(params.get("username"), params.get("password"));
		}
		Object[] held = tokens.get(token);
		if (held == null) {
			throw new Failure("1001", "invalid token");
		}
		if ((Long) held[1] < System.currentTimeMillis()) {
			throw new Failure("1004", "token expired");
		}
		return (String) held[0];
	}

	private static String account(String username, String password) throws Failure, JSONException {
		JSONArray accounts = Data.json().getJSONObject("solrinex").getJSONArray("accounts");
		for (int i = 0; i < accounts.length(); i++) {
			JSONObject account = accounts.getJSONObject(i);
			if (account.getString("username").equals(username) && account.getString("password").equals(password)) {
				return username;
			}
		}
		throw new Failure("1001", "wrong username or password");
	}

}
