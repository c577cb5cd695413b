/*
 * Turns each app action into a filled URL and hands it to a RequestAsyncTask, together with a
 * numeric key from ApiJsonParseKeys and this object as listener. When a task ends, onAsyncEnd
 * moves the result onto the UI thread and forwards the response code, key and object to the
 * ApiListener given at construction, so callers tell replies apart by the key. The context must be
 * an Activity and the listener object must implement ApiListener, or the casts throw
 * ClassCastException. A toast helper keeps at most one message on screen.
 */
package com.daltero.j4u.api;

import android.app.Activity;
import android.content.Context;
import android.util.Log;
import android.widget.Toast;

import com.daltero.j4u.utils.StringUtils;

public class APIRequests implements RequestAsyncTask.AsyncTaskListener, ApiJsonParseKeys {
	public interface ApiListener {
		void onDataReceived(int responseCode, final int type, final Object object);
	}

	Context context;
	private Toast toastMsg;
	ApiListener apiListener;
	Object object;

	/**
	 * The object is kept both as given and cast to ApiListener; because the cast happens here, a
	 * wrong type fails at construction rather than when a reply arrives.
	 */
	public APIRequests(Context con, Object object) {
		this.context = con;
		this.object = object;
		apiListener = (ApiListener) object;
	}

	@Override
	public void onAsyncStart() {
		
	}

	/**
	 * Runs once for each finished task. The context is cast to Activity on every call, and the
	 * callback is handed to the main thread (or run at once if already on it), so listeners may
	 * touch views.
	 */
	@Override
	public void onAsyncEnd(final int responseCode, final int type, final Object object) {
		((Activity) context).runOnUiThread(new Runnable() {

			@Override
			public void run() {
				apiListener.onDataReceived(responseCode, type, object);
			}
		});
	}


	/**
	 * Values fill USER_LOGIN in slot order: username, password, device name, OS version. No
	 * reference to the task is kept, so a request cannot be cancelled from this class.
	 */
	public void logIn(String username, String password, String deviceName, String deviceOsVersion) {
		String url = StringUtils.getString(APIConstants.USER_LOGIN, new String[] { username, password, deviceName,deviceOsVersion });
		new RequestAsyncTask(this.context, this, LOGIN_KEY, url);
	}

	public void logOut(String id) {
    	String url = StringUtils.getString(APIConstants.USER_LOGOUT, new String[] { id });
		new RequestAsyncTask(this.context, this, LOGOUT_KEY, url);
	}

	/**
	 * The array length alone picks the template: 19 values fill the PayPal form and 21 fill the
	 * bank form. The caller must order values exactly as the chosen template's ~ slots.
	 */
	public void register(String[] parms) {
		Log.i("length===",""+parms.length);
		if(parms.length>19){
    	String url = StringUtils.getString(APIConstants.USER_REGISTRATION_NON_PAYPAL, parms);
		new RequestAsyncTask(this.context, this, REGISTRATION_KEY, url);
		}else{
			String url = StringUtils.getString(APIConstants.USER_REGISTRATION_WITH_PAYPAL, parms);
			new RequestAsyncTask(this.context, this, REGISTRATION_KEY, url);
		}
	}
	public void requestPassword(String reg_email) {
		String url = StringUtils.getString(APIConstants.FORGOT_PASSWORD, reg_email);
		new RequestAsyncTask(this.context, this, FORGETPASSWORD_KEY, url);
	}
	public void changePassword(String userId,String oldPassword,String newPassword) {
		String url = StringUtils.getString(APIConstants.CHANGE_PASSWORD, new String[]{userId,oldPassword,newPassword});
		new RequestAsyncTask(this.context, this, CHANGE_PASSWORD_KEY, url);
	}
	/**
	 * locationAddress must not be null; its city, state and country fill the last three slots in
	 * that order.
	 */
	public void getadds(String id,LocationAddress locationAddress){
    	String url = StringUtils.getString(APIConstants.ADDS, new String[] { id, locationAddress.getCity(), locationAddress.getState(), locationAddress.getCountry() });
    new RequestAsyncTask(this.context, this, ADDS_KEY, url);
}
	public void updateAd(String adId, String userId, String ringerDuration, String callDuration) {
		 String url = StringUtils.getString(APIConstants.UPDATE_AD, new String[] { adId, userId, ringerDuration, callDuration });
		new RequestAsyncTask(this.context, this, UPDATE_AD_KEY, url);
	}
	public void authenticate(String registrationID,String auth_code) {
		 String url = StringUtils.getString(APIConstants.USER_AUTHENTICATION, new String[] { registrationID, auth_code });
		new RequestAsyncTask(this.context, this, AUTHENTICATION_KEY, url);
	}
	public void resendToken(String registrationID) {
		String url = StringUtils.getString(APIConstants.USER_RESEND_TOKEN, registrationID);
		new RequestAsyncTask(this.context, this, RESEND_TOKEN_KEY, url);
	}
	public void getCurrentLocation(double latitude,double longitude){
		// Doubles become strings through concatenation, for example 51.5 gives "51.5", and fill
		// the latlng pair as latitude, then longitude.
		String url = StringUtils.getString(APIConstants.CURRENT_LOCATION, new String[]{latitude+"",longitude+""});
		new RequestAsyncTask(this.context, this, CURRENT_LOCATION_KEY, url);
	}
	/**
	 * Cancels any toast still showing, so rapid calls replace it instead of queueing behind it.
	 */
	public void showToast(String message) {
		if (toastMsg != null) {
			toastMsg.cancel();
		}
		toastMsg = Toast.makeText(this.context, message, Toast.LENGTH_SHORT);
		toastMsg.show();
	}
	public void updateShareAd(String adId, String userId, String mediaId,String postID) {
		String url = StringUtils.getString(APIConstants.UPDATE_SHARE_AD, new String[] { adId,userId,mediaId,postID });
		new RequestAsyncTask(this.context, this, UPDATE_SHARE_AD_KEY, url);
	}
	public void getCountries(){
		// COUNTRIES has no slots, so the constant is sent as is without filling.
		new RequestAsyncTask(this.context, this, COUNTRIES_KEY, APIConstants.COUNTRIES);
	}
	public void getStates(String country) {
		String url = StringUtils.getString(APIConstants.STATES, new String[]{country});
		new RequestAsyncTask(this.context, this, STATES_KEY, url);
	}
	public void getCitiesByCountry(String countryId){
		String url = StringUtils.getString(APIConstants.CITIES_BY_COUNTRY, new String[]{countryId});
		// Shares CITIES_KEY with getCities, so a listener cannot tell from the type which of the
		// two requests answered.
		new RequestAsyncTask(this.context, this, CITIES_KEY, url);
	}
	public void getCities(String state){
		String url = StringUtils.getString(APIConstants.CITIES, new String[]{state});
		new RequestAsyncTask(this.context, this, CITIES_KEY, url);
	}
	public void getCallAd(String id,LocationAddress locationAddress){
		 String url = StringUtils.getString(APIConstants.CALL_AD, new String[] { id, locationAddress.getCity(), locationAddress.getState(), locationAddress.getCountry() });
		new RequestAsyncTask(this.context, this, SINGLE_AD_KEY, url);
	}
	public void getTermsAndConditions(){
		new RequestAsyncTask(this.context, this, TERMS_AND_CONDITIONS_KEY, APIConstants.TERMS_CONDITIONS);
	}
	/**
	 * 18 values fill the PayPal update form and 20 fill the bank form, split at length 18; flag
	 * and id must be the last two values.
	 */
	public void updateUserDetails(String [] parms) {
		if(parms.length>18){
			String url = StringUtils.getString(APIConstants.USER_UPDATE_NON_PAYPAL, parms);
			new RequestAsyncTask(this.context, this, UPDATE_USER_KEY, url);
		}else{
			String url = StringUtils.getString(APIConstants.USER_UPDATE_WITH_PAYPAL, parms);
			new RequestAsyncTask(this.context, this, UPDATE_USER_KEY, url);
		}
	}
	 /**
	  * Expects ad id, user id and media, in that order, for the three IS_SHARED slots.
	  */
	 public void isShared(String... strings) {
	    	String url = StringUtils.getString(APIConstants.IS_SHARED, strings);
			new RequestAsyncTask(this.context, this, IS_SHARED_KEY, url);
		}

}
