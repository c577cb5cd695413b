/*
 * Runs a three-page registration form that also serves as the profile editor when the launching
 * intent carries a true edit_profile extra. Users move through login details, contact details and
 * personal details on a horizontal pager, and each Next button only advances after that page's
 * validation passes. Country, state and city are picked on a wheel dialog filled from API
 * responses. Those responses arrive in onDataReceived, which tags the target field so
 * setPickedvalue knows which selected id to store. A new registration first fetches terms and
 * conditions and only sends the register request on Accept. Edit mode pre-fills stored details and
 * sends an update directly, and isPaypalApplicable decides which payment fields are shown,
 * validated and sent.
 */
package com.daltero.j4u.userlogin_registration;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.View;
import android.view.Window;
import android.webkit.CookieManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.daltero.j4u.BaseActivity;
import com.daltero.j4u.ProfileActivity;
import com.daltero.j4u.R;
import com.daltero.j4u.api.APIRequests;
import com.daltero.j4u.api.ApiJsonParseKeys;
import com.daltero.j4u.api.LocationObject;
import com.daltero.j4u.api.TermsAndCondtions;
import com.daltero.j4u.ui.HorizontalPager;
import com.daltero.j4u.ui.PageController;
import com.daltero.j4u.ui.wheel.adapter.ArrayWheelAdapter;
import com.daltero.j4u.ui.wheel.widget.OnWheelChangedListener;
import com.daltero.j4u.ui.wheel.widget.OnWheelScrollListener;
import com.daltero.j4u.ui.wheel.widget.WheelView;
import com.daltero.j4u.utils.AppUtills;
import com.daltero.j4u.utils.InputValidation;
import com.daltero.j4u.utils.Just4uSharedPreferences;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;

/**
 * Registration.java
 * 
 * @category User registartion includes persooanl details, address, contact details.
 */
public class Registration extends BaseActivity implements View.OnClickListener, APIRequests.ApiListener {

    /**
     * Marker placed next to last in every update parameter array, just before the user id.
     */
    private static final String EDIT = "edit";
    /**
     * These tags are stored on the country, state and city views in onDataReceived, and
     * setPickedvalue reads them back to decide which id and dependent fields to change.
     */
    private static final int COUNTRY_VIEW_TAG = 1;
    private static final int STATE_VIEW_TAG = 2;
    private static final int CITY_VIEW_TAG = 3;
    /**
     * Joins day, month and year in updateDisplay, so 5 March 1990 is written as "5-3-1990 ".
     */
    private static final String DATE_SEPARETER = "-";
    /**
     * Minimum trimmed lengths: passwords are checked in validateLoginDetails and mobile numbers in
     * validateContactDetails.
     */
    private static final int PASSWORD_MIN_LENGTH = 6;
    private static final int MOBILE_NO_MIN_LENGTH = 8;
    /**
     * A picked birth date is accepted only when 18 <= age < 150.
     */
    private static final int MIN_AGE = 18;
    private static final int MAX_AGE = 150;
    private WebView paypalWebview;
    private WebView termsAndConditionsWebview;
    private RegistrationmWebViewClient registrationmWebViewClient;
    private Dialog wheelPickerDialog;
    private Button accept;
    private Button reject;
    private ProgressBar progressBar;
    private TextView mGender;
    private TextView mMaritialStatus;
    private TextView mMontlyIncome;
    private Button loginDetailsNext;
    private Button contactDetailsNext;
    private TextView mCountry;
    private TextView mState;
    private TextView mCity;
    private EditText mFirstName;
    private EditText mLastName;
    private EditText mUserName;
    private EditText mPassWord;
    private EditText mConformPassWord;
    private EditText mEmail;
    private EditText mPaypalUserId;
    private EditText mBankName;
    private EditText mAccNumber;
    private EditText mSwiftCode;
    private ImageView backButton;
    private EditText mIDNo;
    private EditText mAddress;
    private TextView mMobileISD;
    private EditText mMobileNumber;
    private EditText mAge;
    /**
     * Scratch title and options reused by each gender, marital status and income dialog.
     */
    private String[] alertOptions;
    private String alertTitle;
    /**
     * ISD code shown before the mobile number; it comes from the chosen country or from the stored
     * profile.
     */
    private String isdCode;
    private EditText mNoOfKids;
    private WheelView wheel;
    private Button wheelDone;
    private TextView wheelHeader;
    private EditText mZip;
    private LinearLayout non_paypal_views;
    private PageController pagecontroller;
    private HorizontalPager realViewSwitcher;
    private Button registrationBack;
    private Button contactDetailsBack;
    /**
     * Index of the wheel item currently under the selector. The change listener updates it,
     * initWheel sets it to the start item, and the Done button consumes it.
     */
    private int selectedPosition = 0;
    /**
     * Pager page from 0 to 2. Next and Previous buttons step it, and the screen switch listener
     * overwrites it after a swipe so both stay in sync.
     */
    private int mCurrentScreen = 0;
    /**
     * Cached country list, so later taps on the country field reopen the wheel without a new
     * request.
     */
    private ArrayList<LocationObject> mCountries;
    /**
     * List behind the wheel that is open now. setPickedvalue indexes it by wheel position, so it
     * must be the same list whose names filled that wheel.
     */
    private ArrayList<LocationObject> locations;
    private LocationObject selcetedLocation;
    /**
     * The TextView that the open wheel writes into; its tag selects the branch in setPickedvalue.
     */
    private TextView mCureentSelectedField;
    /**
     * Last date used by the date picker, with a zero-based month as Calendar and DatePicker use.
     * onCreate sets it to today.
     */
    private int mmonth;
    private int mdate;
    private int myear;
    /**
     * True when the PayPal id is used, false when bank name, account and swift code are used
     * instead. It drives the visible fields, the validation and the layout of every parameter
     * array. It defaults to true and is replaced by the chosen country's flag or the stored
     * profile's flag.
     */
    private boolean isPaypalApplicable = true;
    private Button register;
    private RelativeLayout mTermsAndConditions;
    /**
     * Location ids sent with register and update requests; picking a country sets
     * selected_state_id back to null.
     */
    private String selected_country_id;
    private String selected_city_id;
    private String selected_state_id;
    private ImageView aboutPaypal;
    @SuppressWarnings("deprecation")
    private RelativeLayout paypal_view;
    private TextView mHeaderText;
    /**
     * Must be read from the intent before initViews and initListeners run, since both branch on
     * it.
     */
    private boolean editMode = false;
    /**
     * Only filled from the stored profile in edit mode; it is sent as the last update parameter.
     */
    private String userId;
    /**
     * Version of the terms shown to the user, stored when the terms response arrives and sent with
     * the registration.
     */
    private String termsAndConditionsVersionNo;

    /**
     * Stores the picked date, re-enables the date field that the click handler disabled, and moves
     * focus to it. It then writes the date or rejects it. For example, a birth date that yields
     * age 17 shows a toast and clears the field.
     */
    DatePickerDialog.OnDateSetListener mDateSetListener = new DatePickerDialog.OnDateSetListener() {
        @Override
        public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
            myear = year;
            mmonth = monthOfYear;
            mdate = dayOfMonth;
            mAge.setEnabled(true);
            if (getCurrentFocus() != null) {
                getCurrentFocus().clearFocus();
            }
            mAge.requestFocus();
            mAge.requestFocusFromTouch();
            int age = InputValidation.calculateAge(mmonth, myear, mdate);
            if (age >= MIN_AGE && age < MAX_AGE) {
                updateDisplay();
            } else {
                showToast(getString(R.string.toast_valid_dob));
                mAge.setText("");
            }

        }

    };

    private boolean wheelScrolled;
    private boolean isWheelScrooled;
    @SuppressWarnings("deprecation")
    private DialogInterface.OnDismissListener mDialogDismissListenerImpl = new DialogInterface.OnDismissListener() {

        @Override
        public void onDismiss(DialogInterface dialog) {
            mAge.setEnabled(true);
            if (getCurrentFocus() != null) {
                getCurrentFocus().clearFocus();
            }
            mAge.requestFocus();
            mAge.requestFocusFromTouch();
        }
    };

    /**
     * Feeds every new wheel index into selectedPosition, so Done confirms whatever item the wheel
     * stopped on.
     */
    private final OnWheelChangedListener changedListener = new OnWheelChangedListener() {
        @Override
        public void onChanged(WheelView wheel, int oldValue, int newValue) {
            isWheelScrooled = true;
            updateStatus(newValue);
        }
    };

    /**
     * Tracks whether a scroll gesture on the wheel is in progress.
     */
    OnWheelScrollListener scrolledListener = new OnWheelScrollListener() {
        @Override
        public void onScrollingStarted(WheelView wheel) {
            wheelScrolled = true;
        }

        @Override
        public void onScrollingFinished(WheelView wheel) {
            wheelScrolled = false;
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.user_registration);
        Intent intent = getIntent();
        if (intent.hasExtra("edit_profile")) {
            editMode = intent.getBooleanExtra("edit_profile", false);
        }
        initViews();
        initListeners();
        setPagerView();
        Calendar c = Calendar.getInstance();
        myear = c.get(Calendar.YEAR);
        mmonth = c.get(Calendar.MONTH);
        mdate = c.get(Calendar.DAY_OF_MONTH);
        if (editMode) {
            ProfileActivity profileActivity = new ProfileActivity();
            UserLogin userDetailsFromPref = profileActivity.getUserDetailsFromPref();
            loadStoredDetails(userDetailsFromPref);
        }
    }

    @SuppressWarnings("deprecation")
    private void initListeners() {
        loginDetailsNext.setOnClickListener(this);
        contactDetailsNext.setOnClickListener(this);
        backButton.setOnClickListener(this);
        mGender.setOnClickListener(this);
        mMaritialStatus.setOnClickListener(this);
        mMontlyIncome.setOnClickListener(this);
        mAge.setOnClickListener(this);
        aboutPaypal.setOnClickListener(this);
        register.setOnClickListener(this);
        accept.setOnClickListener(this);
        reject.setOnClickListener(this);
        mNoOfKids.setOnClickListener(this);
        registrationBack.setOnClickListener(this);
        contactDetailsBack.setOnClickListener(this);
        mCountry.setOnClickListener(this);
        mState.setOnClickListener(this);
        mCity.setOnClickListener(this);
        if (editMode) {
            mCountry.setOnClickListener(null);
            mState.setOnClickListener(null);
            mCity.setOnClickListener(null);
        }
    }

    @SuppressWarnings("deprecation")
    @SuppressLint("SetJavaScriptEnabled")
    private void initViews() {
        mHeaderText = (TextView) findViewById(R.id.registration_header);
        mFirstName = (EditText) findViewById(R.id.first_name);
        mLastName = (EditText) findViewById(R.id.last_name);
        mUserName = (EditText) findViewById(R.id.reg_username);
        mPassWord = (EditText) findViewById(R.id.reg_password);
        mPassWord.setTypeface(Typeface.DEFAULT);
        mConformPassWord = (EditText) findViewById(R.id.reg_confirm_password);
        mConformPassWord.setTypeface(Typeface.DEFAULT);
        mEmail = (EditText) findViewById(R.id.reg_email);
        mPaypalUserId = (EditText) findViewById(R.id.reg_paypal_user_id);
        mBankName = (EditText) findViewById(R.id.reg_bank_name);
        mAccNumber = (EditText) findViewById(R.id.account_number);
        mSwiftCode = (EditText) findViewById(R.id.switch_code);
        backButton = (ImageView) findViewById(R.id.back_btn);
        mAge = (EditText) findViewById(R.id.date_of_birth);
        mGender = (TextView) findViewById(R.id.gender);
        mMaritialStatus = (TextView) findViewById(R.id.maritial_status);
        mNoOfKids = (EditText) findViewById(R.id.no_of_kids);
        mIDNo = (EditText) findViewById(R.id.id_no);
        mAddress = (EditText) findViewById(R.id.address);
        mMobileISD = (TextView) findViewById(R.id.mobile_isd_code);
        mMobileNumber = (EditText) findViewById(R.id.mobile_number);
        mCity = (TextView) findViewById(R.id.city);
        mState = (TextView) findViewById(R.id.state);
        mCountry = (TextView) findViewById(R.id.country);
        mZip = (EditText) findViewById(R.id.zip);
        mMontlyIncome = (TextView) findViewById(R.id.montly_income);
        loginDetailsNext = (Button) findViewById(R.id.login_details_next);
        contactDetailsNext = (Button) findViewById(R.id.contact_details_next);
        registrationBack = (Button) findViewById(R.id.registration_complete_back);
        contactDetailsBack = (Button) findViewById(R.id.contact_details_previous);
        register = (Button) findViewById(R.id.registration_complete);
        accept = (Button) findViewById(R.id.accept_btn);
        reject = (Button) findViewById(R.id.reject_btn);
        non_paypal_views = (LinearLayout) findViewById(R.id.non_paypal_linear);
        paypal_view = (RelativeLayout) findViewById(R.id.paypal_relative);
        progressBar = (ProgressBar) findViewById(R.id.progress_bar);
        mTermsAndConditions = (RelativeLayout) findViewById(R.id.terms_and_conditions_relative);
        aboutPaypal = (ImageView) findViewById(R.id.about_paypal);
        paypalWebview = (WebView) findViewById(R.id.paypal_webview);
        paypalWebview.getSettings().setDefaultZoom(WebSettings.ZoomDensity.FAR);
        paypalWebview.getSettings().setSupportZoom(true);
        paypalWebview.getSettings().setJavaScriptEnabled(true);
        CookieManager.getInstance().acceptCookie();
        registrationmWebViewClient = new RegistrationmWebViewClient(progressBar);
        paypalWebview.setWebViewClient(registrationmWebViewClient);
        if (editMode) {
            mHeaderText.setText(getString(R.string.edit_profile));
            mUserName.setEnabled(false);
            mUserName.setTextColor(getResources().getColor(R.color.hint_color));
            mPassWord.setVisibility(View.GONE);
            mConformPassWord.setVisibility(View.GONE);
            register.setText(getString(R.string.done));
            findViewById(R.id.reg_password_label).setVisibility(View.GONE);
            findViewById(R.id.reg_confirm_password_label).setVisibility(View.GONE);
            mMobileNumber.setEnabled(false);
            mMobileNumber.setTextColor(getResources().getColor(R.color.hint_color));
            mState.setTextColor(getResources().getColor(R.color.hint_color));
            mCity.setTextColor(getResources().getColor(R.color.hint_color));
            mCountry.setTextColor(getResources().getColor(R.color.hint_color));
        }
    }

    /**
     * Copies the stored profile into the form. It also restores the location ids, ISD code, user
     * id and PayPal flag, so an update sends the same location and payment layout without the user
     * choosing them again. A stored single status locks and clears the kids field, the same as
     * choosing single in the marital dialog.
     */
    private void loadStoredDetails(UserLogin user) {
        mFirstName.setText(user.getFirstName());
        mLastName.setText(user.getLastName());
        mUserName.setText(user.getUserName());
        Log.e("mPaypalUserId", user.getPaypalId() + "");
        mPaypalUserId.setText(user.getPaypalId());
        mAge.setText(user.getDateOfBirth());
        mGender.setText(user.getGender());
        mMaritialStatus.setText(user.getMaritaltatus());
        mNoOfKids.setText(user.getNoOfKids());
        mIDNo.setText(user.getIdNumber());
        mAddress.setText(user.getAddress());
        mMobileNumber.setText(user.getMobileNumber());
        mCity.setText(user.getCity());
        mState.setText(user.getState());
        mCountry.setText(user.getCountry());
        mZip.setText(user.getZip());
        mMontlyIncome.setText(user.getMontlyIncome());
        mBankName.setText(user.getBankName());
        mAccNumber.setText(user.getAccountNumber());
        mSwiftCode.setText(user.getSwiftCode());
        isdCode = user.getIsdCode();
        // Builds the ISD label as open brace, code, close brace and hyphen, all taken from string
        // resources.
        mMobileISD.setText(getString(R.string.open_brace) + isdCode + getString(R.string.close_brace)
                + getString(R.string.hifun));
        selected_country_id = user.getCountryId();
        selected_state_id = user.getStateId();
        selected_city_id = user.getCityId();
        isPaypalApplicable = user.isPaypalapplicable();
        userId = user.getId();
        if (user.getMaritaltatus().equalsIgnoreCase(getString(R.string.single))) {
            mNoOfKids.setHint(getString(R.string.no_of_kids_not_applicable));
            mNoOfKids.setText("");
            mNoOfKids.setEnabled(false);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return true;
    }

    @SuppressWarnings("deprecation")
    @Override
    public void onClick(View v) {

        APIRequests requests = new APIRequests(this, this);
        hideSoftKeyboard();
        switch (v.getId()) {
        case R.id.back_btn:
            onBackPressed();
            break;
        // Done on the location wheel. The position comes from the change listener. It is reset to
        // 0 here and when a wheel opens, because every wheel opens at item 0, so confirming
        // without scrolling picks the first entry.
        case R.id.wheeldone:
            wheelPickerDialog.dismiss();
            setPickedvalue(selectedPosition);
            selectedPosition = 0;
            break;
        // The date field is disabled while its picker is open, so a second tap cannot open another
        // picker. The set or dismiss listener enables it again.
        case R.id.date_of_birth:
            hideSoftKeyboard();
            mAge.requestFocus();
            mAge.requestFocusFromTouch();
            mAge.setEnabled(false);
            DatePickerDialog datePickerDialog = new DatePickerDialog(this, mDateSetListener, myear, mmonth, mdate);
            datePickerDialog.updateDate(myear, mmonth, mdate);
            datePickerDialog.show();
            datePickerDialog.setOnDismissListener(mDialogDismissListenerImpl);
            break;
        // Option fields stay disabled while their dialog is open; showOptinosAlert enables them
        // again on dismiss.
        case R.id.gender:
            mGender.setEnabled(false);
            alertTitle = getString(R.string.gender);
            alertOptions = getResources().getStringArray(R.array.genders);
            showOptinosAlert(alertTitle, alertOptions, mGender);
            break;
        case R.id.maritial_status:
            mMaritialStatus.setEnabled(false);
            alertTitle = getString(R.string.maritial);
            alertOptions = getResources().getStringArray(R.array.maritial_status_array);
            showMaritialStatusAlert(alertTitle, alertOptions, mMaritialStatus, mNoOfKids);
            // The kids count becomes editable again while marital status is picked, because a
            // stored single status may have locked it; picking single locks and clears it.
            mNoOfKids.setEnabled(true);
            break;
        // The kids field is an ordinary text field; a tap only warns when no marital status has
        // been picked yet.
        case R.id.no_of_kids:
            if (isInValidField(mMaritialStatus)) {
                Toast.makeText(this, getString(R.string.toast_enter_maritial), Toast.LENGTH_LONG).show();
            }
            break;
        // City needs a country and then a state. When the state reads the not-available text,
        // which showPopUp writes after an empty list, cities are fetched by country id instead of
        // state id.
        case R.id.city:
            if (mCountry != null && isInValidField(mCountry)) {
                showToast(getString(R.string.toast_enter_country_first));
            } else if (mState != null && isInValidField(mState)) {
                showToast(getString(R.string.toast_enter_state_first));
            } else if (getTrimmedString(mState).equalsIgnoreCase(getString(R.string.not_Available))) {
                requests.getCitiesByCountry(selected_country_id);
            } else {
                requests.getCities(selected_state_id);
            }
            break;
        // The state field stays disabled until showPopUp re-enables it when the response arrives.
        case R.id.state:
            if (mCountry != null && isInValidField(mCountry)) {
                showToast(getString(R.string.toast_enter_country_first));
            } else {
                mState.setEnabled(false);
                requests.getStates(selected_country_id);
            }
            break;
        case R.id.montly_income:
            mMontlyIncome.setEnabled(false);
            alertTitle = getString(R.string.monthly_income);
            alertOptions = getResources().getStringArray(R.array.montly_income_array);
            showOptinosAlert(alertTitle, alertOptions, mMontlyIncome);
            break;
        // Rejecting only hides the terms overlay; nothing is sent.
        case R.id.reject_btn:
            mTermsAndConditions.setVisibility(View.GONE);
            break;
        // Sends the registration in one of two fixed layouts. The PayPal layout has 19 slots with
        // the PayPal id third; the bank layout has 21 slots with bank name, account number and
        // swift code third to fifth. Every slot is positional, so reordering changes what the
        // server gets.
        case R.id.accept_btn:
            mTermsAndConditions.setVisibility(View.GONE);
            if (AppUtills.isNetworkAvailable(getApplicationContext())) {
                if (isPaypalApplicable) {
                    String[] parms = { getTrimmedString(mFirstName), getTrimmedString(mLastName), getTrimmedString(mPaypalUserId),
                            getTrimmedString(mEmail), getTrimmedString(mUserName), getTrimmedString(mPassWord), termsAndConditionsVersionNo,
                            appendDateofBirth(), getGenderNo(), getMaritialStatusID(), getTrimmedString(mNoOfKids), getTrimmedString(mIDNo),
                            getTrimmedString(mMontlyIncome), getTrimmedString(mAddress), selected_city_id, selected_state_id, selected_country_id,
                            getTrimmedString(mMobileNumber), getTrimmedString(mZip) };
                    requests.register(parms);
                } else {
                    String[] parms = { getTrimmedString(mFirstName), getTrimmedString(mLastName), getTrimmedString(mBankName),
                            getTrimmedString(mAccNumber), getTrimmedString(mSwiftCode), getTrimmedString(mEmail), getTrimmedString(mUserName),
                            getTrimmedString(mPassWord), termsAndConditionsVersionNo, appendDateofBirth(), getGenderNo(), getMaritialStatusID(),
                            getTrimmedString(mNoOfKids), getTrimmedString(mIDNo), getTrimmedString(mMontlyIncome), getTrimmedString(mAddress),
                            selected_city_id, selected_state_id, selected_country_id, getTrimmedString(mMobileNumber), getTrimmedString(mZip) };
                    requests.register(parms);
                }
            } else {
                showToast(getString(R.string.notify_enable_network));
            }
            break;
        // Page moves only after the first page passes validation.
        case R.id.login_details_next:
            hideSoftKeyboard();
            if (validateLoginDetails()) {
                mCurrentScreen++;
                realViewSwitcher.setCurrentScreen(mCurrentScreen, true);
            }
            break;
        // The first tap requests countries and onDataReceived re-enables the field. Later taps
        // reuse mCountries.
        case R.id.country:
            mCountry.setEnabled(false);
            if (mCountries != null) {
                showPopUp(mCountries, mCountry);
            } else {
                requests.getCountries();
            }
            break;
        case R.id.contact_details_previous:
            hideSoftKeyboard();
            mCurrentScreen--;
            realViewSwitcher.setCurrentScreen(mCurrentScreen, true);
            break;
        // Payment views are switched before moving to the last page, so that page shows the fields
        // matching the chosen country's PayPal flag.
        case R.id.contact_details_next:
            hideSoftKeyboard();
            if (validateContactDetails()) {
                updatePaypalViews();
                mCurrentScreen++;
                realViewSwitcher.setCurrentScreen(mCurrentScreen, true);
            }
            break;
        case R.id.about_paypal:
            hideSoftKeyboard();
            showPalpalWebPage();
            break;
        case R.id.registration_complete_back:
            hideSoftKeyboard();
            mCurrentScreen--;
            realViewSwitcher.setCurrentScreen(mCurrentScreen, true);
            break;
        // In edit mode this sends the update at once, leaving out username, password and mobile
        // number and ending with EDIT and userId: 18 slots for PayPal and 20 for bank. A new
        // registration instead fetches the terms, and the register request waits for Accept.
        case R.id.registration_complete:
            hideSoftKeyboard();
            if (validateUserPersonalDetails()) {
                if (editMode) {
                    if (isPaypalApplicable) {
                        String[] parms = { getTrimmedString(mFirstName), getTrimmedString(mLastName), getTrimmedString(mPaypalUserId),
                                getTrimmedString(mEmail), termsAndConditionsVersionNo, appendDateofBirth(), getGenderNo(), getMaritialStatusID(),
                                getTrimmedString(mNoOfKids), getTrimmedString(mIDNo), getTrimmedString(mMontlyIncome), getTrimmedString(mAddress),
                                selected_city_id, selected_state_id, selected_country_id, getTrimmedString(mZip), EDIT, userId };
                        requests.updateUserDetails(parms);
                    } else {
                        String[] parms = { getTrimmedString(mFirstName), getTrimmedString(mLastName), getTrimmedString(mBankName),
                                getTrimmedString(mAccNumber), getTrimmedString(mSwiftCode), getTrimmedString(mEmail), termsAndConditionsVersionNo,
                                appendDateofBirth(), getGenderNo(), getMaritialStatusID(), getTrimmedString(mNoOfKids), getTrimmedString(mIDNo),
                                getTrimmedString(mMontlyIncome), getTrimmedString(mAddress), selected_city_id, selected_state_id, selected_country_id,
                                getTrimmedString(mZip), EDIT, userId };
                        requests.updateUserDetails(parms);
                    }
                } else {
                    requests.getTermsAndConditions();
                }
            }
            break;
        default:
            break;
        }

    }

    /**
     * Loads the terms HTML from the response as inline data, using the same client as the info
     * page, then shows the overlay. Back or Reject hides it.
     */
    private void showTermsAndConditions(String source) {
        termsAndConditionsWebview = (WebView) findViewById(R.id.terms_and_conditions_webview);
        termsAndConditionsWebview.setWebViewClient(registrationmWebViewClient);
        termsAndConditionsWebview.loadData(source, "text/html", "utf-8");
        mTermsAndConditions.setVisibility(View.VISIBLE);
    }

    /**
     * Shows either the PayPal id field with its label and info panel, or the bank fields, never
     * both.
     */
    private void updatePaypalViews() {
        if (!isPaypalApplicable) {
            non_paypal_views.setVisibility(View.VISIBLE);
            paypal_view.setVisibility(View.GONE);
            findViewById(R.id.paypal_label).setVisibility(View.GONE);
            mPaypalUserId.setVisibility(View.GONE);
        } else {
            non_paypal_views.setVisibility(View.GONE);
            paypal_view.setVisibility(View.VISIBLE);
            findViewById(R.id.paypal_label).setVisibility(View.VISIBLE);
            mPaypalUserId.setVisibility(View.VISIBLE);
        }

    }

    @SuppressWarnings("deprecation")
    private void setPickedvalue(int postition) {
        selcetedLocation = locations.get(postition);
        String locationName = selcetedLocation.getLocationName();
        String locationId = selcetedLocation.getLocationId();
        mCureentSelectedField.setText(locationName);
        // The tag comes from onDataReceived. When cached countries reopen, mCountry keeps the tag
        // set by its first response.
        int type = (Integer) mCureentSelectedField.getTag();
        switch (type) {
        case COUNTRY_VIEW_TAG:
            isdCode = selcetedLocation.getIsdCode();
            mMobileISD.setText(getString(R.string.open_brace) + isdCode + getString(R.string.close_brace) + getString(R.string.hifun));
            selected_country_id = locationId;
            isPaypalApplicable = selcetedLocation.isPaypalEnable();
            mState.setHint(getString(R.string.state));
            mState.setText("");
            selected_state_id = null;
            mCity.setText("");
            mCity.setHint(getString(R.string.city));
            mState.setOnClickListener(this);
            break;
        case STATE_VIEW_TAG:
            selected_state_id = locationId;
            mCity.setHint(getString(R.string.city));
            mCity.setText("");
            mCity.setOnClickListener(this);
            break;
        case CITY_VIEW_TAG:
            selected_city_id = locationId;
            break;
        default:
            break;
        }
    }

    /**
     * Checks country, state, city, zip and mobile number in that order. The first failure shows a
     * toast, takes focus and returns false. Zip is optional and is validated only when filled. The
     * mobile number must be non-empty and at least 8 trimmed characters, so "1234567" fails.
     */
    private boolean validateContactDetails() {
        boolean valid = false;
        if (mCountry != null && isInValidField(mCountry)) {
            showToast(getString(R.string.toast_enter_country));
            mCountry.requestFocus();
        } else if (mState != null && isInValidField(mState)) {
            showToast(getString(R.string.toast_enter_state));
            mState.requestFocus();
        } else if (mCity != null && isInValidField(mCity)) {
            showToast(getString(R.string.toast_enter_city));
            mCity.requestFocus();
        } else if (mZip != null && !isInValidField(mZip) && !InputValidation.validateZip(getTrimmedString(mZip))) {
            showToast(getString(R.string.toast_enter_zip));
            mZip.requestFocus();
        }else if (mMobileNumber != null && isInValidField(mMobileNumber)) {
            showToast(getString(R.string.toast_enter_mobile_number));
            mMobileNumber.requestFocus();
        } else if (mMobileNumber != null && getTrimmedString(mMobileNumber).length() < MOBILE_NO_MIN_LENGTH) {
            showToast(getString(R.string.toast_enter_mobile_number));
            mMobileNumber.requestFocus();
        } else {
            valid = true;
        }
        return valid;
    }

    /**
     * "0" for single, "1" for any other text, including an empty field.
     */
    private String getMaritialStatusID() {
        return mMaritialStatus.getText().toString().equalsIgnoreCase(getString(R.string.single)) ? "0" : "1";
    }

    /**
     * "0" for male, "1" for any other text.
     */
    private String getGenderNo() {
        return mGender.getText().toString().equalsIgnoreCase(getString(R.string.male)) ? "0" : "1";
    }

    /**
     * The birth date is sent exactly as shown, trimmed, for example "5-3-1990".
     */
    private String appendDateofBirth() {
        return getTrimmedString(mAge);
    }

    /**
     * Requires gender, birth date and marital status in that order. The PayPal id is optional and
     * is only checked as an email when it is filled and the PayPal flag is on.
     */
    private boolean validateUserPersonalDetails() {
        boolean valid = false;
        if (mGender != null && isInValidField(mGender)) {
            showToast(getString(R.string.toast_enter_gender));
            mGender.requestFocus();
        } else if (mAge != null && isInValidField(mAge)) {
            showToast(getString(R.string.toast_enter_age));
            mAge.requestFocus();
        } else if (mMaritialStatus != null && isInValidField(mMaritialStatus)) {
            showToast(getString(R.string.toast_enter_maritial));
            mMaritialStatus.requestFocus();
        } else if (isPaypalApplicable && mPaypalUserId != null && !isInValidField(mPaypalUserId)
                && !InputValidation.checkEmail(getTrimmedString(mPaypalUserId))) {
            showToast(getString(R.string.toast_enter_valid_paypal));
            mPaypalUserId.requestFocus();
        } else {
            valid = true;
        }
        return valid;
    }

    @SuppressWarnings("deprecation")
    private void showPalpalWebPage() {
        mHeaderText.setText(getString(R.string.about_paypal));
        paypalWebview.setVisibility(View.VISIBLE);
        paypalWebview.loadUrl(getString(R.string.paypal_url));
        paypalWebview.invokeZoomPicker();
        progressBar.setVisibility(View.VISIBLE);
    }

    /**
     * Requires a first name and a username that passes the email check. Edit mode stops there
     * because the password fields are hidden. Otherwise the password must be at least 6 trimmed
     * characters and equal the confirmation, so "abc12" fails on length.
     */
    private boolean validateLoginDetails() {
        boolean valid = false;
        if (mFirstName != null && isInValidField(mFirstName)) {
            showToast(getString(R.string.toast_enter_first_name));
            mFirstName.requestFocus();
        } else if (mUserName != null && isInValidField(mUserName)) {
            showToast(getString(R.string.toast_enter_valid_email));
            mUserName.requestFocus();
        } else if (mUserName != null && !InputValidation.checkEmail(getTrimmedString(mUserName))) {
            showToast(getString(R.string.toast_enter_valid_email));
            mUserName.requestFocus();
        } else if (editMode) {
            valid = true;
        } else if (mPassWord != null && isInValidField(mPassWord)) {
            showToast(getString(R.string.toast_enter_password));
            mPassWord.requestFocus();
        } else if (mPassWord != null && getTrimmedString(mPassWord).length() < PASSWORD_MIN_LENGTH) {
            showToast(getString(R.string.toast_enter_valid_password));
            mPassWord.requestFocus();
        } else if (mConformPassWord != null && isInValidField(mConformPassWord)) {
            showToast(getString(R.string.toast_enter_confirm_password));
            mConformPassWord.requestFocus();
        } else if (mPassWord != null && mConformPassWord != null && !getTrimmedString(mPassWord).equals(getTrimmedString(mConformPassWord))) {
            showToast(getString(R.string.toast_confirm_password_not_matched));
            mConformPassWord.requestFocus();
        } else {
            valid = true;
        }
        return valid;
    }

    /**
     * Month is stored zero-based, so +1 is needed. Day 5, month 2 and year 1990 give "5-3-1990 ";
     * the trailing space is removed when getTrimmedString reads it.
     */
    protected void updateDisplay() {
        mAge.setText(new StringBuilder().append(mdate).append(DATE_SEPARETER).append(mmonth + 1).append(DATE_SEPARETER).append(myear).append(" "));
    }

    @SuppressLint("SimpleDateFormat")
    public String getMonth(int month) {
        Calendar cal = Calendar.getInstance();
        cal.set(Calendar.MONTH, month);
        SimpleDateFormat month_date = new SimpleDateFormat("MMM");
        String month_name = month_date.format(cal.getTime());
        return month_name;
    }

    @SuppressWarnings("unchecked")
    @Override
    public void onDataReceived(int responseCode, int type, Object object) {
        ArrayList<LocationObject> mLocationList;
        // A 404 on any request re-enables the country, state and city fields and skips the type
        // switch.
        if (responseCode == 404) {
            mCountry.setEnabled(true);
            mState.setEnabled(true);
            mCity.setEnabled(true);
            showToast(getString(R.string.toast_unexpected_server_responce));
        } else {
            // The type shows which request answered.
            switch (type) {
            // On success the registration id is saved and authentication is marked incomplete
            // before opening AuthenticationActivity. This screen then finishes with RESULT_OK. Any
            // other response text shows a toast for its error code.
            case ApiJsonParseKeys.REGISTRATION_KEY:
                UserRegistration registration = (UserRegistration) object;
                if (responseCode == 200) {
                    if (registration.getResponse().equalsIgnoreCase("success")) {
                        showToast(getString(R.string.success_registration));
                        Just4uSharedPreferences.getInstance(getApplicationContext()).putdata("registrationId",
                                registration.getID());
                        Just4uSharedPreferences.getInstance(getApplicationContext()).putdata("authentication_completed",
                                false);
                        Intent authIntent = new Intent(this, AuthenticationActivity.class);
                        startActivity(authIntent);
                        showToast(getString(R.string.registration_success));
                        // The extra is added after startActivity, so it only travels on the result
                        // intent.
                        authIntent.putExtra("result", 100);
                        setResult(RESULT_OK, authIntent);
                        overridePendingTransition(0, 0);
                        finish();
                    } else {
                        showErrorToast(registration.getErrorStatusCode());
                    }
                }
                if (responseCode == 404) {
                    showToast(getString(R.string.toast_unexpected_server_responce));
                }
                break;
            // The tag is set before showPopUp so a pick is handled as a country. The list is
            // copied into the cache, and an empty list also shows a toast.
            case ApiJsonParseKeys.COUNTRIES_KEY:
                mCountry.setTag(COUNTRY_VIEW_TAG);
                mCountry.setEnabled(true);
                showPopUp(object, mCountry);
                mCountries = new ArrayList<LocationObject>((ArrayList<LocationObject>) object);
                if (mCountries.isEmpty()) {
                    showToast(getString(R.string.toast_unable_to_getcountry));
                }
                break;
            // An empty state list makes showPopUp mark the state as not available, which turns
            // city lookups into by-country requests.
            case ApiJsonParseKeys.STATES_KEY:
                mState.setTag(STATE_VIEW_TAG);
                mCureentSelectedField = mState;
                showPopUp(object, mState);
                mLocationList = new ArrayList<LocationObject>((ArrayList<LocationObject>) object);
                if (mLocationList.isEmpty()) {
                    showToast(getString(R.string.toast_unable_to_getstates));
                }
                break;
            case ApiJsonParseKeys.CITIES_KEY:
                mCity.setTag(CITY_VIEW_TAG);
                mCity.setEnabled(true);
                mCureentSelectedField = mCity;
                showPopUp(object, mCity);
                mLocationList = new ArrayList<LocationObject>((ArrayList<LocationObject>) object);
                if (mLocationList.isEmpty()) {
                    showToast(getString(R.string.toast_unable_to_getcity));
                }
                break;
            // The version is stored before the terms are shown, so Accept always sends the version
            // the user saw.
            case ApiJsonParseKeys.TERMS_AND_CONDITIONS_KEY:
                if (responseCode == 200) {
                    TermsAndCondtions registrationTermsAndCondtions = (TermsAndCondtions) object;
                    termsAndConditionsVersionNo = registrationTermsAndCondtions.getVersion();
                    showTermsAndConditions(registrationTermsAndCondtions.getTermsConditions());
                }
                if (responseCode == 404)
                    showToast(getString(R.string.toast_unexpected_server_responce));
                break;
            // Only a success response saves the returned user, sets RESULT_OK and closes the
            // screen; other responses leave the form open with no message.
            case ApiJsonParseKeys.UPDATE_USER_KEY:
                if (responseCode == 200) {
                    UserLogin user = (UserLogin) object;
                    if (user.getResponse().equalsIgnoreCase("success")) {
                        showToast(getString(R.string.toast_update_success));
                        saveUserDetatils(user);
                        setResult(RESULT_OK);
                        finish();
                    }
                }

                break;
            default:
                break;
            }
        }
    }

    @SuppressWarnings({ "deprecation", "unchecked" })
    private void showPopUp(Object object, TextView view) {
        mCureentSelectedField = view;
        view.setEnabled(true);
        locations = (ArrayList<LocationObject>) object;
        if (!locations.isEmpty()) {
            String[] strings = new String[locations.size()];
            int i = 0;
            for (LocationObject location : locations) {
                strings[i] = location.getLocationName();
                i++;
            }
            hideSoftKeyboard();
            wheelPickerDialog = new Dialog(this);
            wheelPickerDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            wheelPickerDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
            wheelPickerDialog.setContentView(R.layout.location_wheel_layout);
            wheelPickerDialog.setTitle(view.getHint());
            wheelDone = (Button) wheelPickerDialog.findViewById(R.id.wheeldone);
            wheelHeader = (TextView) wheelPickerDialog.findViewById(R.id.wheel_location_type);
            wheelDone.setOnClickListener(this);
            wheelHeader.setText(view.getHint().toString());
            initWheel(wheelPickerDialog.findViewById(R.id.wheel), strings, 0);
            wheelPickerDialog.show();
        } else {
            mState.setText(getString(R.string.not_Available));
            mCity.setHint(getString(R.string.city));
            mCity.setText("");
            mCity.setOnClickListener(this);
            mState.setOnClickListener(null);
        }
    }

    /**
     * Only request code 101 with RESULT_OK is handled: it passes result 100 back to the caller and
     * closes this screen.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
            case 101:
                Intent returnIntent = new Intent();
                returnIntent.putExtra("result", 100);
                setResult(RESULT_OK, returnIntent);
                overridePendingTransition(0, 0);
                finish();
                break;
            }
        }
    }

    @SuppressWarnings("deprecation")
    void setPagerView() {
        realViewSwitcher = (HorizontalPager) findViewById(R.id.pager);
        realViewSwitcher.setOnScreenSwitchListener(onScreenSwitchListener);
        pagecontroller = (PageController) findViewById(R.id.bottom_bar);
        pagecontroller.setCurrentPage(0);
        pagecontroller.setPageCnt(3);
    }

    @Override
    public void onBackPressed() {
        progressBar.setVisibility(View.GONE);
        registrationmWebViewClient.progressBar.setVisibility(View.GONE);
        if (goBack()) {
            super.onBackPressed();
        }
    }

    /**
     * Closes one layer per press: first the info page (restoring the header), then the terms
     * overlay. With neither open it finishes with RESULT_CANCELED and result 100, and returns
     * true.
     */
    private boolean goBack() {
        boolean finish = true;
        if (paypalWebview.getVisibility() == View.VISIBLE) {
            mHeaderText.setText(getString(R.string.registration));
            paypalWebview.setVisibility(View.GONE);
            finish = false;
        } else if (mTermsAndConditions.getVisibility() == View.VISIBLE) {
            mTermsAndConditions.setVisibility(View.GONE);
            finish = false;
        } else {
            Intent returnIntent = new Intent();
            returnIntent.putExtra("result", 100);
            setResult(RESULT_CANCELED, returnIntent);
            overridePendingTransition(0, 0);
            finish();
        }
        return finish;

    }

    @SuppressWarnings("deprecation")
    public void showMaritialStatusAlert(String title, final String[] alertOptions2, final TextView view, final EditText noOfKids) {
        hideSoftKeyboard();
        view.setEnabled(true);
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(title);
        ArrayAdapter<String> arrayAdapter = new ArrayAdapter<String>(getApplicationContext(), R.layout.action_item, alertOptions2);
        builder.setAdapter(arrayAdapter, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                view.setText(alertOptions2[which]);
                if (view.getText().toString().equalsIgnoreCase(getString(R.string.single))) {
                    noOfKids.setHint(getString(R.string.no_of_kids_not_applicable));
                    noOfKids.setText("");
                    noOfKids.setEnabled(false);
                } else {
                    noOfKids.setHint(getString(R.string.no_of_kids));
                    noOfKids.setEnabled(true);
                }
                dialog.dismiss();
            }
        });
        AlertDialog alertDialog = builder.create();
        alertDialog.show();
    }

    @SuppressWarnings("deprecation")
    @SuppressLint("NewApi")
    public void showOptinosAlert(String title, final String[] alertOptions2, final TextView view) {
        hideSoftKeyboard();
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(title);
        ArrayAdapter<String> arrayAdapter = new ArrayAdapter<String>(getApplicationContext(), R.layout.action_item, alertOptions2);
        builder.setAdapter(arrayAdapter, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                view.setText(alertOptions2[which]);
                dialog.dismiss();
            }
        });
        AlertDialog alertDialog = builder.create();
        alertDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

            @SuppressLint("NewApi")
            @Override
            public void onDismiss(DialogInterface dialog) {
                view.setEnabled(true);
            }
        });
        alertDialog.show();
    }

    /**
     * Shows two items, starts at menuPos and copies that into selectedPosition, so pressing Done
     * without scrolling picks that item. Listeners are added to each newly inflated wheel.
     */
    private void initWheel(View v, String[] wheelItems, int menuPos) {
        wheel = (WheelView) v;
        wheel.setViewAdapter(new ArrayWheelAdapter<String>(this, wheelItems));
        wheel.setVisibleItems(2);
        wheel.setCurrentItem(menuPos);
        selectedPosition = menuPos;
        wheel.addChangingListener(changedListener);
        wheel.addScrollingListener(scrolledListener);
    }

    /**
     * Logs the new index and stores it for the Done handler.
     */
    private void updateStatus(int value) {
        Log.e("VALUE", "---->  " + value);
        selectedPosition = value;
    }

    /**
     * Records the page reached by a swipe or programmatic switch and redraws the page indicator to
     * match.
     */
    private final HorizontalPager.OnScreenSwitchListener onScreenSwitchListener = new HorizontalPager.OnScreenSwitchListener() {

        @SuppressWarnings("deprecation")
        @Override
        public void onScreenSwitched(int screen) {

            mCurrentScreen = screen;
            pagecontroller.setCurrentPage(screen);
            pagecontroller.postInvalidate();
        }
    };

}
