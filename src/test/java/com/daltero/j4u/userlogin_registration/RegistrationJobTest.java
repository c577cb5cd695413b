/*
 * Walks the whole sign-up flow, from the login screen's Sign up button through Registration's
 * three pages and the terms panel to the server's answer and AuthenticationActivity. The helpers
 * build on one another: pick drives the location wheels, and chooseOption and chooseBirthDate
 * drive the other pickers. fillPages uses them all to fill a complete form, and registerAndAccept
 * submits it and returns the URL the app logged under "request url:". One test registers in the
 * United States with PayPal. The other registers in Malta with bank details, after first failing
 * on a mobile already in use.
 */
package com.daltero.j4u.userlogin_registration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.daltero.j4u.JobSupport;
import com.daltero.j4u.R;
import com.daltero.j4u.ui.wheel.widget.WheelView;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import standin.AppApi;

/** Register: Sign up on the login screen, the three pages, the terms, the server's answer. */
@RunWith(RobolectricTestRunner.class)
public class RegistrationJobTest extends JobSupport {

	/**
	 * Sign up starts Registration by intent; passing that intent to buildActivity gives the new
	 * activity the same extras.
	 */
	static Registration openRegistration() {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		login.findViewById(R.id.jff_signup).performClick();
		Intent signUp = shadowOf(login).getNextStartedActivity();
		return Robolectric.buildActivity(Registration.class, signUp).setup().get();
	}

	static void type(Activity activity, int id, String text) {
		((EditText) activity.findViewById(id)).setText(text);
	}

	static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	/** Taps a location field and confirms the wheel with Done, after dragging it to the last entry if asked. */
	static void pick(Registration reg, int field, boolean last) {
		pick(reg, field, last, true);
	}

	/** As pick(reg, field, last), closing the wheel without Done when done is false. */
	static void pick(Registration reg, int field, boolean last, boolean done) {
		// The dialog on screen before the tap is remembered so it is not mistaken for the new
		// wheel.
		Dialog before = ShadowDialog.getLatestDialog();
		reg.findViewById(field).performClick();
		// The request's progress dialog comes first; wait for the wheel.
		waitFor(() -> ShadowDialog.getLatestDialog() != before && ShadowDialog.getLatestDialog().findViewById(R.id.wheel) != null);
		Dialog wheelDialog = ShadowDialog.getLatestDialog();
		if (last) {
			WheelView wheel = wheelDialog.findViewById(R.id.wheel);
			// The drag runs from the bottom edge to the top over two seconds. Moving the wheel's
			// full height upward brings later entries into view; the later assertions of Malta,
			// Sliema and Los Angeles show it settles on the last entry.
			long t = SystemClock.uptimeMillis();
			float x = wheel.getWidth() / 2f;
			float y = wheel.getHeight();
			wheel.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
			wheel.dispatchTouchEvent(MotionEvent.obtain(t, t + 1000, MotionEvent.ACTION_MOVE, x, 0, 0));
			wheel.dispatchTouchEvent(MotionEvent.obtain(t, t + 2000, MotionEvent.ACTION_UP, x, 0, 0));
		}
		if (done) {
			wheelDialog.findViewById(R.id.wheeldone).performClick();
		} else {
			// cancel closes the wheel without Done, which fillPages uses to show that a scrolled
			// but unconfirmed entry is not applied.
			wheelDialog.cancel();
		}
		// Whichever way it was closed, the wheel dialog must be gone before the next step opens
		// another.
		assertFalse(wheelDialog.isShowing());
	}

	static void chooseOption(Registration reg, int field, int item) {
		reg.findViewById(field).performClick();
		// Items are picked by position; in the United States test item 1 of the gender list reads
		// "Female" and is sent as gender=1.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(item);
	}

	static void chooseBirthDate(Registration reg, int year, int month, int day) {
		reg.findViewById(R.id.date_of_birth).performClick();
		// Tapping the date of birth field opens a DatePickerDialog, which the cast relies on.
		DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
		// DatePicker months are zero-based, so updateDate(1990, 2, 5) is 5 March 1990, shown as
		// "5-3-1990".
		picker.updateDate(year, month, day);
		picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Idling lets the date listener's age check and any toast finish before the caller
		// asserts.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Fills the three pages: United States / California / Los Angeles, or Malta / Sliema. */
	static void fillPages(Registration reg, String email, String mobile, boolean malta) {
		type(reg, R.id.first_name, "Nina");
		type(reg, R.id.last_name, "Test");
		type(reg, R.id.reg_username, email);
		type(reg, R.id.reg_password, "secret1");
		type(reg, R.id.reg_confirm_password, "secret1");
		type(reg, R.id.reg_email, email);
		reg.findViewById(R.id.login_details_next).performClick();

		if (malta) {
			// Malta scrolled to but not confirmed is not picked later; California goes with its country.
			pick(reg, R.id.country, true, false);
			// Confirming a fresh country wheel without dragging keeps United States, proving the
			// cancelled Malta was dropped.
			pick(reg, R.id.country, false);
			assertEquals("United States", text(reg, R.id.country));
			pick(reg, R.id.state, false);
		}
		// In the Malta run this drags to the last country and confirms it; otherwise the first
		// entry, United States, is confirmed.
		pick(reg, R.id.country, malta);
		if (malta) {
			// Malta has no states: the state field says so and the city list comes by country.
			reg.findViewById(R.id.state).performClick();
			waitForToast(reg.getString(R.string.toast_unable_to_getstates));
			assertEquals(reg.getString(R.string.not_Available), text(reg, R.id.state));
		} else {
			pick(reg, R.id.state, false);
		}
		// The city wheel is dragged to its last entry: Los Angeles in the United States, Sliema in
		// Malta.
		pick(reg, R.id.city, true);
		// The Malta zip has letters and an inner space, both allowed by
		// InputValidation.validateZip.
		type(reg, R.id.zip, malta ? "SLM 1021" : "90012");
		type(reg, R.id.mobile_number, mobile);
		reg.findViewById(R.id.contact_details_next).performClick();

		chooseOption(reg, R.id.gender, 1);
		chooseOption(reg, R.id.maritial_status, 0);
		chooseOption(reg, R.id.montly_income, 2);
		// Month 2 is March, matching the "5-3-1990" asserted later.
		chooseBirthDate(reg, 1990, 2, 5);
	}

	/** Register, then Accept on the terms; gives the logged registration request. */
	static String registerAndAccept(Registration reg) {
		// Register only brings up the terms panel; the request is sent on Accept.
		reg.findViewById(R.id.registration_complete).performClick();
		View terms = reg.findViewById(R.id.terms_and_conditions_relative);
		waitFor(() -> terms.getVisibility() == View.VISIBLE);
		// Clearing the log just before Accept makes the first "request url:" entry this
		// registration's request rather than an earlier location lookup.
		ShadowLog.clear();
		reg.findViewById(R.id.accept_btn).performClick();
		List<ShadowLog.LogItem> urls = ShadowLog.getLogsForTag("request url:");
		// If no request was logged, get(0) throws and the test fails there.
		return urls.get(0).msg;
	}

	@Test
	public void registersWithPayPalInTheUnitedStates() {
		Registration reg = openRegistration();
		String email = "p" + System.nanoTime() + "@example.com";
		fillPages(reg, email, String.valueOf(System.nanoTime()), false);
		assertEquals("United States", text(reg, R.id.country));
		assertEquals("California", text(reg, R.id.state));
		assertEquals("Los Angeles", text(reg, R.id.city));
		// The ISD prefix follows the chosen country.
		assertEquals("(1)-", text(reg, R.id.mobile_isd_code));
		assertEquals("Female", text(reg, R.id.gender));
		assertEquals("5-3-1990", text(reg, R.id.date_of_birth).trim());

		// An under-18 date of birth is refused and clears the field.
		chooseBirthDate(reg, 2015, 0, 1);
		assertEquals(reg.getString(R.string.toast_valid_dob), ShadowToast.getTextOfLatestToast());
		assertEquals("", text(reg, R.id.date_of_birth));
		chooseBirthDate(reg, 1990, 2, 5);

		// PayPal is offered for the United States, unlike Malta in the other test.
		assertEquals(View.VISIBLE, reg.findViewById(R.id.reg_paypal_user_id).getVisibility());
		type(reg, R.id.reg_paypal_user_id, "nina.pay@example.com");
		String request = registerAndAccept(reg);
		assertTrue(request, request.contains("paypal_user_id=nina.pay@example.com&email=" + email));
		assertTrue(request, request.contains("terms_cond_version_no=1.2&dob=5-3-1990&gender=1&marital_status=0"));
		// The location goes out as ids, not names, and all three are present for the United
		// States.
		assertTrue(request, request.contains("city=112&state=11&country=1"));
		waitFor(reg::isFinishing);

		assertEquals(AuthenticationActivity.class.getName(),
				shadowOf(reg).getNextStartedActivity().getComponent().getClassName());
		assertEquals(Activity.RESULT_OK, shadowOf(reg).getResultCode());
		String id = reg.getSharedPreferences("J4UPrefs", 0).getString("registrationId", null);
		// The same code is found by email and by the stored registration id, so both name the
		// account just created.
		assertNotNull(AppApi.lastCode(email));
		assertEquals(AppApi.lastCode(email), AppApi.lastCode(id));
		// The default is true, so a missing key also fails; a new registration is not yet
		// activated.
		assertFalse(reg.getSharedPreferences("J4UPrefs", 0).getBoolean("authentication_completed", true));
	}

	@Test
	public void registersWithBankDetailsInMaltaAfterAUsedMobile() {
		Registration reg = openRegistration();
		String email = "b" + System.nanoTime() + "@example.com";
		// Bruno's mobile number is taken.
		fillPages(reg, email, "79990202", true);
		assertEquals("Malta", text(reg, R.id.country));
		assertEquals("Sliema", text(reg, R.id.city));
		// For Malta the bank fields replace the PayPal id.
		assertEquals(View.VISIBLE, reg.findViewById(R.id.non_paypal_linear).getVisibility());
		assertEquals(View.GONE, reg.findViewById(R.id.reg_paypal_user_id).getVisibility());
		type(reg, R.id.reg_bank_name, "Bank of Valletta");
		type(reg, R.id.account_number, "40099999999");
		type(reg, R.id.switch_code, "VALLMTMT");

		// The first submission uses the taken mobile, so its request URL is not needed.
		registerAndAccept(reg);
		waitForToast(reg.getString(R.string.error_mobile_used));
		// A refused registration keeps the screen open, with its fields, for a correction.
		assertFalse(reg.isFinishing());

		// Only the mobile changes; every other field stays as filled, so the second submission
		// differs in that value alone.
		type(reg, R.id.mobile_number, String.valueOf(System.nanoTime()));
		String request = registerAndAccept(reg);
		// The blanks in the bank name are sent as %20.
		assertTrue(request, request.contains("bank_name=Bank%20of%20Valletta&account_number=40099999999&switch_code=VALLMTMT"));
		// The state is sent empty because Malta has none.
		assertTrue(request, request.contains("city=202&state=&country=2"));
		waitFor(reg::isFinishing);
		assertEquals(AuthenticationActivity.class.getName(),
				shadowOf(reg).getNextStartedActivity().getComponent().getClassName());
	}
}
