/*
 * Login screen that checks the email and password locally, sends them through APIRequests and
 * handles the replies in onDataReceived. A forgot-password dialog, built on demand, routes its
 * request button back into the same onClick, and its reply arrives under FORGETPASSWORD_KEY. An
 * activated account is stored in preferences and sent on to Advertisement; one not yet activated
 * goes to AuthenticationActivity with request code 101. Sign-up opens Registration with request
 * code 100, and a RESULT_OK from it closes this screen.
 */
package com.daltero.j4u.userlogin_registration;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.daltero.j4u.Advertisement;
import com.daltero.j4u.BaseActivity;
import com.daltero.j4u.R;
import com.daltero.j4u.api.APIRequests;
import com.daltero.j4u.api.ApiJsonParseKeys;
import com.daltero.j4u.utils.AppUtills;
import com.daltero.j4u.utils.InputValidation;
import com.daltero.j4u.utils.Just4uSharedPreferences;

import java.net.HttpURLConnection;

public class LoginActivity extends BaseActivity implements View.OnClickListener,APIRequests.ApiListener{
	
	private TextView mForgotPassword;
	private EditText mEmailId;
	private EditText mPassWord;
	private Button mSignIn;
	private Button mSignUp;
	/**
	 * dialog and registratedEmailID stay null until the forgot-password dialog is first shown, and
	 * each showing replaces both.
	 */
	private Dialog dialog;
	private Button requestPassword;
	private EditText registratedEmailID;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {		
		super.onCreate(savedInstanceState);		
		setContentView(R.layout.login);
		initViews();
		initListeners();		
	}
	/**
	 * Initialization of click listeners
	 * 
	 */
	private void initListeners() {
		
		mForgotPassword.setOnClickListener(this);
		mSignIn.setOnClickListener(this);
		mSignUp.setOnClickListener(this);		
				 
		// Returning false leaves the editor action unhandled, so the keyboard's default action
		// still runs.
		mPassWord.setOnEditorActionListener(new TextView.OnEditorActionListener() {		
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				return false;
			}
		});		
	}
	/**
	 * Initialization of Views
	 */
	private void initViews() {
		
		mEmailId = (EditText) findViewById(R.id.jff_email_id);		
		mPassWord = (EditText) findViewById(R.id.jff_password);
		mForgotPassword = (TextView) findViewById(R.id.forgot_password);
		mSignIn = (Button)findViewById(R.id.jff_signin);
		mSignUp = (Button)findViewById(R.id.jff_signup);
		mPassWord.setTypeface(Typeface.DEFAULT);		
	}	

	/**
	 * OnClick Listener 
	 */
	@Override
	public void onClick(View v) {
		
		switch(v.getId())
		{
		// Reached only from the button inside the forgot-password dialog. An empty trimmed email
		// and a malformed one get separate toasts, and only an address that passes
		// InputValidation.checkEmail is sent.
		case R.id.request_password:
			String reg_email = getTrimmedString(registratedEmailID);
			if(registratedEmailID!=null && reg_email.length()==0){
				showToast(getString(R.string.please_enter_reg_email));
			}
			else if(registratedEmailID != null && !InputValidation.checkEmail(reg_email)){
				showToast(getString(R.string.toast_enter_valid_email));
			}
			else{
				APIRequests requests = new APIRequests(LoginActivity.this, this);
				requests.requestPassword(reg_email);
			}					
			break;
		case R.id.forgot_password:
			showForgetPasswordRequestAlert();			
			break;
		case R.id.jff_signin:
			mSignIn.requestFocusFromTouch();
			logIn();
			break;
		case R.id.jff_signup:
			mSignUp.requestFocusFromTouch();							
			// Both fields are cleared before leaving; request code 100 lets onActivityResult close
			// this screen when Registration returns RESULT_OK.
			mEmailId.setText("");
			mPassWord.setText("");
			Intent signUpIntent = new Intent(LoginActivity.this,Registration.class);									
			startActivityForResult(signUpIntent, 100);
			overridePendingTransition(0, 0);			
			break;
		default:
			break;			
		}		
	}

	/**
	 * Login process 
	 * 1. Validate the user credentials
	 * 2.If it is correct then send login request to server
	 */
	private void logIn() {				    	
		// Validation runs first, so an offline user still sees field errors; the request is sent
		// only when a network is available.
		if(inputValidation()){
			if(AppUtills.isNetworkAvailable(getApplicationContext())){
				APIRequests requests = new APIRequests(LoginActivity.this,this);
				requests.logIn(getTrimmedString(mEmailId),getTrimmedString(mPassWord),getDeviceName(),getDeviceVersion());
			}
			else{				
				showToast(getString(R.string.notify_enable_network));				
			}			 
			
		}
	}
	
	/**
	 *Requesting password to server
	 **/
	private void showForgetPasswordRequestAlert() {
		
		// A new Dialog is built on every tap; requestWindowFeature must come before
		// setContentView, and this order keeps that rule.
		dialog = new Dialog(LoginActivity.this);
		dialog.setTitle(getString(R.string.forgot_password));
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.forgot_password_requestview);
		dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
		dialog.show();									            		
		// The views are looked up in the dialog's own content after show(), and the request button
		// is wired to this activity's onClick.
		registratedEmailID = (EditText)dialog.findViewById(R.id.fp_registated_email_id);
		requestPassword = (Button)dialog.findViewById(R.id.request_password);
		requestPassword.setOnClickListener(this);
		
	}
		
	/**
	 * Applies to the trimmed password: "  abc12 " trims to five characters and fails.
	 */
	private static final int PASSWORD_MIN_LENGTH = 6;
	/**
	 * Login form validation
	 * @return true if email and password fields are valid otherwise false
	 **/
	private boolean inputValidation() {		
		
		// Checks run in order and stop at the first failure, which shows its toast and focuses its
		// field, so only one message appears at a time; isInValidField is inherited from
		// BaseActivity.
		boolean valid = false;
			
		if(mEmailId != null && isInValidField(mEmailId))
		{
			mEmailId.requestFocus();
			showToast(getString(R.string.toast_enter_valid_email_id));
		}
		else if(mEmailId != null && !InputValidation.checkEmail(getTrimmedString(mEmailId))){
			showToast(getString(R.string.toast_enter_valid_email_id));
			mEmailId.requestFocus();
		}		
	    
	    else if(mPassWord  != null && isInValidField(mPassWord)){//Checking p_word filed
			showToast(getString(R.string.toast_enter_password));
			mPassWord.requestFocus();
		}
	    else if(mPassWord != null && getTrimmedString(mPassWord).length()<PASSWORD_MIN_LENGTH){
			showToast(getString(R.string.toast_enter_valid_password));
			mPassWord.requestFocus();
		}				
		else{
			valid = true;
		}
		
		return valid;			
	}
	
	

	@Override
	/**
	 *Login respoce will be received here from server and 
	 *according to that user data will be stored
	 **/
	public void onDataReceived(int responseCode,int type, Object object) {
		// Both request types reply with a UserLogin; a null object means nothing usable came back,
		// so only a toast is shown.
		UserLogin userLogin = (UserLogin) object;
		if(userLogin == null){
			showToast(getString(R.string.toast_unexpected_server_responce));
		}
		else{
		String response = userLogin.getResponse();
		switch(type){
		case ApiJsonParseKeys.LOGIN_KEY:
			if(responseCode == HttpURLConnection.HTTP_OK){
				   
		       if(response.equalsIgnoreCase("success")){
			       
		    	   Just4uSharedPreferences j4uPreferences = Just4uSharedPreferences.getInstance(getApplicationContext());
		    	   
		    	   // Only an activated account is marked authenticated and sent to Advertisement;
		    	   // its id and activity id are stored and its details saved before this screen
		    	   // finishes.
		    	   if(userLogin.getActivation())
		    	   {    		               
		    		   j4uPreferences.putdata("authentication_completed", true);			               
		               j4uPreferences.putdata("registrationId", userLogin.getId());
		               j4uPreferences.putdata("activityId", userLogin.getActivityId());	
		               Intent start_intent = new Intent(LoginActivity.this,Advertisement.class);				               
		               saveUserDetatils(userLogin);
		               showToast(getString(R.string.login_success));
		               startActivity(start_intent);
		               finish();
		               	               
		    	   }
		    	   else{
		    		   // An account not yet activated has authentication_completed set to false
		    		   // but keeps its registrationId, because AuthenticationActivity reads that
		    		   // id for both authenticate and resend.
		    		   mEmailId.setText("");
		 			   mPassWord.setText("");
		    		   j4uPreferences.putdata("authentication_completed", false);
		    		   j4uPreferences.putdata("registrationId", userLogin.getId());
			               Intent start_intent = new Intent(LoginActivity.this,AuthenticationActivity.class);
			               startActivityForResult(start_intent, 101);
			               
		    	   }		               
		              		               
		           }//if(success)
		           else{
		        	   showErrorToast(userLogin.getErrorStatusCode());
		           }
		           
		          
		       	}//if(http ok)   
		       
			   
			   // A 404 gets a generic toast; any other status other than 200 produces no message.
			   if(responseCode == HttpURLConnection.HTTP_NOT_FOUND){
				   showToast(getString(R.string.toast_unexpected_server_responce));
			   }
		break;
		case ApiJsonParseKeys.FORGETPASSWORD_KEY:
			if(responseCode == HttpURLConnection.HTTP_OK){
		           if(response.equalsIgnoreCase("success")){
		              // The dialog is dismissed only if it exists and is showing, and then the
		              // server's own message is shown as a toast.
		              if(dialog != null && dialog.isShowing()){		            	  
		            	  dialog.dismiss();
		              }		    		               
		              showToast(userLogin.getMessage());
		              
		              	               
		           }
		           else{		        	   
		        	   showErrorToast(userLogin.getErrorStatusCode());
		           }//else closing
		       }//if-http ok Closing
			   if(responseCode == HttpURLConnection.HTTP_NOT_FOUND){
				   showToast(getString(R.string.toast_unexpected_server_responce));
			   }
			break;
		
		}
	  }
	}
	
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only request code 100 with RESULT_OK closes this screen; results for request 101 from
		// AuthenticationActivity change nothing here.
		if(resultCode == RESULT_OK)
		{
			switch (requestCode) {
			case 100:
				finish();			
				break;			
			default:
				break;
			}
		}
	}
	
	@Override
	public void onBackPressed() {
		// Back closes the screen without setting a result.
		finish();
	}
	
}
