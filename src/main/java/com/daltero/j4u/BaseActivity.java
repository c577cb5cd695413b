/*
 * Screens extend this class to share its helpers. onCreate sets the static cache paths again for
 * every screen, and listRefreshable is static, so every screen reads and writes one flag. Sharing
 * goes two ways: Facebook and Flickr store the ad in sharead and run PhotoShareAsync, whose result
 * reaches onSharingSuccessfull or a failure toast on the UI thread; Twitter goes through a Twitter
 * helper made on first use, and its replies come back as Handler messages. Sign-in checks answer
 * through the listener interfaces, and subclasses may override onSharingSuccessfull.
 */
package com.daltero.j4u;

import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.daltero.j4u.api.APIResponceStrings;
import com.daltero.j4u.api.SingleAdvertisement;
import com.daltero.j4u.userlogin_registration.UserLogin;
import com.daltero.j4u.utils.Just4uSharedPreferences;
import com.example.twitterjar.Twitter;
import com.facebook.standin.FacebookSession;
import com.flickr.standin.FlickrClient;

import java.io.IOException;

/**
 * Base of every screen: the cache file paths, toasts, the server's error messages, the stored user
 * details and sharing an ad on Facebook, Twitter and Flickr.
 */
public class BaseActivity extends FragmentActivity implements Twitter.TwitterPostListener {

	/**
	 * Set from the cache dir in onCreate (OverlayService sets the last two the same way). The temp
	 * path is a prefix for the files of single ads; the other two hold the call ad.
	 */
	public static String SD_CARD_TEMP_FILE_PATH;
	public static String SD_CARD_IMAGE_FILE_PATH;
	public static String SD_CARD_SOUND_FILE_PATH;

	/**
	 * Shared by all screens. It starts true so the first load of the list happens.
	 */
	private static boolean listRefreshable = true;

	protected ProgressBar progressBar;
	/**
	 * The network being shared to: 0 Facebook, 1 Twitter, 2 Flickr.
	 */
	protected int shareType;
	/**
	 * The ad last handed to a share method, set before the upload starts.
	 */
	protected SingleAdvertisement sharead;
	protected FacebookListener facebookListener;
	/**
	 * The toast on screen now, kept so the next showToast can cancel it.
	 */
	private Toast toastMsg;
	/**
	 * Made on first use by getTwitter; checkTwitterLogin and shareTwitter both go through that one
	 * helper.
	 */
	private Twitter twitter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Each screen's onCreate writes these again; the values depend only on the app's cache
		// dir.
		SD_CARD_TEMP_FILE_PATH = getCacheDir() + "/";
		SD_CARD_IMAGE_FILE_PATH = getCacheDir() + "/tempImage.jpg";
		SD_CARD_SOUND_FILE_PATH = getCacheDir() + "/tempSound.mp3";
	}

	/**
	 * A new toast replaces the one still showing.
	 */
	public void showToast(String message) {
		if (toastMsg != null) {
			toastMsg.cancel();
		}
		toastMsg = Toast.makeText(this, message, Toast.LENGTH_SHORT);
		toastMsg.show();
	}

	/**
	 * Shows the message for the statusCode of a failed reply ("errorMessages"). Codes without a
	 * message here show the unexpected-response text.
	 */
	public void showErrorToast(int statusCode) {
		int message;
		// For example, STATUS_103 from a failed login shows enter_valid_username_password.
		switch (statusCode) {
		case APIResponceStrings.STATUS_100: // username already registered
			message = R.string.error_username_used;
			break;
		case APIResponceStrings.STATUS_101: // email already registered
			message = R.string.error_email_used;
			break;
		case APIResponceStrings.STATUS_102: // mobile number already registered
			message = R.string.error_mobile_used;
			break;
		case APIResponceStrings.STATUS_103: // login: wrong username or password
			message = R.string.enter_valid_username_password;
			break;
		case APIResponceStrings.STATUS_104: // wrong activation code
			message = R.string.toast_enter_valid_auth_code;
			break;
		case APIResponceStrings.STATUS_105: // change password: wrong old password
			message = R.string.toast_enter_valid_current_password;
			break;
		case APIResponceStrings.STATUS_106: // forgot password: no user with this email
			message = R.string.toast_invalid_email_id_please_enter_valid_email_id;
			break;
		case APIResponceStrings.STATUS_107: // ad already shared on that network
			message = R.string.error_already_shared;
			break;
		case APIResponceStrings.STATUS_108: // no user with this id (resend code)
			message = R.string.error_userid_req;
			break;
		default:
			message = R.string.toast_unexpected_server_responce;
			break;
		}
		showToast(getString(message));
	}

	/**
	 * Validators and the password checks compare these trimmed values, so spaces at either end
	 * never count.
	 */
	public String getTrimmedString(TextView view) {
		return view.getText().toString().trim();
	}

	/**
	 * True when the field holds nothing but white space.
	 */
	public boolean isInValidField(TextView view) {
		return getTrimmedString(view).length() == 0;
	}

	public void hideSoftKeyboard() {
		// getCurrentFocus is null when no view has focus; then there is no window token and
		// nothing is hidden.
		View view = getCurrentFocus();
		if (view != null) {
			InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
			inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
		}
	}

	public String getDeviceName() {
		// Manufacturer and model joined by one space.
		return Build.MANUFACTURER + " " + Build.MODEL;
	}

	public String getDeviceVersion() {
		return Build.VERSION.RELEASE;
	}

	/**
	 * Stores the user's details under the Just4uSharedPreferences keys; ProfileActivity reads them
	 * back. The country, state and city names are also the ads' fallback location.
	 */
	public void saveUserDetatils(UserLogin user) {
		// The singleton is fetched with the application context, so the call does not hold this
		// screen.
		Just4uSharedPreferences preferences = Just4uSharedPreferences.getInstance(getApplicationContext());
		preferences.putdata(Just4uSharedPreferences.FIRST_NAME, user.getFirstName());
		preferences.putdata(Just4uSharedPreferences.LAST_NAME, user.getLastName());
		preferences.putdata(Just4uSharedPreferences.USER_NAME, user.getUserName());
		preferences.putdata(Just4uSharedPreferences.EMAIL, user.getEmail());
		preferences.putdata(Just4uSharedPreferences.DOB, user.getDateOfBirth());
		preferences.putdata(Just4uSharedPreferences.GENDER, user.getGender());
		preferences.putdata(Just4uSharedPreferences.MARITIAL_STAUS, user.getMaritaltatus());
		preferences.putdata(Just4uSharedPreferences.NO_OF_KIDS, user.getNoOfKids());
		preferences.putdata(Just4uSharedPreferences.ID_NUMBER, user.getIdNumber());
		preferences.putdata(Just4uSharedPreferences.MONTLY_INCOME, user.getMontlyIncome());
		preferences.putdata(Just4uSharedPreferences.PAYPAL_APPLICABLE, user.isPaypalapplicable());
		preferences.putdata(Just4uSharedPreferences.PAYPAL_ID, user.getPaypalId());
		preferences.putdata(Just4uSharedPreferences.BANK_NAME, user.getBankName());
		preferences.putdata(Just4uSharedPreferences.ACC_NUMBER, user.getAccountNumber());
		preferences.putdata(Just4uSharedPreferences.SWIFT_CODE, user.getSwiftCode());
		preferences.putdata(Just4uSharedPreferences.ADDRESS, user.getAddress());
		preferences.putdata(Just4uSharedPreferences.CITY, user.getCity());
		preferences.putdata(Just4uSharedPreferences.CITY_ID, user.getCityId());
		preferences.putdata(Just4uSharedPreferences.STATE, user.getState());
		preferences.putdata(Just4uSharedPreferences.STATE_ID, user.getStateId());
		preferences.putdata(Just4uSharedPreferences.COUNTRY, user.getCountry());
		preferences.putdata(Just4uSharedPreferences.COUNTRY_ID, user.getCountryId());
		preferences.putdata(Just4uSharedPreferences.ZIP, user.getZip());
		preferences.putdata(Just4uSharedPreferences.ISD_CODE, user.getIsdCode());
		preferences.putdata(Just4uSharedPreferences.MOBILE_NUMBER, user.getMobileNumber());
	}

	/**
	 * The flag is static, so setting it false on one screen stops the list refresh on every screen
	 * until some screen sets it true again.
	 */
	public void setlistRefreshable(boolean refreshable) {
		listRefreshable = refreshable;
	}

	public boolean canRefreshlist() {
		return listRefreshable;
	}

	/**
	 * The last path segment, e.g. "a.jpg" for "http://host/ads/a.jpg".
	 */
	public String getFileNameFromUrl(String url) {
		// A url without '/' gives lastIndexOf -1, so the whole string comes back.
		return url.substring(url.lastIndexOf('/') + 1);
	}

	public void checkFacebookLogin(FacebookListener listener) {
		// The sign-in result goes straight to the listener on the calling thread.
		listener.onFacebookLogin(FacebookSession.login());
	}

	/**
	 * Signs in first unless the stored Twitter session is still valid.
	 */
	public void checkTwitterLogin(final TwitterListener listener) {
		if (getTwitter().isSessionValid()) {
			listener.onTwitterLogin(true);
		} else {
			// new Handler() binds to the calling thread's looper, so the replies come back on that
			// thread; codes other than 0 and -1 are ignored.
			getTwitter().login(new Handler() {
				public void handleMessage(Message msg) {
					// 0 after a sign-in, -1 when it failed.
					if (msg.what == 0) {
						listener.onTwitterLogin(true);
					} else if (msg.what == -1) {
						listener.onTwitterLogin(false);
					}
				}
			});
		}
	}

	public void SharePhoto(SingleAdvertisement ad, String path) {
		sharead = ad;
		// Type "0" makes PhotoShareAsync upload to Facebook.
		new PhotoShareAsync("0", ad, path).execute();
	}

	public void flickerShare(SingleAdvertisement ad, String path) {
		sharead = ad;
		// Type "2" makes PhotoShareAsync go to Flickr.
		new PhotoShareAsync("2", ad, path).execute();
	}

	public void shareTwitter(final SingleAdvertisement ad, String path) {
		sharead = ad;
		// The ad's description travels with the picture as the tweet text; ad is final so the
		// handler can read its id.
		getTwitter().tweetPic(path, new Handler() {
			public void handleMessage(Message msg) {
				// The picture task answers 1 with the status id, or 2 when posting failed.
				if (msg.what == 1) {
					// twitter is not null here, because getTwitter built it before tweetPic ran.
					onSharingSuccessfull("1", msg.getData().getString(twitter.TWITTERPOST_ID), ad.getId());
				} else if (msg.what == 2) {
					onPostFail();
				}
			}
		}, ad.getDescription());
	}

	/**
	 * A photo was posted. type is "0" Facebook, "1" Twitter, "2" Flickr, as shareType.
	 */
	protected void onSharingSuccessfull(String type, String postId, String adId) {
		Log.v("BaseActivity", "shared ad " + adId + " on " + type + " as " + postId);
		// Types other than "0", "1" and "2" are only logged.
		if (type.equals("0")) {
			showToast(getString(R.string.facebook_shared_successfully));
		} else if (type.equals("1")) {
			showToast(getString(R.string.twitter_shared_successfully));
		} else if (type.equals("2")) {
			showToast(getString(R.string.flickr_shared_successfully));
		}
	}

	@Override
	public String onPostSuccessfull(String postId) {
		showToast(getString(R.string.twitter_shared_successfully));
		return postId;
	}

	@Override
	public String onPostFail() {
		showToast(getString(R.string.unable_to_share_images));
		return null;
	}

	private Twitter getTwitter() {
		if (twitter == null) {
			// This activity is passed both as the Context and as the TwitterPostListener that gets
			// the post results.
			twitter = new Twitter(this, IntentConstants.TWITTER_CONSUMER_KEY, IntentConstants.TWITTER_CONSUMER_SECRET, this);
		}
		return twitter;
	}

	/**
	 * Uploads the photo to Facebook ("0") or Flickr ("2") off the UI thread and reports the result
	 * on it.
	 */
	private class PhotoShareAsync extends AsyncTask<Void, Void, String> {
		private final String type;
		private final SingleAdvertisement ad;
		private final String path;

		PhotoShareAsync(String type, SingleAdvertisement ad, String path) {
			this.type = type;
			this.ad = ad;
			this.path = path;
		}

		@Override
		protected String doInBackground(Void... params) {
			try {
				// Any type other than "0" goes to Flickr, "2" included.
				if (type.equals("0")) {
					return FacebookSession.uploadPhoto(path);
				}
				// Flickr sign-in runs before every upload, in this background thread.
				FlickrClient.login();
				return FlickrClient.uploadPhoto(path);
			} catch (IOException e) {
				e.printStackTrace();
				return null;
			}
		}

		@Override
		protected void onPostExecute(String postId) {
			// Runs on the UI thread, so the toast and onSharingSuccessfull can touch views.
			if (postId != null) {
				onSharingSuccessfull(type, postId, ad.getId());
			} else {
				showToast(getString(R.string.unable_to_share_images));
			}
		}
	}
}
