/*
 * Feeds hand-written JSON answers to JSONParser.parse with a type number and checks the object
 * that comes back, which fields stay null or false, and when a JSONException is thrown. Each test
 * groups the cases by kind of answer: user and status replies, ad lists, and place lookups. The
 * only tie between a type number and a result class here is the cast each case makes.
 */
package com.daltero.j4u.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.daltero.j4u.userlogin_registration.UserLogin;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The rules by which JSONParser reads the servers' answers. */
@RunWith(RobolectricTestRunner.class)
public class JSONParserTest {

	/**
	 * JUnit creates a new instance per test, so each test starts with a fresh parser; within a
	 * test it keeps state between calls, which the ads test's assertSame relies on.
	 */
	private final JSONParser parser = new JSONParser();

	private Object parse(String json, int type) throws JSONException {
		return parser.parse(new JSONObject(json), type);
	}

	/**
	 * Passes only when parse throws JSONException; any other exception escapes and fails the test.
	 */
	private void assertThrows(String json, int type) {
		try {
			parse(json, type);
			fail("no JSONException for " + json);
		} catch (JSONException expected) {
		}
	}

	/**
	 * The details fields a success requires besides the optional id; empty strings still count as
	 * present, and the tests drop one field to show it is required.
	 */
	private static final String DETAILS = "\"first_name\":\"A\",\"last_name\":\"B\",\"username\":\"a@x.com\",\"dob\":\"1-2-1990\","
			+ "\"gender\":\"Male\",\"marital_status\":\"Single\",\"no_of_kids\":\"\",\"paypal_user\":\"\",\"bankName\":\"\",\"accountNumber\":\"\","
			+ "\"swiftCode\":\"\",\"monthly_income\":\"\",\"address\":\"\",\"city\":\"C\",\"state\":\"S\",\"country\":\"K\","
			+ "\"zip_code\":\"\",\"mobile\":\"12345678\",\"isdCode\":\"1\",\"countryId\":\"1\",\"stateId\":\"11\",\"cityId\":\"111\","
			+ "\"idn\":\"\",\"paypalApplicable\":true";

	@Test
	public void statusDecidesWhatIsReadAndErrorCodesAreKept() throws Exception {
		// failure: only the code, no details needed
		UserLogin failed = (UserLogin) parse("{\"status\":\"failure\",\"errorMessages\":{\"statusCode\":103}}", 0);
		assertEquals("failure", failed.getResponse());
		assertEquals(103, failed.getErrorStatusCode());
		// success: id and email are optional, "activate" counts only with an id, activityId is top level
		UserLogin noId = (UserLogin) parse("{\"status\":\"success\",\"activate\":true,\"activityId\":\"7\",\"details\":{" + DETAILS + "}}", 0);
		// The success object reads id and email as null when details lacks them, instead of
		// throwing.
		assertNull(noId.getId());
		assertNull(noId.getEmail());
		// activate is true in the JSON but reads false here, because details has no id.
		assertFalse(noId.getActivation());
		assertEquals("7", noId.getActivityId());
		UserLogin withId = (UserLogin) parse("{\"status\":\"success\",\"activate\":true,\"details\":{\"id\":\"5\"," + DETAILS + "}}", 16);
		assertEquals("5", withId.getId());
		assertTrue(withId.getActivation());
		// success: the other details are required
		assertThrows("{\"status\":\"success\",\"details\":{" + DETAILS.replace("\"zip_code\":\"\",", "") + "}}", 4);
		// A success with no details object throws.
		assertThrows("{\"status\":\"success\"}", 0);

		// isShared is read only on success, and is then required
		IsSharedObject refused = (IsSharedObject) parse("{\"status\":\"failure\",\"errorMessages\":{\"statusCode\":108}}", 17);
		assertEquals(108, refused.getErrorStatusCode());
		// On failure isShared stays false, since the flag is read only on success.
		assertFalse(refused.isShared());
		assertTrue(((IsSharedObject) parse("{\"status\":\"success\",\"isShared\":true}", 17)).isShared());
		assertThrows("{\"status\":\"success\"}", 17);

		// shareAd: the first entry of errors.node is the message
		ResponceObject share = (ResponceObject) parse("{\"status\":\"failure\",\"errorMessages\":{\"statusCode\":107},"
				+ "\"errors\":{\"node\":[\"already shared\",\"second\"]}}", 10);
		// Only the first entry of errors.node is kept; the second is ignored.
		assertEquals("already shared", share.getErrors());
		assertEquals(107, share.getErrorStatusCode());

		// forgot / change password need the message on success; logout gives the status text
		assertEquals("sent", ((UserLogin) parse("{\"status\":\"success\",\"message\":\"sent\"}", 5)).getMessage());
		assertThrows("{\"status\":\"success\"}", 6);
		assertEquals(105, ((UserLogin) parse("{\"status\":\"failure\",\"errorMessages\":{\"statusCode\":105}}", 6)).getErrorStatusCode());
		// This type returns the status string itself, not a wrapper object.
		assertEquals("failure", parse("{\"status\":\"failure\"}", 8));
		// terms: nothing filled in unless success
		TermsAndCondtions terms = (TermsAndCondtions) parse("{\"status\":\"failure\"}", 15);
		// Even status stays null on failure, since nothing is read.
		assertNull(terms.getStatus());
		assertNull(terms.getVersion());
	}

	/**
	 * Builds one ad with every required field; extra goes in before the closing brace, so it must
	 * start with a comma.
	 */
	private static String ad(String id, String extra) {
		return "{\"id\":\"" + id + "\",\"image\":\"i\",\"thumbImage\":\"t\",\"description\":\"d\",\"facebookPage\":\"f\","
				+ "\"twitterPage\":\"w\",\"flickerPage\":\"k\",\"website\":\"s\"" + extra + "}";
	}

	@SuppressWarnings("unchecked")
	@Test
	public void adsKeepOptionalDefaultsAndThePreviousListOnFailure() throws Exception {
		// With no earlier list, a failure gives null.
		assertNull(parse("{\"status\":\"failure\"}", 2));
		List<SingleAdvertisement> ads = (List<SingleAdvertisement>) parse("{\"status\":\"success\",\"ads\":["
				+ ad("1", "") + "," + ad("2", ",\"sound\":\"snd\",\"facebook\":true,\"twitter\":true,\"flicker\":true,\"call\":true") + "]}", 2);
		assertEquals(2, ads.size());
		SingleAdvertisement plain = ads.get(0);
		assertNull(plain.getSoundUrl());
		assertFalse(plain.isFacebookShare() || plain.isTwitterShare() || plain.isFlickerShare() || plain.isCallShare());
		SingleAdvertisement shared = ads.get(1);
		assertEquals("snd", shared.getSoundUrl());
		assertTrue(shared.isFacebookShare() && shared.isTwitterShare() && shared.isFlickerShare() && shared.isCallShare());
		// After a success, a failure returns the very same list object, so the last ads stay in
		// use.
		assertSame(ads, parse("{\"status\":\"failure\"}", 2));
		// One ad missing website makes the whole list throw.
		assertThrows("{\"status\":\"success\",\"ads\":[" + ad("3", "").replace(",\"website\":\"s\"", "") + "]}", 2);

		// a single (call) ad: the first of "ads", none when empty; no status check
		assertEquals("4", ((SingleAdvertisement) parse("{\"ads\":[" + ad("4", "") + "," + ad("5", "") + "]}", 14)).getId());
		assertNull(parse("{\"status\":\"success\",\"ads\":[]}", 14));
		// A failure without an ads array throws, since this type reads the array whatever the
		// status.
		assertThrows("{\"status\":\"failure\"}", 14);
		assertNull(parse("{\"status\":\"success\"}", 3));
	}

	@SuppressWarnings("unchecked")
	@Test
	public void placesReadPaypalFlagsAndAddressComponentsByFirstType() throws Exception {
		List<LocationObject> countries = (List<LocationObject>) parse("{\"status\":\"success\",\"countries\":["
				+ "{\"country_id\":\"1\",\"country_name\":\"A\",\"isd_code\":\"1\",\"paypal\":\"Y\"},"
				+ "{\"country_id\":\"2\",\"country_name\":\"B\",\"isd_code\":\"2\",\"paypal\":\"y\"},"
				+ "{\"country_id\":\"3\",\"country_name\":\"C\",\"isd_code\":\"356\",\"paypal\":\"N\"}]}", 11);
		// The paypal flag is matched without regard to case: Y and y read true, N reads false.
		assertTrue(countries.get(0).isPaypalEnable());
		assertTrue(countries.get(1).isPaypalEnable());
		assertFalse(countries.get(2).isPaypalEnable());
		assertEquals("356", countries.get(2).getIsdCode());
		// A failure gives an empty list, not null.
		assertTrue(((List<LocationObject>) parse("{\"status\":\"failure\"}", 12)).isEmpty());
		List<LocationObject> cities = (List<LocationObject>) parse("{\"status\":\"success\",\"cities\":[{\"city_id\":\"201\",\"city_name\":\"Valletta\"}]}", 13);
		assertEquals("201", cities.get(0).getLocationId());
		assertEquals("Valletta", cities.get(0).getLocationName());

		// Only the first result is read, so Elsewhere is ignored, and a component counts only by
		// its first type: Mission starts with neighborhood, so it is not the city, while a string
		// in place of the types array and an empty array are skipped without error.
		LocationAddress address = (LocationAddress) parse("{\"status\":\"OK\",\"results\":[{\"address_components\":["
				+ "{\"long_name\":\"Mission\",\"types\":[\"neighborhood\",\"locality\"]},"
				+ "{\"long_name\":\"San Francisco\",\"types\":[\"locality\",\"political\"]},"
				+ "{\"long_name\":\"broken\",\"types\":\"locality\"},"
				+ "{\"long_name\":\"nothing\",\"types\":[]},"
				+ "{\"long_name\":\"California\",\"types\":[\"administrative_area_level_1\",\"political\"]},"
				+ "{\"long_name\":\"United States\",\"types\":[\"country\",\"political\"]}]},"
				+ "{\"address_components\":[{\"long_name\":\"Elsewhere\",\"types\":[\"locality\"]}]}]}", 9);
		assertEquals("San Francisco", address.getCity());
		assertEquals("California", address.getState());
		assertEquals("United States", address.getCountry());
		// A non-OK status, an empty results array and a bare object all give an address with null
		// fields rather than an exception.
		for (String none : new String[] { "{\"status\":\"ZERO_RESULTS\",\"results\":[]}", "{\"status\":\"OK\",\"results\":[]}", "{}" }) {
			LocationAddress empty = (LocationAddress) parse(none, 9);
			assertNull(empty.getCity());
			assertNull(empty.getCountry());
		}
	}
}
