/*
 * Drives LoginActivity as a user would. signIn fills the email and password and taps sign-in; each
 * test then inspects the next started activity, the J4UPrefs preferences and the latest toast. The
 * seeded accounts alice (activated) and bruno (not activated) pick the two success paths. A wrong
 * password and the forgot-password dialog cover the rest. signIn and prefs are package-visible so
 * AuthenticationJobTest reuses them.
 */
package com.daltero.j4u.userlogin_registration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.widget.EditText;

import com.daltero.j4u.Advertisement;
import com.daltero.j4u.JobSupport;
import com.daltero.j4u.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Log in and Forgot password, from the launcher screen. */
@RunWith(RobolectricTestRunner.class)
public class LoginJobTest extends JobSupport {

	static LoginActivity signIn(String email, String password) {
		// setup() takes the activity through create, start and resume, so its views exist before
		// the fields are filled.
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		((EditText) login.findViewById(R.id.jff_email_id)).setText(email);
		((EditText) login.findViewById(R.id.jff_password)).setText(password);
		// The click only starts the request, so callers must wait on finishing, a started activity
		// or a toast before asserting.
		login.findViewById(R.id.jff_signin).performClick();
		return login;
	}

	static SharedPreferences prefs(LoginActivity activity) {
		// Mode 0 is MODE_PRIVATE; the name must match the one the app's screens write to, or every
		// read returns its default.
		return activity.getSharedPreferences("J4UPrefs", 0);
	}

	@Test
	public void activatedUserLogsInAndOpensTheAdsList() {
		LoginActivity login = signIn("alice@example.com", "alice123");
		// An activated user ends the login screen, so finishing is the sign that the answer came
		// back.
		waitFor(login::isFinishing);

		Intent next = shadowOf(login).getNextStartedActivity();
		assertEquals(Advertisement.class.getName(), next.getComponent().getClassName());
		SharedPreferences prefs = prefs(login);
		assertTrue(prefs.getBoolean("authentication_completed", false));
		assertEquals("1", prefs.getString("registrationId", null));
		assertNotNull(prefs.getString("activityId", null));
		assertEquals("alice@example.com", prefs.getString("user_name", null));
		assertEquals("San Francisco", prefs.getString("city", null));
		assertEquals("111", prefs.getString("city_id", null));
		assertTrue(prefs.getBoolean("paypal_applicable", false));
		assertEquals(login.getString(R.string.login_success), ShadowToast.getTextOfLatestToast());
		// the password went in the request's body, not in its url
		assertEquals("", standin.AppApi.lastQuery());
	}

	@Test
	public void notActivatedUserIsSentToAuthentication() {
		LoginActivity login = signIn("bruno@example.com", "bruno123");
		// A user who is not activated is sent on without login finishing, so the test waits for
		// the started intent instead.
		waitFor(() -> shadowOf(login).peekNextStartedActivity() != null);

		Intent next = shadowOf(login).getNextStartedActivity();
		assertEquals(AuthenticationActivity.class.getName(), next.getComponent().getClassName());
		// The default is true, so the assertion also fails if the key was never written.
		assertFalse(prefs(login).getBoolean("authentication_completed", true));
		assertEquals("2", prefs(login).getString("registrationId", null));
		assertFalse(login.isFinishing());
	}

	@Test
	public void wrongPasswordShowsTheServersError() {
		LoginActivity login = signIn("alice@example.com", "wrong-password");
		waitForToast(login.getString(R.string.enter_valid_username_password));
		assertFalse(login.isFinishing());
		// A refused login must start nothing; null here means no intent was queued.
		assertEquals(null, shadowOf(login).getNextStartedActivity());
	}

	@Test
	public void forgotPasswordSendsANewPassword() {
		// A fresh user, so the seeded users keep their passwords for the other tests.
		String email = AuthenticationJobTest.registerDirectly();
		// Built directly rather than through signIn because no credentials are entered on this
		// path.
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		login.findViewById(R.id.forgot_password).performClick();
		// The forgot-password tap shows a dialog, and the latest shown dialog is how the test
		// reaches its fields.
		Dialog dialog = ShadowDialog.getLatestDialog();
		((EditText) dialog.findViewById(R.id.fp_registated_email_id)).setText(email);
		dialog.findViewById(R.id.request_password).performClick();

		waitForToast("A new password has been sent to " + email);
		assertFalse(dialog.isShowing());
		// AppApi reports that a password was issued for the fresh email, which is how the test
		// sees the password was reset.
		assertNotNull(standin.AppApi.lastPassword(email));
	}
}
