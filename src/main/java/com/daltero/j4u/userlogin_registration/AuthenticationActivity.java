/*
 * Screen where a user enters an authentication code or asks for the code to be sent again. Both
 * buttons send an APIRequests call with the registrationId saved in preferences, and replies
 * return to onDataReceived, where the type key picks the branch. A successful authentication
 * stores the id, the authentication_completed flag and the activity id, saves the user details,
 * sets RESULT_OK and replaces this screen with Advertisement. Back always finishes with
 * RESULT_CANCELED.
 */
package com.daltero.j4u.userlogin_registration;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import com.daltero.j4u.Advertisement;
import com.daltero.j4u.BaseActivity;
import com.daltero.j4u.R;
import com.daltero.j4u.api.APIRequests;
import com.daltero.j4u.api.ApiJsonParseKeys;
import com.daltero.j4u.utils.AppUtills;
import com.daltero.j4u.utils.Just4uSharedPreferences;

import java.net.HttpURLConnection;

/**
 * This activity is designed for 
 * 1. Authenticating the user (by receiving the code from server and validate it)
 * 2 .Resending the token request to server
 */

public class AuthenticationActivity extends BaseActivity implements View.OnClickListener, APIRequests.ApiListener {
	
	private Button authenticate;
	private Button resendToken;		
	private EditText authenticationCode;	
	private ImageView backButton;																				
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.authentication);
		initViews();
		initListeners();		
	}
	private void initListeners() {	
		authenticate.setOnClickListener(this);
		resendToken.setOnClickListener(this);
		backButton.setOnClickListener(this);
		
	}
	/**
	 * Initilize of views
	 */
	private void initViews() {		
		authenticationCode = (EditText) findViewById(R.id.authentication_edt);			
		authenticate = (Button) findViewById(R.id.authenticate);
		resendToken = (Button) findViewById(R.id.resend_token);
		backButton = (ImageView) findViewById(R.id.back_btn);
				
	}
	
	@Override
	public void onClick(View v) {
		
		// A new request object is made on each click, with this activity as its listener. The
		// registrationId is the one saved earlier, for instance by LoginActivity when an account
		// is not yet activated.
		APIRequests authenticationRequests = new APIRequests(AuthenticationActivity.this, this);
		String registrationID = Just4uSharedPreferences.getInstance(
				getApplicationContext()).getpreferences().getString(
				"registrationId", "");
		switch (v.getId()) {
		case R.id.back_btn:
			onBackPressed();
			break;
		case R.id.resend_token:
			resendToken.requestFocusFromTouch();			
			authenticationRequests.resendToken(registrationID);
			break;
		case R.id.authenticate:
			authenticate.requestFocusFromTouch();
			// Only a code that passes AppUtills.isValidString is sent, trimmed; otherwise a toast
			// asks for a valid code and no request goes out.
			if(authenticationCode != null && AppUtills.isValidString(authenticationCode)){																						
				authenticationRequests.authenticate(registrationID, getTrimmedString(authenticationCode));
			}
			else{
				showToast(getString(R.string.toast_enter_valid_auth_code));
			}
			break;		
		default:
			break;
		}		
	}
	
	@Override
	public void onDataReceived(int responseCode, int type, Object object) {
		switch(type)
		{
		
		//Validate	
		case ApiJsonParseKeys.AUTHENTICATION_KEY:
			// Only HTTP 200 and 404 get feedback; any other status in either branch leaves the
			// screen without a message.
			if(responseCode == HttpURLConnection.HTTP_OK){
				UserLogin user = (UserLogin) object;
				// A reply other than "success" (case ignored) shows the error toast for the
				// server's status code, and nothing is stored.
				if(user.getResponse().equalsIgnoreCase("success")){
					showToast(getString(R.string.toast_authentication_success));
					Just4uSharedPreferences.getInstance(getApplicationContext()).putdata("registrationId", user.getId());
					// authentication_completed set to true is the flag PhoneStateBroadcast needs
					// before it starts the overlay service.
					Just4uSharedPreferences.getInstance(getApplicationContext()).putdata("authentication_completed", true);
					Just4uSharedPreferences.getInstance(getApplicationContext()).putdata("activityId", user.getActivityId());		
					Intent intent = new Intent(AuthenticationActivity.this,Advertisement.class);
					// If Advertisement is already in the task, the activities above it are closed.
					intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					saveUserDetatils(user);    	                    					
					setResult(RESULT_OK);
					startActivity(intent);
					overridePendingTransition(0, 0);
					finish();
				}
				else{
					showErrorToast(user.getErrorStatusCode());
				}				
			}
			if(responseCode == HttpURLConnection.HTTP_NOT_FOUND){
				showToast(getString(R.string.toast_unexpected_server_responce));
			}			
			break;
		//Resend
		case ApiJsonParseKeys.RESEND_TOKEN_KEY:
			if(responseCode == HttpURLConnection.HTTP_OK){
				UserAuthentication user = (UserAuthentication) object;				
				// Resend replies are judged by getStatus rather than getResponse; only "success"
				// confirms that a new code was sent.
				if(user.getStatus().equalsIgnoreCase("success")){					
					showToast(getString(R.string.authentication_code_sent));
				}
				else{
					showErrorToast(user.getErrorStatusCode());
				}				
			}
			if(responseCode == HttpURLConnection.HTTP_NOT_FOUND){
				showToast(getString(R.string.toast_unexpected_server_responce));
			}			
			break;		
		}		
	}	
	
	@Override
	public void onBackPressed() {
		// The extra result=101 travels with RESULT_CANCELED, and overridePendingTransition(0, 0)
		// drops the closing animation.
		Intent returnIntent = new Intent();
        returnIntent.putExtra("result",101);
        setResult(RESULT_CANCELED,returnIntent);
        overridePendingTransition(0, 0);
        finish();
	}
	
}
