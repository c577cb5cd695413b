/*
 * Turns a server JSON response into a result object, chosen by an integer request tag: parse
 * switches on the tag and hands the object to one private parser per response kind. Most parsers
 * read a required "status" string and copy it onto the result. They read further fields only when
 * that status equals "success", ignoring case, and error codes come from the "statusCode" of an
 * optional "errorMessages" object. Login, authentication and user update share parseLogin, forgot
 * and change password share parseForgetPassword, and parseAds runs parseSingleAd on each element.
 * The fields jsonArray and advertisements are written by parseAds and parseRegistration, so one
 * instance keeps state between calls.
 */
package com.daltero.j4u.api;

import android.util.Log;

import com.daltero.j4u.userlogin_registration.UserAuthentication;
import com.daltero.j4u.userlogin_registration.UserLogin;
import com.daltero.j4u.userlogin_registration.UserRegistration;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The tag constants in the switch, such as LOGIN_KEY, are inherited unqualified from the two
 * implemented interfaces.
 */
public class JSONParser implements APIResponceStrings, ApiJsonParseKeys {

	/**
	 * Key of the boolean that parseIsShared reads from a successful response.
	 */
	private static final String IS_SHARED= "isShared";

	/**
	 * Tags without a case, such as UPDATE_AD_KEY, return null without reading jsonObject. A required key
	 * missing from the response throws JSONException to the caller.
	 */
	public Object parse(JSONObject jsonObject, int tag) throws JSONException {
		// Stays null when the tag matches no case, or for SINGLE_AD_KEY when the "ads" array is
		// empty.
		Object obj = null;

		switch (tag) {
		case LOGIN_KEY:
			obj = parseLogin(jsonObject);
			break;

		case REGISTRATION_KEY:
			obj = parseRegistration(jsonObject);
			break;

		case ADDS_KEY:
			obj = parseAds(jsonObject);
			break;

		case AUTHENTICATION_KEY:
			obj = parseAuthentication(jsonObject);
			break;

		case FORGETPASSWORD_KEY:
			obj = parseForgetPassword(jsonObject);
			break;

		case CHANGE_PASSWORD_KEY:
			obj = parseChangePassword(jsonObject);
			break;

		case RESEND_TOKEN_KEY:
			obj = parseResendToken(jsonObject);
			break;

		case LOGOUT_KEY:
			obj = parseLogout(jsonObject);
			break;
			
			
		case CURRENT_LOCATION_KEY:
			obj = parseLocationAddress(jsonObject);
			break;
			
		case UPDATE_SHARE_AD_KEY:
			obj = parseUpdateShare(jsonObject);
			break;
			
			case COUNTRIES_KEY : 
				obj = parseCountries(jsonObject);
			break;
			
			
		case STATES_KEY : 
			obj = parseStates(jsonObject);
		break;
		
		case CITIES_KEY : 
			obj = parseCities(jsonObject);
		break;
		case SINGLE_AD_KEY:
			// A single ad arrives wrapped in an "ads" array like the list response, and only its
			// first element is parsed; a missing "ads" key throws to the caller.
			JSONArray adsJsonArray = jsonObject.getJSONArray("ads");
			if (adsJsonArray.length()>0){
			obj = parseSingleAd(adsJsonArray.getJSONObject(0));
			}
			break;
			
		case TERMS_AND_CONDITIONS_KEY:
			obj = parseTermsAndConditions(jsonObject);
			break;
			case UPDATE_USER_KEY:
				obj=parseUserDetailsUpdate(jsonObject);
				break; 
		case IS_SHARED_KEY:
			obj = parseIsShared(jsonObject);
			break;
		}

		return obj;
	}
	
	/**
	 * Always returns an IsSharedObject with the status set. The error code is copied whenever
	 * "errorMessages" exists, whatever the status, while the shared flag is read only on success,
	 * where a missing "isShared" throws.
	 */
	private Object parseIsShared(JSONObject isSharedJsonObject) throws JSONException{
		IsSharedObject isShared=new IsSharedObject();
		String status = isSharedJsonObject.getString("status");
		isShared.setStatus(status);
		if (isSharedJsonObject.has("errorMessages")){
			JSONObject errorJson = isSharedJsonObject.getJSONObject("errorMessages");
			isShared.setErrorStatusCode(errorJson.getInt("statusCode"));
		}
		if (status.equalsIgnoreCase("success")){	
			isShared.setShared(isSharedJsonObject.getBoolean(IS_SHARED));
		}
		return isShared;
	}
	
	
	

	/**
	 * Update-user responses have the login shape, so the full login parse applies, including the
	 * fields it requires inside "details" on success.
	 */
	private Object parseUserDetailsUpdate(JSONObject jsonObject)
			throws JSONException {
		return parseLogin(jsonObject);
	}

	/**
	 * Returns a TermsAndCondtions object for any status, but only a successful one gets its
	 * status, version and text set. Otherwise the object stays as its constructor left it. Version
	 * and text come from the nested "termsConditions" object, under "TCVersionNo" and
	 * "termsConditions".
	 */
	private Object parseTermsAndConditions(JSONObject termsjsonObject) throws JSONException{
		
		TermsAndCondtions termsAndCondtions = null;
		
			String status = termsjsonObject.getString("status");
			 termsAndCondtions = new TermsAndCondtions();
			if (status.equalsIgnoreCase("success")){	
				termsAndCondtions.setStatus(termsjsonObject.getString("status"));
				JSONObject jsonObject=termsjsonObject.getJSONObject("termsConditions");
				termsAndCondtions.setVersion(jsonObject.getString("TCVersionNo"));
				termsAndCondtions.setTermsConditions(jsonObject.getString("termsConditions"));
				}
	
			return termsAndCondtions;
	}

	/**
	 * Builds one SingleAdvertisement. The eight string keys from "id" through "website" are
	 * required and throw if absent. "sound" and the four share flags are copied only when present,
	 * so an absent flag keeps the object's default.
	 */
	private Object parseSingleAd(JSONObject adJson) throws JSONException {

		SingleAdvertisement advertisement = new SingleAdvertisement();
		advertisement.setId(adJson.getString("id"));
		advertisement.setImageUrl(adJson.getString("image"));
		advertisement.setThumbImageUrl(adJson.getString("thumbImage"));
		advertisement.setDescription(adJson.getString("description"));
		advertisement.setFacebookLink(adJson.getString("facebookPage"));
		advertisement.setTwitterLink(adJson.getString("twitterPage"));
		advertisement.setFlickerLink(adJson.getString("flickerPage"));
		advertisement.setWebSite(adJson.getString("website"));
		if (adJson.has("sound")){
		advertisement.setSoundUrl(adJson.getString("sound"));
		}
		
		if(adJson.has("facebook"))
			advertisement.setFacebookShare(adJson.getBoolean("facebook"));
		
		if(adJson.has("twitter"))
			advertisement.setTwitterShare(adJson.getBoolean("twitter"));
		
		if(adJson.has("flicker"))
			advertisement.setFlickerShare(adJson.getBoolean("flicker"));
		
		
		if(adJson.has("call"))
			advertisement.setCallShare(adJson.getBoolean("call"));
		
		return advertisement;
	}
	
	
	/**
	 * Returns an empty list unless the status is success. Each element of "cities" becomes a
	 * two-argument LocationObject built from "city_id" and "city_name", kept in array order.
	 */
	private Object parseCities(JSONObject citiesjsonObject) throws JSONException {
		ArrayList<LocationObject> locationsList;
		String status = citiesjsonObject.getString("status");
		locationsList = new ArrayList<LocationObject>();
		if (status.equalsIgnoreCase("success")){
			JSONArray citiesjsonArray = citiesjsonObject.getJSONArray("cities");
			
			
			for (int i = 0; i < citiesjsonArray.length(); i++) {
				String cid = citiesjsonArray.getJSONObject(i).getString("city_id");
				String cName = citiesjsonArray.getJSONObject(i).getString("city_name");
				LocationObject object = new LocationObject(cid, cName);
				locationsList.add(object);
				// One verbose log line is written per city, so a long list floods the log.
				Log.v("cities---", cName);
			}
			
			return locationsList;
			
		}
		
		return locationsList;
	}
	

	/**
	 * Same steps as parseCities, reading the "states" array with "state_id" and "state_name" per
	 * entry.
	 */
	private Object parseStates(JSONObject statesJsonObject) throws JSONException {
		ArrayList<LocationObject> locationsList;
		String status = statesJsonObject.getString("status");
		locationsList = new ArrayList<LocationObject>();
		if (status.equalsIgnoreCase("success")){
			JSONArray statesjsonArray = statesJsonObject.getJSONArray("states");
			
			
			for (int i = 0; i < statesjsonArray.length(); i++) {
				String sid = statesjsonArray.getJSONObject(i).getString("state_id");
				String sName = statesjsonArray.getJSONObject(i).getString("state_name");
				LocationObject object = new LocationObject(sid, sName);
				locationsList.add(object);
				Log.v("states---", sName);
			}
			
			return locationsList;
			
		}
		
		return locationsList;
	}

	/**
	 * Countries use the four-argument LocationObject. Each entry must have "country_id",
	 * "country_name", "isd_code" and "paypal", or the whole parse throws.
	 */
	private Object parseCountries(JSONObject countriesJsonObject) throws JSONException {
		ArrayList<LocationObject> locationsList;
		String status = countriesJsonObject.getString("status");
		locationsList = new ArrayList<LocationObject>();
		if (status.equalsIgnoreCase("success")){
			JSONArray countriesjsonArray = countriesJsonObject.getJSONArray("countries");
			
		
			for (int i = 0; i < countriesjsonArray.length(); i++) {
				boolean isPaypal = false;
				String cid = countriesjsonArray.getJSONObject(i).getString("country_id");
				String cName = countriesjsonArray.getJSONObject(i).getString("country_name");
				String cIsdCode = countriesjsonArray.getJSONObject(i).getString("isd_code");
				String paypalString = countriesjsonArray.getJSONObject(i).getString("paypal");
				// Only "Y" or "y" gives true; any other text, such as "N" or an empty string,
				// gives false.
				if (paypalString.equalsIgnoreCase("Y")){
					isPaypal = true;
				}else{
					isPaypal = false;
				}
				LocationObject object = new LocationObject(cid, cName , cIsdCode , isPaypal);
				locationsList.add(object);
				Log.v("country---", cName);
			}
			
			return locationsList;
			
		}
		
		return locationsList;
	}
	/**
	 * Returns a ResponceObject carrying the status. Both error parts are read whatever the status:
	 * from "errors" only the first entry of its "node" array is kept, and an "errorMessages"
	 * statusCode is copied when present.
	 */
	private Object parseUpdateShare(JSONObject updateSharejsonObject) throws JSONException{
		String status = updateSharejsonObject.getString("status");
		ResponceObject responceObject = new ResponceObject();
		responceObject.setStatus(status);
		if (updateSharejsonObject.has("errors")){
			JSONObject errorsJsonObject = updateSharejsonObject.getJSONObject("errors");
			JSONArray nodeArray = errorsJsonObject.getJSONArray("node");
			if (nodeArray.length()>0){
				// toString gives the text form of whatever the first node holds, whether a plain
				// string or nested JSON.
				responceObject.setErrors(nodeArray.get(0).toString());
			}
		}
		if (updateSharejsonObject.has("errorMessages")){
			JSONObject errorJson =updateSharejsonObject.getJSONObject("errorMessages");
			responceObject.setErrorStatusCode(errorJson.getInt("statusCode"));
		}
		return responceObject;
	}

	/**
	 * Reads only when "status" is "ok" and "results" is non-empty, scanning the first result's
	 * "address_components". Each component's first type picks the field: "locality" sets the city,
	 * "administrative_area_level_1" the state and "country" the country, all from "long_name". A
	 * later component of the same type overwrites an earlier one.
	 */
	private Object parseLocationAddress(JSONObject addressJsonObject) throws JSONException {
		LocationAddress locationAddress = new LocationAddress();
		if (addressJsonObject.has("status")){
			String status = addressJsonObject.getString("status");
			if (status.equalsIgnoreCase("ok")){
				JSONArray resultsJsonArray = addressJsonObject.getJSONArray("results");
				if (resultsJsonArray.length()>0){
					JSONArray addressJsonArray = resultsJsonArray.getJSONObject(0).getJSONArray("address_components");
					
					for(int inn = 0; inn < addressJsonArray.length(); inn++){
						// A failure inside one component is caught and printed and the loop moves
						// on, so a component without "types" or "long_name" leaves its field unset
						// instead of failing the whole parse.
						try {
							
						JSONArray typesJsonArray = addressJsonArray.getJSONObject(inn).getJSONArray("types");
				
						if(typesJsonArray.length()>0){
							String type = typesJsonArray.getString(0);
							if(type.equalsIgnoreCase("locality")){
								locationAddress.setCity(addressJsonArray.getJSONObject(inn).getString("long_name"));
							}
							if(type.equalsIgnoreCase("administrative_area_level_1")){
								locationAddress.setState(addressJsonArray.getJSONObject(inn).getString("long_name"));
							}
							if(type.equalsIgnoreCase("country")){
								locationAddress.setCountry(addressJsonArray.getJSONObject(inn).getString("long_name"));
							}
						}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}
			}
		}
		
		return locationAddress;
	}

	/**
	 * Only the status text is returned, and a missing "status" throws.
	 */
	private Object parseLogout(JSONObject logoutJsonObject) throws JSONException {
		String status = logoutJsonObject.getString("status");
		return new String(status);
	}

	/**
	 * Always sets the status. Here "node" is read as a string inside the "errors" object, while
	 * parseUpdateShare reads it as an array.
	 */
	private Object parseResendToken(JSONObject resentTokenJsonObject) throws JSONException {
		String status = resentTokenJsonObject.getString("status");
		UserAuthentication userAuthentication = new UserAuthentication();
			userAuthentication.setStatus(status);
		
		if (resentTokenJsonObject.has("errors")){
				JSONObject errorsJsonObject = resentTokenJsonObject.getJSONObject("errors");
				userAuthentication.setErrorMessage(errorsJsonObject.getString("node"));
		}
		if (resentTokenJsonObject.has("errorMessages")){
			userAuthentication.setErrorStatusCode(resentTokenJsonObject.getJSONObject("errorMessages").getInt("statusCode"));
		}
			return userAuthentication;
	}

	private Object parseChangePassword(JSONObject changepasswordJsonObject) throws JSONException {
		// Change-password responses have the forgot-password shape.
		return parseForgetPassword(changepasswordJsonObject);
	}

	/**
	 * On success "message" is required and throws if absent. The "errorMessages" statusCode is
	 * read for any status.
	 */
	private Object parseForgetPassword(JSONObject forgetPassowrdJsonObject) throws JSONException {
		
		String status = forgetPassowrdJsonObject.getString("status");
		UserLogin userLogin  = new UserLogin();
			userLogin.setResponse(status);
			if (status.equalsIgnoreCase("success")){
				userLogin.setMessage(forgetPassowrdJsonObject.getString("message"));
			}
			if (forgetPassowrdJsonObject.has("errorMessages")){
				JSONObject errorJson = forgetPassowrdJsonObject.getJSONObject("errorMessages");
				userLogin.setErrorStatusCode(errorJson.getInt("statusCode"));
			}
			return userLogin;
	}

	private JSONArray jsonArray;
	private ArrayList<SingleAdvertisement> advertisements;

	/**
	 * On success each element of "ads" goes through parseSingleAd in order. One ad that lacks a
	 * required key aborts the whole list with a JSONException.
	 */
	private Object parseAds(JSONObject adsJsonObject) throws JSONException {
		
		if (adsJsonObject.getString("status").equalsIgnoreCase("success")){
			jsonArray = adsJsonObject.getJSONArray("ads");
			advertisements = new ArrayList<SingleAdvertisement>();
			for (int i = 0; i < jsonArray.length(); i++) {
				JSONObject c = jsonArray.getJSONObject(i);
				SingleAdvertisement advertisement = (SingleAdvertisement) parseSingleAd(c);
				advertisements.add(advertisement);
			}
		}
		return advertisements;
	}

	private Object parseAuthentication(JSONObject authJsonObject) throws JSONException{
		// Authentication responses have the login shape.
		return parseLogin(authJsonObject);
	}

	/**
	 * Only one error code survives. "username", "mobile" and "email" are checked in that order and
	 * each one found overwrites the code, so with all three present the email code is kept. From
	 * "errors", an array here, only the first string is kept, and "id" is required only on
	 * success.
	 */
	private Object parseRegistration(JSONObject regJsonObject) throws JSONException {

		String status = regJsonObject.getString("status");
	
		UserRegistration userRegistration = new UserRegistration();
		userRegistration.setResponse(status);
		
		if (regJsonObject.has("errorMessages")){
			
			JSONObject errorMessagesJsonObject = regJsonObject
					.getJSONObject("errorMessages");
			if (errorMessagesJsonObject.has("username")) {
				userRegistration
						.setErrorStatusCode(errorMessagesJsonObject
								.getJSONObject("username").getInt("statusCode"));
			}
			if (errorMessagesJsonObject.has("mobile")) {
				userRegistration
						.setErrorStatusCode(errorMessagesJsonObject
								.getJSONObject("mobile").getInt("statusCode"));
			}
			if (errorMessagesJsonObject.has("email")) {
				userRegistration
						.setErrorStatusCode(errorMessagesJsonObject
								.getJSONObject("email").getInt("statusCode"));
			}
		}
		
		if (regJsonObject.has("errors")){
			jsonArray = regJsonObject.getJSONArray("errors");
			if(jsonArray.length()>0) {
				userRegistration.setErrorMessage(jsonArray.getString(0));
			}
		}
			
		if (status.equalsIgnoreCase("success")){
			userRegistration.setID(regJsonObject.getString("id"));
		}
		
		return userRegistration;
	}

	/**
	 * Also used for AUTHENTICATION_KEY and UPDATE_USER_KEY. On success "details" and almost all of its keys are required;
	 * only "id" and "email" inside it are optional.
	 */
	private Object parseLogin(JSONObject loginResponseObject)
			throws JSONException {
		UserLogin userLogin = new UserLogin();
		
		String status = loginResponseObject.getString("status");
		userLogin.setResponse(status);
		
		// Read for any status, so a failed login still carries its statusCode.
		if (loginResponseObject.has("errorMessages")){
			JSONObject jsonObject = loginResponseObject.getJSONObject("errorMessages");
			userLogin.setErrorStatusCode(jsonObject.getInt("statusCode"));
		}
		if (status.equalsIgnoreCase("success")){
			if (loginResponseObject.has("message")){
				userLogin.setMessage(loginResponseObject.getString("message"));
			}
			JSONObject loginJsonObject = loginResponseObject.getJSONObject("details");
			if (loginJsonObject.has("id")){
				userLogin.setId(loginJsonObject.getString("id"));
				// "activate" sits at the top level of the response, not inside "details", yet it
				// is read only when "details" has an "id".
				if (loginResponseObject.has("activate")){
					userLogin.setActivation(loginResponseObject.getBoolean("activate"));
				}
			}
			userLogin.setFirstName(loginJsonObject.getString("first_name"));
			userLogin.setLastName(loginJsonObject.getString("last_name"));
			userLogin.setUserName(loginJsonObject.getString("username"));
			if(loginJsonObject.has("email"))
			userLogin.setEmail(loginJsonObject.getString("email"));
			userLogin.setDateOfBirth(loginJsonObject.getString("dob"));
			userLogin.setGender(loginJsonObject.getString("gender"));
			userLogin.setMaritaltatus(loginJsonObject.getString("marital_status"));
			userLogin.setNoOfKids(loginJsonObject.getString("no_of_kids"));
			userLogin.setPaypalId(loginJsonObject.getString("paypal_user"));
			userLogin.setBankName(loginJsonObject.getString("bankName"));
			userLogin.setAccountNumber(loginJsonObject.getString("accountNumber"));
			userLogin.setSwiftCode(loginJsonObject.getString("swiftCode"));
			userLogin.setMontlyIncome(loginJsonObject.getString("monthly_income"));
			userLogin.setAddress(loginJsonObject.getString("address"));
			userLogin.setCity(loginJsonObject.getString("city"));
			userLogin.setState(loginJsonObject.getString("state"));
			userLogin.setCountry(loginJsonObject.getString("country"));
			userLogin.setZip(loginJsonObject.getString("zip_code"));
			userLogin.setMobileNumber(loginJsonObject.getString("mobile"));
			userLogin.setIsdCode(loginJsonObject.getString("isdCode"));
			userLogin.setCountryId(loginJsonObject.getString("countryId"));
			userLogin.setStateId(loginJsonObject.getString("stateId"));
			userLogin.setCityId(loginJsonObject.getString("cityId"));
			userLogin.setIdNumber(loginJsonObject.getString("idn"));
			// org.json getBoolean accepts a JSON boolean or the strings "true" and "false" in any
			// case, and throws on anything else.
			userLogin.setPaypalapplicable(loginJsonObject.getBoolean("paypalApplicable"));
			// Optional, and read from the top level of the response rather than from "details".
			if (loginResponseObject.has("activityId")){
			userLogin.setActivityId(loginResponseObject.getString("activityId"));
		}
		}
		userLogin.setResponse(status);
		return userLogin;
	}
}
