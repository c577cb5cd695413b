/*
 * Keeps one process-wide wrapper around a single private SharedPreferences file, plus the string
 * keys under which profile, payment, call-advertisement, overlay and user-location values are
 * stored. Callers get the wrapper from getInstance, write through the typed putdata overloads or
 * removeKey, each of which commits straight away, and read by taking the underlying
 * SharedPreferences from getpreferences. The key constants are only names, so a key must be read
 * back with the getter matching the type it was written with.
 */
package com.daltero.j4u.utils;

import android.content.Context;
import android.content.SharedPreferences;

public class Just4uSharedPreferences {
	/**
	 * Name of the preferences file; values stored under a different name are not seen here.
	 */
	private static final String PREFERENCE_NAME = "J4UPrefs";
	/**
	 * Built on the first getInstance call and reused after that.
	 */
	private static Just4uSharedPreferences instance;

	public static final String FIRST_NAME = "first_name";
	public static final String LAST_NAME = "last_name";
	public static final String EMAIL = "email";
	public static final String PASSWORD = "password";
	public static final String DOB = "dob";
	public static final String AGE = "age";
	public static final String GENDER = "gender";
	public static final String ACC_NUMBER = "acc_number";
	public static final String ISD_CODE = "isd_code";
	public static final String MOBILE_NUMBER = "mobile";
	public static final String PHONE_NO = "phone_no";
	public static final String ADDRESS = "address";
	public static final String CITY = "city";
	public static final String CITY_ID = "city_id";
	public static final String STATE = "state";
	public static final String STATE_ID = "state_id";
	public static final String COUNTRY = "country";
	public static final String COUNTRY_ID = "country_id";
	public static final String ZIP = "zip";
	public static final String PAYPAL_APPLICABLE = "paypal_applicable";
	public static final String PAYPAL_ID = "paypal_id";
	public static final String BANK_NAME = "bank_name";
	public static final String USER_NAME = "user_name";
	public static final String SWIFT_CODE = "swift_code";
	public static final String NO_OF_KIDS = "no_of_kids";
	public static final String MONTLY_INCOME = "montly_income";
	public static final String MARITIAL_STAUS = "maritial_staus";
	public static final String ID_NUMBER = "id_number";
	public static final String AUTHENTICATION_COMPLETED = "authentication_completed";

	public static final String ADS_ON_CALL = "ads_on_call";
	public static final String CALL_ADVERTISE_ID = "call_advertise_id";
	public static final String CALL_ADVERTISE_SOUND_DOWNLOADED = "call_advertise_sound_downloaded";
	public static final String CALL_ADVERTISE_IMAGE_DOWNLOADED = "call_advertise_image_downloaded";
	public static final String CALL_ADVERTISE_SOUND_URL = "call_advertise_soundUrl";
	public static final String CALL_ADVERTISE_IMAGE_URL = "call_advertise_imageUrl";
	public static final String CALL_ADVERTISE_THUMB_URL = "call_advertise_thumbUrl";
	public static final String CALL_ADVERTISE_FACEBOOK_URL = "call_advertise_facebookUrl";
	public static final String CALL_ADVERTISE_TWITTER_URL = "call_advertise_twitterUrl";
	public static final String CALL_ADVERTISE_WEBSITE_URL = "call_advertise_websiteUrl";
	public static final String ACTIVITY_ID = "activityId";
	public static final String REG_ID = "registrationId";

	/**
	 * Overlay screen coordinates; putdata accepts int, long or float, and the reader must call the
	 * getter of the same type.
	 */
	public static final String J4U_OVERLAY_POSITION_X = "overlay_x_position";
	public static final String J4U_OVERLAY_POSITION_Y = "overlay_y_position";

	public static final String USER_LOCATION_CITY = "user_location_city";
	public static final String USER_LOCATION_STATE = "user_location_state";
	public static final String USER_LOCATION_COUNTRY = "user_location_country";

	// wrap the shared preferences
	private SharedPreferences preferences;

	// making a private constructor
	private Just4uSharedPreferences(Context c) {
		// MODE_PRIVATE: the file is accessible only to this app.
		preferences = c.getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE);
	}

	// Method to get the instance of this shared preference class
	public static Just4uSharedPreferences getInstance(Context c) {

		// Only the first caller's Context opens the file; later calls return the existing wrapper
		// and ignore their argument.
		if (instance == null) {
			instance = new Just4uSharedPreferences(c);
			return instance;
		} else {
			return instance;
		}

	}

	// Method to put a new value in SharedPreferences
	public boolean putdata(String key, String value) {
		// commit writes synchronously and returns true once the value is stored. Each call opens
		// and commits its own editor, so several keys written one after another are not saved as a
		// single unit.
		return preferences.edit().putString(key, value).commit();
	}

	public boolean putdata(String key, int value) {
		return preferences.edit().putInt(key, value).commit();
	}

	// method to remove key from shared preference
	public boolean removeKey(String key) {

		// Removing a key that is absent still commits and leaves the stored values unchanged.
		return preferences.edit().remove(key).commit();
	}

	public boolean putdata(String key, float value) {
		return preferences.edit().putFloat(key, value).commit();
	}

	public boolean putdata(String key, long value) {
		return preferences.edit().putLong(key, value).commit();
	}

	// This method is used to get the SharedPreferences object
	public SharedPreferences getpreferences() {
		// Reads go through this object, e.g. getBoolean(CALL_ADVERTISE_IMAGE_DOWNLOADED, false),
		// because the wrapper has no getters of its own.
		return preferences;
	}

	public boolean putdata(String key, boolean value) {
		return preferences.edit().putBoolean(key, value).commit();
	}
}
