/*
 * Stand-in for the J2ME JSON library's org.json.me.JSONObject (no registry serves that library):
 * only the members com.solrinex.api uses, handing on to android's org.json.JSONObject.
 */
package org.json.me;

/**
 * Wraps android's org.json.JSONObject, rethrowing its failures as org.json.me.JSONException with
 * the same message and unwrapping nested wrappers on put.
 */
public class JSONObject {

	private final org.json.JSONObject mObject;

	public JSONObject() {
		mObject = new org.json.JSONObject();
	}

	public JSONObject(String source) throws JSONException {
		try {
			mObject = new org.json.JSONObject(source);
		} catch (org.json.JSONException e) {
			throw new JSONException(e.getMessage());
		}
	}

	private JSONObject(org.json.JSONObject object) {
		mObject = object;
	}

	public JSONObject getJSONObject(String key) throws JSONException {
		try {
			return new JSONObject(mObject.getJSONObject(key));
		} catch (org.json.JSONException e) {
			throw new JSONException(e.getMessage());
		}
	}

	public String getString(String key) throws JSONException {
		try {
			return mObject.getString(key);
		} catch (org.json.JSONException e) {
			throw new JSONException(e.getMessage());
		}
	}

	public String optString(String key) {
		return mObject.optString(key);
	}

	public JSONObject put(String key, Object value) throws JSONException {
		try {
			mObject.put(key, value instanceof JSONObject ? ((JSONObject) value).mObject : value);
		} catch (org.json.JSONException e) {
			throw new JSONException(e.getMessage());
		}
		return this;
	}

	@Override
	public String toString() {
		return mObject.toString();
	}
}
