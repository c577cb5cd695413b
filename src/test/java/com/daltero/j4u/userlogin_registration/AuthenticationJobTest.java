/*
 * Exercises account activation against the server named by the j4u.api.url system property. A user
 * is registered directly over HTTP, signs in through LoginActivity, and is sent on to
 * AuthenticationActivity. That screen is then driven through an empty code, a resend, a wrong code
 * and the right one. AppApi.lastCode gives the code last issued for an email, which is how the
 * test reads the activation code. registerDirectly is package-visible because LoginJobTest also
 * needs fresh users.
 */
package com.daltero.j4u.userlogin_registration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.widget.EditText;

import com.daltero.j4u.Advertisement;
import com.daltero.j4u.JobSupport;
import com.daltero.j4u.R;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import standin.AppApi;

/** Activate account: a new user signs in, lands on AuthenticationActivity and activates. */
@RunWith(RobolectricTestRunner.class)
public class AuthenticationJobTest extends JobSupport {

	/** Registers a new, not yet activated user (password "secret1") on the app server; gives its email. */
	static String registerDirectly() {
		// nanoTime makes the email and the mobile unique per call, so repeated runs don't collide
		// with users already on the same server.
		String unique = String.valueOf(System.nanoTime());
		String email = "u" + unique + "@example.com";
		try {
			URL url = new URL(System.getProperty("j4u.api.url") + "user/register.json?first_name=New&username=" + email
					+ "&email=" + email + "&password=secret1&terms_cond_version_no=1.2&dob=1-1-1990&gender=0"
					+ "&marital_status=0&city=111&state=11&country=1&mobile=" + unique);
			HttpURLConnection connection = (HttpURLConnection) url.openConnection();
			// The answer body is read as UTF-8 JSON, and its status must be "success" before the
			// email is handed back.
			try (InputStream in = connection.getInputStream()) {
				JSONObject answer = new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
				assertEquals("success", answer.getString("status"));
			}
		} catch (Exception e) {
			// Any failure (bad URL, HTTP error, unparsable JSON or a non-success status) becomes
			// an AssertionError, so callers fail without declaring checked exceptions.
			throw new AssertionError(e);
		}
		return email;
	}

	@Test
	public void newUserActivatesWithTheCodeSentToIt() {
		String email = registerDirectly();
		LoginActivity login = LoginJobTest.signIn(email, "secret1");
		// The sign-in succeeds but this user is not activated, so login starts another activity
		// instead of finishing; the test waits for that intent.
		waitFor(() -> shadowOf(login).peekNextStartedActivity() != null);
		// The intent LoginActivity started is passed to buildActivity so AuthenticationActivity
		// receives the extras login put on it.
		AuthenticationActivity auth = Robolectric
				.buildActivity(AuthenticationActivity.class, shadowOf(login).getNextStartedActivity()).setup().get();
		EditText code = auth.findViewById(R.id.authentication_edt);

		// Tapping Authenticate with the code field still empty must give the invalid-code toast.
		auth.findViewById(R.id.authenticate).performClick();
		waitForToast(auth.getString(R.string.toast_enter_valid_auth_code));

		String firstCode = AppApi.lastCode(email);
		auth.findViewById(R.id.resend_token).performClick();
		waitForToast(auth.getString(R.string.authentication_code_sent));
		// A resend must issue a different code, so the code read before the click is compared with
		// the one read after it.
		assertNotEquals(firstCode, AppApi.lastCode(email));

		code.setText("wrong");
		auth.findViewById(R.id.authenticate).performClick();
		waitForToast(auth.getString(R.string.toast_enter_valid_auth_code));
		// A wrong code leaves the screen open for another try.
		assertFalse(auth.isFinishing());

		code.setText(AppApi.lastCode(email));
		auth.findViewById(R.id.authenticate).performClick();
		// Only the current code finishes the activity; the result code, the next screen and the
		// stored session are checked afterwards.
		waitFor(auth::isFinishing);

		Intent next = shadowOf(auth).getNextStartedActivity();
		assertEquals(Advertisement.class.getName(), next.getComponent().getClassName());
		assertEquals(Activity.RESULT_OK, shadowOf(auth).getResultCode());
		// Preferences with the same name are shared app-wide, so reading them through the login
		// activity shows what AuthenticationActivity wrote.
		SharedPreferences prefs = LoginJobTest.prefs(login);
		assertTrue(prefs.getBoolean("authentication_completed", false));
		assertEquals(email, prefs.getString("email", null));
		assertTrue(prefs.getString("activityId", "").length() > 0);
		assertEquals(auth.getString(R.string.toast_authentication_success), ShadowToast.getTextOfLatestToast());
	}
}
