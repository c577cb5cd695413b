/*
 * Stand-in for Google's reverse geocoding (not the real service), part of the stand-in servers (see
 * StandInServer), mounted at /geocode/. /geocode/json?latlng=LAT,LNG answers the nearest place of
 * the "app" section's "places" in stubs/data/standin-data.json, within 50 km, in the
 * results / address_components / types shape that JSONParser.parseLocationAddress reads; farther
 * from every place it answers ZERO_RESULTS.
 */
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.nio.charset.StandardCharsets;

public class Geocoder implements HttpHandler {

	private static final double RADIUS_KM = 50;
	private static final double EARTH_RADIUS_KM = 6371;

	@Override
	public void handle(HttpExchange exchange) throws IOException {
		if (!exchange.getRequestURI().getPath().equals("/geocode/json")) {
			Data.send(exchange, 404, "text/plain", "no such endpoint".getBytes(StandardCharsets.UTF_8));
			return;
		}
		// Only latlng is read and any key parameter is ignored, whereas Google's geocoding service
		// answers REQUEST_DENIED to a request without a valid key.
		String latlng = Data.params(exchange, Data.readAll(exchange.getRequestBody())).get("latlng");
		try {
			Data.sendJson(exchange, 200, answer(latlng));
		} catch (JSONException e) {
			throw new IOException(e);
		}
	}

	private JSONObject answer(String latlng) throws JSONException {
		double lat;
		double lng;
		try {
			String[] parts = latlng.split(",");
			lat = Double.parseDouble(parts[0].trim());
			lng = Double.parseDouble(parts[1].trim());
		} catch (RuntimeException e) {
			return new JSONObject().put("status", "INVALID_REQUEST").put("results", new JSONArray());
		}
		JSONArray places = Data.json().getJSONObject("app").getJSONArray("places");
		JSONObject nearest = null;
		double nearestKm = RADIUS_KM;
		for (int i = 0; i < places.length(); i++) {
			JSONObject place = places.getJSONObject(i);
			double km = distanceKm(lat, lng, place.getDouble("lat"), place.getDouble("lng"));
			if (km <= nearestKm) {
				nearest = place;
				nearestKm = km;
			}
		}
		if (nearest == null) {
			return new JSONObject().put("status", "ZERO_RESULTS").put("results", new JSONArray());
		}
		JSONArray components = new JSONArray();
		StringBuilder address = new StringBuilder(nearest.getString("city"));
		components.put(component(nearest.getString("city"), "locality"));
		// Places of countries without states have no first-level area.
		if (!nearest.getString("state").isEmpty()) {
			components.put(component(nearest.getString("state"), "administrative_area_level_1"));
			address.append(", ").append(nearest.getString("state"));
		}
		components.put(component(nearest.getString("country"), "country"));
		address.append(", ").append(nearest.getString("country"));
		// At most one result is sent, holding only address_components and formatted_address,
		// whereas Google's results also carry geometry, place_id and types and usually come at
		// several levels of detail.
		JSONObject result = new JSONObject().put("address_components", components)
				.put("formatted_address", address.toString());
		return new JSONObject().put("status", "OK").put("results", new JSONArray().put(result));
	}

	private static JSONObject component(String name, String type) throws JSONException {
		return new JSONObject().put("long_name", name).put("types", new JSONArray().put(type).put("political"));
	}

	/** Great-circle distance (haversine). */
	private static double distanceKm(double lat1, double lng1, double lat2, double lng2) {
		double dLat = Math.toRadians(lat2 - lat1);
		double dLng = Math.toRadians(lng2 - lng1);
		double a = Math.sin(dLat / 2) * Math.sin(dLat / 2) + Math.cos(Math.toRadians(lat1))
				* Math.cos(Math.toRadians(lat2)) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
		return 2 * EARTH_RADIUS_KM * Math.asin(Math.sqrt(a));
	}
}
