/*
 * onCreate finds the views and fills them from the stored preferences. One onClick, keyed by view
 * id, serves the screen's buttons and the password dialog's button. The edit screen and the logout
 * confirmation both answer through onActivityResult: EDIT_PROFILE reloads the details and 201
 * sends the logout request. Server replies arrive in onDataReceived, split by request type. The
 * password dialog must have been opened before changePassword or its success reply use it.
 */
package com.daltero.j4u;

import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.daltero.j4u.api.APIRequests;
import com.daltero.j4u.api.ApiJsonParseKeys;
import com.daltero.j4u.ui.AlertDialogFragment;
import com.daltero.j4u.userlogin_registration.LoginActivity;
import com.daltero.j4u.userlogin_registration.Registration;
import com.daltero.j4u.userlogin_registration.UserLogin;
import com.daltero.j4u.utils.InputValidation;
import com.daltero.j4u.utils.Just4uSharedPreferences;

import java.net.HttpURLConnection;

/**
 * The stored profile: edit it, change the password, switch ads during calls on or off, log out.
 */
public class ProfileActivity extends BaseActivity implements View.OnClickListener, APIRequests.ApiListener {

	/**
	 * Request code for the edit screen; only a RESULT_OK reply to it reloads the details.
	 */
	private static final int EDIT_PROFILE = 200;
	/**
	 * A trimmed new password such as "abc12", 5 characters long, is refused.
	 */
	private static final int PASSWORD_MIN_LENGTH = 6;
	private TextView name, userName, gender, age, address, city, state, country, zip, email, mobile;
	private CheckBox adsOnCall;
	/**
	 * Built again each time the dialog opens; the three EditText fields then point into the newest
	 * one.
	 */
	private Dialog passwordDialog;
	private EditText currentPassword, newPassword, confirmPassword;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.user_profile);
		// The views must be found before showUserDetails writes into them.
		initViews();
		showUserDetails();
	}

	private void initViews() {
		name = (TextView) findViewById(R.id.name);
		userName = (TextView) findViewById(R.id.reg_username);
		gender = (TextView) findViewById(R.id.profile_gender);
		age = (TextView) findViewById(R.id.profile_age);
		address = (TextView) findViewById(R.id.profile_address);
		city = (TextView) findViewById(R.id.profile_city);
		state = (TextView) findViewById(R.id.profile_state);
		country = (TextView) findViewById(R.id.profile_country);
		zip = (TextView) findViewById(R.id.profile_zip);
		email = (TextView) findViewById(R.id.profile_email);
		mobile = (TextView) findViewById(R.id.profile_mobile);
		adsOnCall = (CheckBox) findViewById(R.id.ads_on_call_checkbox);
		((ImageView) findViewById(R.id.back_btn)).setOnClickListener(this);
		((Button) findViewById(R.id.editprofile)).setOnClickListener(this);
		((Button) findViewById(R.id.change_user_password)).setOnClickListener(this);
		((Button) findViewById(R.id.logout)).setOnClickListener(this);
		// Tapping the whole row toggles the checkbox through onClick; that fires the change
		// listener, which stores the choice.
		findViewById(R.id.ads_on_call_relative).setOnClickListener(this);
		// PhoneStateBroadcast reads the same key with the same default.
		adsOnCall.setChecked(Just4uSharedPreferences.getInstance(getApplicationContext()).getpreferences().getBoolean(Just4uSharedPreferences.ADS_ON_CALL, true));
		// Attached after setChecked, so loading the stored value does not write it back.
		adsOnCall.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				Just4uSharedPreferences.getInstance(getApplicationContext()).putdata(Just4uSharedPreferences.ADS_ON_CALL, isChecked);
			}
		});
	}

	private void showUserDetails() {
		UserLogin user = getUserDetailsFromPref();
		// With nothing stored, both names are empty and the name shows a single space.
		name.setText(user.getFirstName() + " " + user.getLastName());
		userName.setText(user.getUserName());
		gender.setText(user.getGender());
		age.setText(getAge(user.getDateOfBirth()));
		address.setText(user.getAddress());
		city.setText(user.getCity());
		state.setText(user.getState());
		country.setText(user.getCountry());
		zip.setText(user.getZip());
		email.setText(user.getEmail());
		mobile.setText(getString(R.string.open_brace) + user.getIsdCode() + getString(R.string.close_brace)
				+ getString(R.string.hifun) + user.getMobileNumber());
	}

	/**
	 * The age for a date of birth stored as Registration sends it, day-month-year ("5-3-1990"). Any
	 * other text is shown as it is.
	 */
	private String getAge(String dateOfBirth) {
		try {
			String[] date = dateOfBirth.split("-");
			// For "5-3-1990" the parts are 5, 3 and 1990; calculateAge gets month 3-1=2, year 1990
			// and day 5, in that order.
			return InputValidation.calculateAge(Integer.parseInt(date[1]) - 1, Integer.parseInt(date[2]), Integer.parseInt(date[0])) + "";
		} catch (RuntimeException e) {
			return dateOfBirth;
		}
	}

	/**
	 * The details saveUserDetatils stored, with the session's registration and activity ids. Works
	 * on an instance that was never started (Registration makes one), because the preference
	 * singleton exists by then and the Context given to it is not used.
	 */
	public UserLogin getUserDetailsFromPref() {
		SharedPreferences pref = Just4uSharedPreferences.getInstance(this).getpreferences();
		UserLogin user = new UserLogin();
		// Keys that are missing read as empty strings; the PayPal flag further down reads true
		// when absent.
		user.setId(pref.getString(Just4uSharedPreferences.REG_ID, ""));
		user.setActivityId(pref.getString(Just4uSharedPreferences.ACTIVITY_ID, ""));
		user.setFirstName(pref.getString(Just4uSharedPreferences.FIRST_NAME, ""));
		user.setLastName(pref.getString(Just4uSharedPreferences.LAST_NAME, ""));
		user.setUserName(pref.getString(Just4uSharedPreferences.USER_NAME, ""));
		user.setEmail(pref.getString(Just4uSharedPreferences.EMAIL, ""));
		user.setDateOfBirth(pref.getString(Just4uSharedPreferences.DOB, ""));
		user.setGender(pref.getString(Just4uSharedPreferences.GENDER, ""));
		user.setMaritaltatus(pref.getString(Just4uSharedPreferences.MARITIAL_STAUS, ""));
		user.setNoOfKids(pref.getString(Just4uSharedPreferences.NO_OF_KIDS, ""));
		user.setIdNumber(pref.getString(Just4uSharedPreferences.ID_NUMBER, ""));
		user.setMontlyIncome(pref.getString(Just4uSharedPreferences.MONTLY_INCOME, ""));
		user.setPaypalapplicable(pref.getBoolean(Just4uSharedPreferences.PAYPAL_APPLICABLE, true));
		user.setPaypalId(pref.getString(Just4uSharedPreferences.PAYPAL_ID, ""));
		user.setBankName(pref.getString(Just4uSharedPreferences.BANK_NAME, ""));
		user.setAccountNumber(pref.getString(Just4uSharedPreferences.ACC_NUMBER, ""));
		user.setSwiftCode(pref.getString(Just4uSharedPreferences.SWIFT_CODE, ""));
		user.setAddress(pref.getString(Just4uSharedPreferences.ADDRESS, ""));
		user.setCity(pref.getString(Just4uSharedPreferences.CITY, ""));
		user.setCityId(pref.getString(Just4uSharedPreferences.CITY_ID, ""));
		user.setState(pref.getString(Just4uSharedPreferences.STATE, ""));
		user.setStateId(pref.getString(Just4uSharedPreferences.STATE_ID, ""));
		user.setCountry(pref.getString(Just4uSharedPreferences.COUNTRY, ""));
		user.setCountryId(pref.getString(Just4uSharedPreferences.COUNTRY_ID, ""));
		user.setZip(pref.getString(Just4uSharedPreferences.ZIP, ""));
		user.setIsdCode(pref.getString(Just4uSharedPreferences.ISD_CODE, ""));
		user.setMobileNumber(pref.getString(Just4uSharedPreferences.MOBILE_NUMBER, ""));
		return user;
	}

	@Override
	public void onClick(View v) {
		// Also receives the change_password button, which showChangePasswordDialog wires to this
		// listener.
		switch (v.getId()) {
		case R.id.back_btn:
			finish();
			break;
		case R.id.editprofile:
			Intent editIntent = new Intent(ProfileActivity.this, Registration.class);
			// A RESULT_OK reply to this request reloads the shown details.
			editIntent.putExtra("edit_profile", true);
			startActivityForResult(editIntent, EDIT_PROFILE);
			break;
		case R.id.change_user_password:
			showChangePasswordDialog();
			break;
		case R.id.change_password:
			changePassword();
			break;
		case R.id.ads_on_call_relative:
			// toggle fires the checkbox's change listener, so the preference is written as well.
			adsOnCall.toggle();
			break;
		case R.id.logout:
			// The dialog's Logout button comes back as onActivityResult(201, RESULT_OK).
			DialogFragment logoutFragment = new AlertDialogFragment(getString(R.string.logout), this, AlertDialogFragment.LOGOUT_ID);
			logoutFragment.show(getSupportFragmentManager(), getString(R.string.logout));
			break;
		default:
			break;
		}
	}

	private void showChangePasswordDialog() {
		// Each opening builds a new dialog, so fields typed into an earlier dialog are dropped.
		passwordDialog = new Dialog(ProfileActivity.this);
		passwordDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		passwordDialog.setContentView(R.layout.user_change_password_popup);
		passwordDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
		passwordDialog.show();
		currentPassword = (EditText) passwordDialog.findViewById(R.id.current_password);
		newPassword = (EditText) passwordDialog.findViewById(R.id.new_password);
		confirmPassword = (EditText) passwordDialog.findViewById(R.id.confirm_passworde);
		((Button) passwordDialog.findViewById(R.id.change_password)).setOnClickListener(this);
	}

	/**
	 * Checks stop at the first failure: old password, new password and its length, confirmation
	 * and its match, and a new password that differs from the old one.
	 */
	private void changePassword() {
		if (isInValidField(currentPassword)) {
			showToast(getString(R.string.toast_enter_old_password));
		} else if (isInValidField(newPassword)) {
			showToast(getString(R.string.toast_enter_new_password));
		} else if (getTrimmedString(newPassword).length() < PASSWORD_MIN_LENGTH) {
			showToast(getString(R.string.toast_enter_valid_password));
		} else if (isInValidField(confirmPassword)) {
			showToast(getString(R.string.toast_enter_confirm_password));
		} else if (!getTrimmedString(newPassword).equals(getTrimmedString(confirmPassword))) {
			showToast(getString(R.string.toast_confirm_password_not_matched));
		} else if (getTrimmedString(newPassword).equals(getTrimmedString(currentPassword))) {
			showToast(getString(R.string.toast_new_password_should_diff_from_old));
		} else {
			// Reads null if no registration id is stored.
			String registrationId = Just4uSharedPreferences.getInstance(getApplicationContext()).getpreferences().getString(Just4uSharedPreferences.REG_ID, null);
			// Trimmed values are sent; the reply comes later as CHANGE_PASSWORD_KEY in
			// onDataReceived.
			new APIRequests(this, this).changePassword(registrationId, getTrimmedString(currentPassword), getTrimmedString(newPassword));
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only RESULT_OK is handled here.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case EDIT_PROFILE:
				showUserDetails();
				return;
			// The stored activity id names the session to end; the reply comes back as LOGOUT_KEY.
			case 201:
				String activityId = Just4uSharedPreferences.getInstance(getApplicationContext()).getpreferences().getString(Just4uSharedPreferences.ACTIVITY_ID, null);
				new APIRequests(this, this).logOut(activityId);
				return;
			}
		}
		// Every result not handled above, any result that is not OK included, goes to the
		// superclass.
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onDataReceived(int responseCode, int type, Object object) {
		// type names the request that answered, so one listener serves both password change and
		// logout.
		switch (type) {
		// change password
		case ApiJsonParseKeys.CHANGE_PASSWORD_KEY:
			// Only a 200 reply is read, as a UserLogin; its response text decides between success
			// and an error code.
			if (responseCode == HttpURLConnection.HTTP_OK) {
				UserLogin user = (UserLogin) object;
				if (user.getResponse().equalsIgnoreCase("success")) {
					// Closes the dialog that showChangePasswordDialog stored last.
					passwordDialog.dismiss();
					showToast(getString(R.string.toast_password_changes_success));
				} else {
					// The reply's error code picks the message; for example STATUS_105 means the
					// old password was wrong.
					showErrorToast(user.getErrorStatusCode());
				}
			}
			// A 404 shows the generic message; other codes show nothing.
			if (responseCode == HttpURLConnection.HTTP_NOT_FOUND) {
				showToast(getString(R.string.toast_unexpected_server_responce));
			}
			break;
		// logout
		case ApiJsonParseKeys.LOGOUT_KEY:
			// Here the reply object is the plain response text; anything else, or a code other
			// than 200, keeps the user logged in.
			if (responseCode == HttpURLConnection.HTTP_OK && ((String) object).equalsIgnoreCase("success")) {
				// The whole session goes: ids, authentication flag and the stored details.
				Just4uSharedPreferences.getInstance(getApplicationContext()).getpreferences().edit().clear().commit();
				Intent loginIntent = new Intent(ProfileActivity.this, LoginActivity.class);
				// CLEAR_TOP with NEW_TASK opens the login screen as the start of a new task.
				loginIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivity(loginIntent);
				// Advertisement finishes when this screen returns RESULT_OK.
				setResult(RESULT_OK);
				finish();
			} else {
				showToast(getString(R.string.unable_to_logout));
			}
			break;
		default:
			break;
		}
	}
}
