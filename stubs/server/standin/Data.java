/*
 * Part of the stand-in servers (see StandInServer): reads stubs/data/standin-data.json from the
 * class path, and helps the handlers with queries, form and multipart bodies, and answers.
 */
package standin;

import com.sun.net.httpserver.HttpExchange;

import org.json.JSONObject;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URLDecoder;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

public final class Data {

	private static final Pattern PART_NAME = Pattern.compile(";\\s*name=\"([^\"]*)\"");
	private static final Pattern PART_CHARSET = Pattern.compile("charset=([\\w.:-]+)");

	private static JSONObject data;

	private Data() {
	}

	/** The parsed data file; each caller reads only its own section. */
	public static synchronized JSONObject json() {
		if (data == null) {
			try (InputStream in = Data.class.getResourceAsStream("/standin-data.json")) {
				data = new JSONObject(new String(readAll(in), StandardCharsets.UTF_8));
			} catch (Exception e) {
				throw new IllegalStateException("stand-in data file unreadable", e);
			}
		}
		return data;
	}

	public static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[8192];
		int n;
		while ((n = in.read(buffer)) != -1) {
			out.write(buffer, 0, n);
		}
		return out.toByteArray();
	}

	/** Query parameters of the request url, and the fields of a form-encoded or multipart body. */
	public static Map<String, String> params(HttpExchange exchange, byte[] body) {
		return params(exchange, body, new HashMap<String, byte[]>());
	}

	/**
	 * As params(exchange, body); the file fields of a multipart body (those with a filename) go,
	 * as sent, into files instead.
	 */
	public static Map<String, String> params(HttpExchange exchange, byte[] body, Map<String, byte[]> files) {
		Map<String, String> params = new HashMap<String, String>();
		parse(exchange.getRequestURI().getRawQuery(), params);
		String type = exchange.getRequestHeaders().getFirst("Content-Type");
		if (body != null && type != null && type.startsWith("application/x-www-form-urlencoded")) {
			parse(new String(body, StandardCharsets.ISO_8859_1), params);
		}
		if (body != null && type != null && type.startsWith("multipart/form-data") && type.contains("boundary=")) {
			parseMultipart("--" + type.substring(type.indexOf("boundary=") + 9).replace("\"", ""), body, params, files);
		}
		return params;
	}

	/**
	 * Text fields are decoded with the charset their part names (UTF-8 when none). ISO-8859-1 maps
	 * each byte to one char, so indexes in the text are indexes in the body.
	 */
	private static void parseMultipart(String boundary, byte[] body, Map<String, String> params, Map<String, byte[]> files) {
		String text = new String(body, StandardCharsets.ISO_8859_1);
		int start = text.indexOf(boundary);
		while (start >= 0) {
			int headersStart = start + boundary.length() + 2;
			int next = text.indexOf("\r\n" + boundary, headersStart);
			int headersEnd = text.indexOf("\r\n\r\n", headersStart);
			if (next < 0 || headersEnd < 0 || headersEnd > next) {
				break;
			}
			String headers = text.substring(headersStart, headersEnd);
			byte[] data = text.substring(headersEnd + 4, next).getBytes(StandardCharsets.ISO_8859_1);
			Matcher name = PART_NAME.matcher(headers);
			if (name.find()) {
				if (headers.contains("filename=")) {
					files.put(name.group(1), data);
				} else {
					Matcher charset = PART_CHARSET.matcher(headers);
					params.put(name.group(1), new String(data, charset.find() ? Charset.forName(charset.group(1)) : StandardCharsets.UTF_8));
				}
			}
			start = next + 2;
		}
	}

	private static void parse(String query, Map<String, String> into) {
		if (query == null || query.isEmpty()) {
			return;
		}
		for (String pair : query.split("&")) {
			int eq = pair.indexOf('=');
			String key = eq < 0 ? pair : pair.substring(0, eq);
			String value = eq < 0 ? "" : pair.substring(eq + 1);
			into.put(decode(key), decode(value));
		}
	}

	private static String decode(String s) {
		return URLDecoder.decode(s, StandardCharsets.UTF_8);
	}

	public static void send(HttpExchange exchange, int status, String contentType, byte[] body) throws IOException {
		exchange.getResponseHeaders().set("Content-Type", contentType);
		exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(body);
		}
	}

	public static void sendJson(HttpExchange exchange, int status, JSONObject json) throws IOException {
		send(exchange, status, "application/json; charset=utf-8", json.toString().getBytes(StandardCharsets.UTF_8));
	}

	/** A PNG of width x height pixels, all of colour rgb. */
	public static byte[] png(int rgb, int width, int height) throws IOException {
		BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
		int[] pixels = new int[width * height];
		Arrays.fill(pixels, rgb);
		image.setRGB(0, 0, width, height, pixels, 0, width);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(image, "png", out);
		return out.toByteArray();
	}
}
