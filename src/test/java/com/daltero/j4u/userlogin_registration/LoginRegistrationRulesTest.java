/*
 * Checks the order of the client-side checks on the login screen, the forgot-password dialog and
 * the three Registration pages. Each test taps a button, fixes one field at a time and compares
 * the toast that appears. expect overwrites only the fields it is given, so values carry over
 * between calls: each call clears the previous error and reveals the next one. The last test feeds
 * JSONParser a failure answer and checks which field's statusCode wins.
 */
package com.daltero.j4u.userlogin_registration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Activity;
import android.app.Dialog;
import android.widget.TextView;

import com.daltero.j4u.JobSupport;
import com.daltero.j4u.R;
import com.daltero.j4u.api.JSONParser;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The checks the login, forgot-password and registration screens make before anything is sent. */
@RunWith(RobolectricTestRunner.class)
public class LoginRegistrationRulesTest extends JobSupport {

	/** Sets the fields (id, text pairs), taps the button and checks the toast (0: none, the check passed). */
	private static void expect(Activity screen, int button, int toast, Object... fields) {
		// fields must hold (view id, text) pairs; an odd count would index past the array on
		// fields[i + 1].
		for (int i = 0; i < fields.length; i += 2) {
			((TextView) screen.findViewById((Integer) fields[i])).setText((String) fields[i + 1]);
		}
		// Resetting first makes the latest toast null unless this click produced one, so a toast
		// from an earlier call cannot satisfy the check.
		ShadowToast.reset();
		screen.findViewById(button).performClick();
		if (toast == 0) {
			assertNull(ShadowToast.getTextOfLatestToast());
		} else {
			assertEquals(screen.getString(toast), ShadowToast.getTextOfLatestToast());
		}
	}

	@Test
	public void loginAndForgotPasswordCheckTheFieldsInOrder() {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		int email = R.id.jff_email_id, password = R.id.jff_password, signIn = R.id.jff_signin;
		// A blank email and then "alice@example", which lacks a top-level part, both fail the
		// email check before the password is looked at.
		expect(login, signIn, R.string.toast_enter_valid_email_id, email, " ", password, "");
		expect(login, signIn, R.string.toast_enter_valid_email_id, email, "alice@example", password, "");
		// A password of only blanks counts as missing, not as invalid.
		expect(login, signIn, R.string.toast_enter_password, email, "alice@example.com", password, "  ");
		// Only the password is given, so the valid email from the previous call stays. "abc12 "
		// with a trailing blank gets the invalid message rather than the missing one.
		expect(login, signIn, R.string.toast_enter_valid_password, password, "abc12 ");

		login.findViewById(R.id.forgot_password).performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		TextView registered = dialog.findViewById(R.id.fp_registated_email_id);
		ShadowToast.reset();
		dialog.findViewById(R.id.request_password).performClick();
		// The dialog gives a separate message for an empty email and for one without an @.
		assertEquals(login.getString(R.string.please_enter_reg_email), ShadowToast.getTextOfLatestToast());
		registered.setText("nobody.example.com");
		dialog.findViewById(R.id.request_password).performClick();
		assertEquals(login.getString(R.string.toast_enter_valid_email), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void registrationPagesCheckTheirFieldsInOrder() {
		Registration reg = Robolectric.buildActivity(Registration.class).setup().get();
		int next = R.id.login_details_next;
		// With nothing filled, the first name is checked first.
		expect(reg, next, R.string.toast_enter_first_name);
		expect(reg, next, R.string.toast_enter_valid_email, R.id.first_name, "Nina");
		// A username of "nina" still gets the email toast, and the next call clears it by setting
		// only the username. So the username field is the one checked as an email address here.
		expect(reg, next, R.string.toast_enter_valid_email, R.id.reg_username, "nina");
		expect(reg, next, R.string.toast_enter_password, R.id.reg_username, "nina@example.com");
		expect(reg, next, R.string.toast_enter_valid_password, R.id.reg_password, "12345");
		// "12345" is refused and "123456" accepted, so the password check passes at six
		// characters.
		expect(reg, next, R.string.toast_enter_confirm_password, R.id.reg_password, "123456");
		expect(reg, next, R.string.toast_confirm_password_not_matched, R.id.reg_confirm_password, "123457");
		// A toast id of 0 asserts no toast: every check on the first page passes.
		expect(reg, next, 0, R.id.reg_confirm_password, "123456");

		// The pickers need the country, then the state, before they ask the server.
		expect(reg, R.id.state, R.string.toast_enter_country_first);
		// Both location pickers refuse to open before a country is set.
		expect(reg, R.id.city, R.string.toast_enter_country_first);
		// With a country typed but no state, the city picker still refuses, so it needs both.
		expect(reg, R.id.city, R.string.toast_enter_state_first, R.id.country, "United States");
		next = R.id.contact_details_next;
		// Clearing the country shows the second page's checks run in order: country, state, city,
		// zip, then mobile.
		expect(reg, next, R.string.toast_enter_country, R.id.country, "");
		expect(reg, next, R.string.toast_enter_state, R.id.country, "United States");
		expect(reg, next, R.string.toast_enter_city, R.id.state, "California");
		expect(reg, next, R.string.toast_enter_zip, R.id.city, "Los Angeles", R.id.zip, "9");
		// An empty zip gets past the zip check to the mobile one, while "9" did not, so the zip is
		// only checked when it is filled in.
		expect(reg, next, R.string.toast_enter_mobile_number, R.id.zip, "");
		// Seven digits are refused and eight accepted on the next call.
		expect(reg, next, R.string.toast_enter_mobile_number, R.id.mobile_number, "1234567");
		expect(reg, next, 0, R.id.mobile_number, "12345678");

		next = R.id.registration_complete;
		expect(reg, next, R.string.toast_enter_gender);
		expect(reg, next, R.string.toast_enter_age, R.id.gender, "Male");
		expect(reg, next, R.string.toast_enter_maritial, R.id.date_of_birth, "5-3-1990");
		// "nina" is refused as a PayPal id, so that field must hold an email-like value.
		expect(reg, next, R.string.toast_enter_valid_paypal, R.id.maritial_status, "Single", R.id.reg_paypal_user_id, "nina");
	}

	@Test
	public void registrationErrorCodeTakesEmailOverMobileOverUsername() throws Exception {
		// The username has status 100 and the mobile 102. The mobile code wins, and after 101 is
		// added for the email, the email code wins over both.
		JSONObject errors = new JSONObject().put("username", new JSONObject().put("statusCode", 100))
				.put("mobile", new JSONObject().put("statusCode", 102));
		JSONObject answer = new JSONObject().put("status", "failure").put("errorMessages", errors);
		// Parse type 1 yields a UserRegistration, as the cast shows; getErrorStatusCode gives the
		// single code chosen from errorMessages.
		assertEquals(102, ((UserRegistration) new JSONParser().parse(answer, 1)).getErrorStatusCode());
		errors.put("email", new JSONObject().put("statusCode", 101));
		assertEquals(101, ((UserRegistration) new JSONParser().parse(answer, 1)).getErrorStatusCode());
	}
}
