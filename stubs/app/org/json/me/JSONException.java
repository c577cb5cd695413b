/*
 * Stand-in for the J2ME JSON library's org.json.me.JSONException (no registry serves that
 * library): carries the failures of android's org.json to com.solrinex.api.
 */
package org.json.me;

public class JSONException extends Exception {

	public JSONException(String message) {
		super(message);
	}
}
