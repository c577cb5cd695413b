/*
 * A plain stand-in for Twitter's API (not the real service), as twitter4j 4.0.7 speaks to it:
 * the OAuth 1.0a token steps (request_token, the authorize confirm page, access_token), the
 * credentials check, status updates with or without a picture, and the users' profile images.
 * Consumers and users come from the "twitter" section of stubs/data/standin-data.json; tokens,
 * statuses and pictures are kept in memory. OAuth signatures are not checked, tokens are.
 */
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.awt.Color;
import java.io.IOException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class TwitterApi implements HttpHandler {

	private static final Pattern OAUTH_PARAM = Pattern.compile("(\\w+)=\"([^\"]*)\"");
	private static final AtomicLong NEXT_ID = new AtomicLong(1000);

	/** A request token: its consumer and callback, then the user who allowed it and the verifier. */
	private static class Grant {
		String consumer;
		String secret;
		String callback;
		JSONObject user;
		String verifier;
	}

	private static final Map<String, Grant> REQUEST_TOKENS = new ConcurrentHashMap<String, Grant>();
	/** Access token -> the user it signs in. */
	private static final Map<String, JSONObject> ACCESS_TOKENS = new ConcurrentHashMap<String, JSONObject>();
	private static final Map<Long, String> TEXTS = new ConcurrentHashMap<Long, String>();
	private static final Map<Long, byte[]> MEDIA = new ConcurrentHashMap<Long, byte[]>();

	/** The text of a status this server holds, or null. */
	public static String statusText(long id) {
		return TEXTS.get(id);
	}

	/** Whether a status with this text was posted. */
	public static boolean posted(String text) {
		return TEXTS.containsValue(text);
	}

	/** A copy of the picture posted with a status, or null. */
	public static byte[] statusMedia(long id) {
		byte[] media = MEDIA.get(id);
		return media == null ? null : media.clone();
	}

	@Override
	public void handle(HttpExchange exchange) throws IOException {
		try {
			String path = exchange.getRequestURI().getPath().substring("/twitter/".length());
			byte[] body = Data.readAll(exchange.getRequestBody());
			Map<String, byte[]> files = new HashMap<String, byte[]>();
			Map<String, String> params = Data.params(exchange, body, files);
			// The header's fields are read but oauth_signature is never verified, so any signature
			// passes, whereas Twitter answers 401 with code 32 when a signature does not match.
			Map<String, String> oauth = oauthHeader(exchange);
			if (path.equals("oauth/request_token")) {
				requestToken(exchange, params, oauth);
			} else if (path.equals("oauth/authorize")) {
				authorize(exchange, params);
			} else if (path.equals("oauth/access_token")) {
				accessToken(exchange, params, oauth);
			} else if (path.startsWith("profile_images/")) {
				profileImage(exchange, path.substring("profile_images/".length()));
			} else if (path.startsWith("1.1/")) {
				// No rate limits are kept here, whereas Twitter answers 429 with code 88 once a
				// window's limit is used up.
				JSONObject user = ACCESS_TOKENS.get(String.valueOf(oauth.get("oauth_token")));
				if (user == null) {
					error(exchange, 401, 89, "Invalid or expired token.");
				} else if (path.equals("1.1/account/verify_credentials.json")) {
					Data.sendJson(exchange, 200, userJson(exchange, user));
				} else if (path.equals("1.1/statuses/update.json")) {
					Data.sendJson(exchange, 200, newStatus(exchange, user, params.get("status"), null));
				} else if (path.equals("1.1/statuses/update_with_media.json")) {
					Data.sendJson(exchange, 200, newStatus(exchange, user, params.get("status"), files.get("media[]")));
				} else {
					error(exchange, 404, 34, "Sorry, that page does not exist.");
				}
			} else {
				error(exchange, 404, 34, "Sorry, that page does not exist.");
			}
		} catch (Exception e) {
			e.printStackTrace();
			error(exchange, 500, 131, "Internal error: " + e);
		}
	}

	private void requestToken(HttpExchange exchange, Map<String, String> params, Map<String, String> oauth)
			throws IOException, JSONException {
		String consumer = oauth.get("oauth_consumer_key");
		if (consumer == null || !consumers().has(consumer)) {
			sendText(exchange, 401, "Could not authenticate you.");
			return;
		}
		Grant grant = new Grant();
		grant.consumer = consumer;
		grant.secret = token();
		grant.callback = params.containsKey("oauth_callback") ? params.get("oauth_callback") : oauth.get("oauth_callback");
		String token = token();
		REQUEST_TOKENS.put(token, grant);
		sendText(exchange, 200, "oauth_token=" + token + "&oauth_token_secret=" + grant.secret
				+ "&oauth_callback_confirmed=true");
	}

	/** GET: the confirm page; POST (the page's form): the user allows the app, back to the callback. */
	private void authorize(HttpExchange exchange, Map<String, String> params) throws IOException, JSONException {
		String token = params.get("oauth_token");
		Grant grant = token == null ? null : REQUEST_TOKENS.get(token);
		if (grant == null) {
			sendHtml(exchange, 400, "<p>This page is no longer valid.</p>");
			return;
		}
		JSONArray users = Data.json().getJSONObject("twitter").getJSONArray("users");
		if (exchange.getRequestMethod().equals("POST")) {
			for (int i = 0; i < users.length(); i++) {
				if (users.getJSONObject(i).getString("screen_name").equals(params.get("screen_name"))) {
					grant.user = users.getJSONObject(i);
					grant.verifier = token();
					String callback = grant.callback + (grant.callback.contains("?") ? "&" : "?")
							+ "oauth_token=" + token + "&oauth_verifier=" + grant.verifier;
					exchange.getResponseHeaders().set("Location", callback);
					sendHtml(exchange, 302, "<p>Redirecting you back to the application.</p>");
					return;
				}
			}
			sendHtml(exchange, 403, "<p>Unknown account.</p>");
			return;
		}
		// Any listed screen name can be picked with no password, unlike Twitter's authorize page,
		// which makes the user sign in first.
		StringBuilder page = new StringBuilder("<h1>Authorize the application to use your account?</h1>")
				.append("<form method=\"post\" action=\"authorize\">")
				.append("<input type=\"hidden\" name=\"oauth_token\" value=\"").append(token).append("\">")
				.append("<select name=\"screen_name\">");
		for (int i = 0; i < users.length(); i++) {
			String name = users.getJSONObject(i).getString("screen_name");
			page.append("<option value=\"").append(name).append("\">@").append(name).append("</option>");
		}
		page.append("</select><input type=\"submit\" value=\"Authorize app\"></form>");
		sendHtml(exchange, 200, page.toString());
	}

	private void accessToken(HttpExchange exchange, Map<String, String> params, Map<String, String> oauth)
			throws IOException, JSONException {
		String token = oauth.get("oauth_token");
		String verifier = params.containsKey("oauth_verifier") ? params.get("oauth_verifier") : oauth.get("oauth_verifier");
		Grant grant = token == null ? null : REQUEST_TOKENS.get(token);
		if (grant == null || grant.verifier == null || !grant.verifier.equals(verifier)
				|| !grant.consumer.equals(oauth.get("oauth_consumer_key"))) {
			sendText(exchange, 401, "Invalid request token.");
			return;
		}
		REQUEST_TOKENS.remove(token);
		long userId = grant.user.getLong("id");
		String access = userId + "-" + token();
		ACCESS_TOKENS.put(access, grant.user);
		// The returned token secret is not stored, so later requests signed with any secret are
		// still accepted.
		sendText(exchange, 200, "oauth_token=" + access + "&oauth_token_secret=" + token() + "&user_id=" + userId
				+ "&screen_name=" + grant.user.getString("screen_name"));
	}

	private JSONObject newStatus(HttpExchange exchange, JSONObject user, String text, byte[] media)
			throws JSONException {
		// Every status is taken: a missing one becomes empty text, with no length limit and no
		// duplicate check, whereas Twitter rejects a missing status, text over its length limit
		// and a repeat of the user's last status (code 187).
		long id = NEXT_ID.getAndIncrement();
		TEXTS.put(id, text == null ? "" : text);
		if (media != null) {
			MEDIA.put(id, media);
		}
		return new JSONObject().put("id", id).put("id_str", String.valueOf(id)).put("text", TEXTS.get(id))
				.put("created_at", twitterDate(new Date())).put("source", "web").put("truncated", false)
				.put("favorited", false).put("retweeted", false).put("retweet_count", 0).put("favorite_count", 0)
				.put("user", userJson(exchange, user));
	}

	private JSONObject userJson(HttpExchange exchange, JSONObject user) throws JSONException {
		String screenName = user.getString("screen_name");
		// Both image fields get the same http URL on this server, and that picture is a generated
		// square, unlike Twitter, which gives an https URL in profile_image_url_https and serves
		// the user's uploaded image.
		String image = "http://" + exchange.getRequestHeaders().getFirst("Host") + "/twitter/profile_images/"
				+ screenName + ".png";
		return new JSONObject().put("id", user.getLong("id")).put("id_str", String.valueOf(user.getLong("id")))
				.put("name", user.getString("name")).put("screen_name", screenName)
				.put("profile_image_url", image).put("profile_image_url_https", image);
	}

	/** A square in a colour taken from the screen name. */
	private void profileImage(HttpExchange exchange, String file) throws IOException {
		Data.send(exchange, 200, "image/png", Data.png(new Color(file.hashCode() | 0x404040).getRGB(), 48, 48));
	}

	private static JSONObject consumers() throws JSONException {
		return Data.json().getJSONObject("twitter").getJSONObject("consumers");
	}

	private static String token() {
		return UUID.randomUUID().toString().replace("-", "");
	}

	private static String twitterDate(Date date) {
		SimpleDateFormat format = new SimpleDateFormat("EEE MMM dd HH:mm:ss Z yyyy", Locale.US);
		format.setTimeZone(TimeZone.getTimeZone("UTC"));
		return format.format(date);
	}

	/** The fields of the "Authorization: OAuth k="v", ..." header, decoded. */
	private static Map<String, String> oauthHeader(HttpExchange exchange) {
		Map<String, String> oauth = new HashMap<String, String>();
		String header = exchange.getRequestHeaders().getFirst("Authorization");
		if (header != null && header.startsWith("OAuth ")) {
			Matcher m = OAUTH_PARAM.matcher(header);
			while (m.find()) {
				oauth.put(m.group(1), URLDecoder.decode(m.group(2), StandardCharsets.UTF_8));
			}
		}
		return oauth;
	}

	private static void error(HttpExchange exchange, int status, int code, String message) throws IOException {
		String json = "{\"errors\":[{\"code\":" + code + ",\"message\":" + JSONObject.quote(message) + "}]}";
		Data.send(exchange, status, "application/json; charset=utf-8", json.getBytes(StandardCharsets.UTF_8));
	}

	private static void sendText(HttpExchange exchange, int status, String text) throws IOException {
		Data.send(exchange, status, "text/html; charset=utf-8", text.getBytes(StandardCharsets.UTF_8));
	}

	private static void sendHtml(HttpExchange exchange, int status, String body) throws IOException {
		sendText(exchange, status, "<html><body>" + body + "</body></html>");
	}
}
