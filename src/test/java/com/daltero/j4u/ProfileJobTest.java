/*
 * Exercises the profile screen end to end against the development API. Users are registered and
 * activated over HTTP, logged in through the real login screen, and the profile is reached from
 * the ads list's settings button. Other tests also use the static helpers api, newUser and logIn,
 * so what they return must stay the same: a parsed JSON answer, the new email, and the intent the
 * login screen starts. changePassword fills and submits the dialog the profile opens, and the
 * tests then check toasts, preferences and the server's own view of the password.
 */
package com.daltero.j4u;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.daltero.j4u.api.APIConstants;
import com.daltero.j4u.userlogin_registration.LoginActivity;
import com.daltero.j4u.userlogin_registration.Registration;
import com.daltero.j4u.utils.Just4uSharedPreferences;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import standin.AppApi;

/** The profile screen, from a logged-in session. */
@RunWith(RobolectricTestRunner.class)
public class ProfileJobTest extends JobSupport {

	/** Asks the stand-in API directly (a test's own look at the server). */
	public static JSONObject api(String query) throws Exception {
		// Appends the query to the base URL unchanged, so callers must percent-encode values
		// themselves; the whole body is parsed as one JSON object, and the stream closes even if
		// parsing throws.
		try (InputStream in = new URL(APIConstants.DEV_SERVER_ID + query).openStream()) {
			return new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
		}
	}

	/** Registers and activates a new San Francisco PayPal user through the API; gives its email (= username). */
	public static String newUser(String password) throws Exception {
		// A nanosecond clock value keeps each email and mobile number distinct across tests; the
		// mobile is 9 followed by n modulo one billion, e.g. n = 1234567890123 gives 9567890123.
		long n = System.nanoTime();
		String email = "t3." + n + "@example.com";
		// The last name is sent percent-encoded as UTF-8, which the profile test expects back with
		// its non-ASCII letter; the id in the answer is needed for the activation call.
		String id = api("user/register.json?first_name=Tess&last_name=T%C3%ABster&paypal_user_id=tess.pay@example.com&email="
				+ email + "&username=" + email + "&password=" + password
				+ "&terms_cond_version_no=1.2&dob=5-3-1990&gender=1&marital_status=1&no_of_kids=2&idn=T1&monthly_income="
				+ "&address=1%20Main%20St&city=111&state=11&country=1&zip_code=94103&mobile=9" + (n % 1000000000L))
				.getString("id");
		// Activation sends the code AppApi.lastCode gives for the new id.
		api("user/activationCode.json?userId=" + id + "&code=" + AppApi.lastCode(id));
		return email;
	}

	/** Logs in on the login screen; gives the intent of the screen it opens (the ads list). */
	public static Intent logIn(String email, String password) {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		((EditText) login.findViewById(R.id.jff_email_id)).setText(email);
		((EditText) login.findViewById(R.id.jff_password)).setText(password);
		// The login screen finishes itself when done, and only after that is the started ads-list
		// intent read.
		login.findViewById(R.id.jff_signin).performClick();
		waitFor(login::isFinishing);
		return shadowOf(login).getNextStartedActivity();
	}

	private static ProfileActivity openProfile(String email, String password) {
		// Builds the ads list from logIn's intent, as the login screen would have started it.
		Advertisement ads = Robolectric.buildActivity(Advertisement.class, logIn(email, password)).setup().get();
		ads.findViewById(R.id.settings).performClick();
		Intent profile = shadowOf(ads).getNextStartedActivity();
		// Fails at once if settings opened some other screen, before trying to build a
		// ProfileActivity from it.
		assertEquals(ProfileActivity.class.getName(), profile.getComponent().getClassName());
		return Robolectric.buildActivity(ProfileActivity.class, profile).setup().get();
	}

	private static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	private static void changePassword(ProfileActivity profile, String current, String fresh, String confirm) {
		profile.findViewById(R.id.change_user_password).performClick();
		// Takes the latest dialog right after the click, so it relies on the click showing the
		// dialog synchronously.
		Dialog dialog = ShadowDialog.getLatestDialog();
		((EditText) dialog.findViewById(R.id.current_password)).setText(current);
		((EditText) dialog.findViewById(R.id.new_password)).setText(fresh);
		((EditText) dialog.findViewById(R.id.confirm_passworde)).setText(confirm);
		// Only submits; callers wait for the resulting toast, since the field checks or the
		// server's answer may arrive later.
		dialog.findViewById(R.id.change_password).performClick();
	}

	@Test
	public void profileShowsEditsChangesPasswordSwitchesCallAdsAndLogsOut() throws Exception {
		String email = newUser("tess123");
		ProfileActivity profile = openProfile(email, "tess123");
		// a name beyond ASCII comes through as sent
		assertEquals("Tess T\u00ebster", text(profile, R.id.name));
		assertEquals(email, text(profile, R.id.profile_email));
		assertEquals("San Francisco", text(profile, R.id.profile_city));
		// Only the prefix is checked, because the rest of the number depends on the clock value
		// newUser used.
		assertTrue(text(profile, R.id.profile_mobile).startsWith("(1)-9"));

		profile.findViewById(R.id.editprofile).performClick();
		Intent edit = shadowOf(profile).getNextStartedActivity();
		// The edit button opens the registration screen in edit mode, marked by this extra.
		assertTrue(edit.getBooleanExtra("edit_profile", false));
		Registration registration = Robolectric.buildActivity(Registration.class, edit).setup().get();
		assertEquals("2", text(registration, R.id.no_of_kids));
		((EditText) registration.findViewById(R.id.first_name)).setText("Tessa");
		((EditText) registration.findViewById(R.id.address)).setText("2 Ocean Ave");
		registration.findViewById(R.id.registration_complete).performClick();
		waitFor(registration::isFinishing);
		// The result is delivered by hand because each activity is driven on its own; the profile
		// then shows the edited name and address.
		shadowOf(profile).receiveResult(edit, Activity.RESULT_OK, null);
		assertEquals("Tessa T\u00ebster", text(profile, R.id.name));
		assertEquals("2 Ocean Ave", text(profile, R.id.profile_address));

		changePassword(profile, "tess123", "tess456", "tess456");
		waitForToast(profile.getString(R.string.toast_password_changes_success));
		// Confirms on the server that the new password logs in, not only that the toast appeared.
		assertEquals("success", api("user/login.json?username=" + email + "&password=tess456").getString("status"));

		SharedPreferences prefs = Just4uSharedPreferences.getInstance(profile).getpreferences();
		// Ads on call start enabled; one tap on the row turns both the checkbox and the stored
		// flag off, and the default of true makes a missing key fail the check.
		profile.findViewById(R.id.ads_on_call_relative).performClick();
		assertFalse(((CheckBox) profile.findViewById(R.id.ads_on_call_checkbox)).isChecked());
		assertFalse(prefs.getBoolean(Just4uSharedPreferences.ADS_ON_CALL, true));

		profile.findViewById(R.id.logout).performClick();
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		// Confirming the logout dialog must clear the session keys and start the login screen.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitFor(profile::isFinishing);
		assertFalse(prefs.contains(Just4uSharedPreferences.REG_ID));
		assertFalse(prefs.getBoolean(Just4uSharedPreferences.AUTHENTICATION_COMPLETED, false));
		assertEquals(LoginActivity.class.getName(), shadowOf(profile).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void changePasswordChecksEachFieldBeforeAskingTheServer() throws Exception {
		String email = newUser("rule123");
		ProfileActivity profile = openProfile(email, "rule123");
		// Each row is current, new and confirm password plus the expected toast, ordered so each
		// row trips exactly one check: a single space counts as no new password, and new45 (five
		// characters) is refused where new456 (six) passes.
		String[][] cases = { { "", "new456", "new456", profile.getString(R.string.toast_enter_old_password) },
				{ "rule123", " ", "", profile.getString(R.string.toast_enter_new_password) },
				{ "rule123", "new45", "new45", profile.getString(R.string.toast_enter_valid_password) },
				{ "rule123", "new456", "", profile.getString(R.string.toast_enter_confirm_password) },
				{ "rule123", "new456", "new457", profile.getString(R.string.toast_confirm_password_not_matched) },
				{ "rule123", "rule123", "rule123", profile.getString(R.string.toast_new_password_should_diff_from_old) },
				// passes the checks; the server refuses the wrong old password (105)
				{ "wrong12", "new456", "new456", profile.getString(R.string.toast_enter_valid_current_password) } };
		// One profile and dialog flow serves every case, since no case changes the password.
		for (String[] c : cases) {
			changePassword(profile, c[0], c[1], c[2]);
			waitForToast(c[3]);
		}
		// The original password still logs in after all cases, so none of them reached a change.
		assertEquals("success", api("user/login.json?username=" + email + "&password=rule123").getString("status"));
	}
}
