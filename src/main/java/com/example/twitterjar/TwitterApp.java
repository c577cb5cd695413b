/*
 * Signs a user in to Twitter with twitter4j's OAuth flow and posts statuses, with or without an
 * image. The constructor sets the consumer key and restores a saved access token from private
 * preferences. authorize() gets a request token on a worker thread, then shows TwitterDialog on
 * the main thread. The dialog's WebView catches the redirect to CALLBACK_URL, reads oauth_verifier
 * and calls processToken, which exchanges it, stores token, secret, screen name and picture URL,
 * and reports to the listener on the main thread. setListener must run before authorize(), since
 * both outcomes call the listener.
 */
package com.example.twitterjar;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.io.ByteArrayInputStream;

import twitter4j.StatusUpdate;
import twitter4j.TwitterException;
import twitter4j.TwitterFactory;
import twitter4j.User;
import twitter4j.auth.AccessToken;
import twitter4j.auth.RequestToken;

/**
 * Twitter sign-in (OAuth with a confirm page in a WebView) and posting through twitter4j. The
 * addresses twitter4j talks to come from its own settings (twitter4j.restBaseURL,
 * twitter4j.oauth.*URL), so they are not named here.
 */
public class TwitterApp {
	/**
	 * The request token is asked for with this callback, and the dialog matches page loads against
	 * it by prefix, so both ends change together.
	 */
	public static final String CALLBACK_URL = "j4u-twitter://callback";
	private static final String TAG = "TwitterApp";

	/**
	 * resetAccessToken clears this whole file, so any other key stored in it goes too.
	 */
	private static final String SHARED = "Twitter_Preferences";
	private static final String TWEET_AUTH_KEY = "auth_key";
	private static final String TWEET_AUTH_SECRET_KEY = "auth_secret_key";
	private static final String TWEET_USER_NAME = "user_name";
	private static final String TWEET_PROFILE_PIC = "profile_pic";

	private twitter4j.Twitter mTwitter;
	/**
	 * Set by authorize() and read by processToken(); each authorize() replaces it, so a verifier
	 * is exchanged against the latest request token.
	 */
	private RequestToken mRequestToken;
	private Context context;
	private TwDialogListener mListener;
	private ProgressDialog mProgressDlg;
	/**
	 * Bound to the main looper, so results posted from the worker threads touch dialogs and the
	 * listener on the UI thread, whichever thread built this object.
	 */
	private final Handler mHandler = new Handler(Looper.getMainLooper());

	public interface TwDialogListener {
		public void onComplete(String value);

		public void onError(String value);
	}

	public TwitterApp(Context context, String consumerKey, String secretKey) {
		setContext(context);
		mTwitter = new TwitterFactory().getInstance();
		mTwitter.setOAuthConsumer(consumerKey, secretKey);
		// A session is restored only when both the token and the secret are stored; otherwise the
		// client holds the consumer key alone.
		String token = getPrefs().getString(TWEET_AUTH_KEY, null);
		String secret = getPrefs().getString(TWEET_AUTH_SECRET_KEY, null);
		if (token != null && secret != null) {
			mTwitter.setOAuthAccessToken(new AccessToken(token, secret));
		}
	}

	public void setListener(TwDialogListener listener) {
		mListener = listener;
	}

	public void setContext(Context context) {
		this.context = context;
		// The progress dialog is tied to the context it was built with, so a new one is made on
		// every context change; not cancelable, it stays up until the worker's result is posted.
		mProgressDlg = new ProgressDialog(context);
		mProgressDlg.setCancelable(false);
	}

	private SharedPreferences getPrefs() {
		return context.getSharedPreferences(SHARED, Context.MODE_PRIVATE);
	}

	public boolean hasAccessToken() {
		// Looks only at the token key, which processToken writes and resetAccessToken removes.
		return getPrefs().getString(TWEET_AUTH_KEY, null) != null;
	}

	public void resetAccessToken() {
		// commit() writes synchronously; dropping the token from the client as well makes later
		// calls run without the user's session.
		getPrefs().edit().clear().commit();
		mTwitter.setOAuthAccessToken(null);
	}

	public String getUsername() {
		// Empty before sign-in; getProfilePic returns null instead.
		return getPrefs().getString(TWEET_USER_NAME, "");
	}

	public String getProfilePic() {
		return getPrefs().getString(TWEET_PROFILE_PIC, null);
	}

	public String updateTwitterStatus(String status) throws TwitterException {
		// The request runs on the calling thread; the new status id comes back as a decimal
		// string, and TwitterException reaches the caller.
		return String.valueOf(mTwitter.updateStatus(status).getId());
	}

	public twitter4j.Status uploadPic(byte[] image, String text) throws TwitterException {
		StatusUpdate update = new StatusUpdate(text);
		// The bytes are attached under a fixed file name whatever their real format.
		update.setMedia("image.png", new ByteArrayInputStream(image));
		return mTwitter.updateStatus(update);
	}

	/** Gets a request token off the UI thread, then shows the confirm page. */
	public void authorize() {
		mProgressDlg.setMessage(context.getString(R.string.gen_auth_request));
		mProgressDlg.show();
		new Thread() {
			@Override
			public void run() {
				// Any failure leaves this null, which the posted step reports as an error.
				String authUrl = null;
				try {
					mRequestToken = mTwitter.getOAuthRequestToken(CALLBACK_URL);
					authUrl = mRequestToken.getAuthorizationURL();
				} catch (Exception e) {
					Log.e(TAG, "Failed to get request token", e);
				}
				// Copied into a final local so the posted Runnable can read it.
				final String url = authUrl;
				mHandler.post(new Runnable() {
					public void run() {
						mProgressDlg.dismiss();
						if (url == null) {
							mListener.onError("Error getting request token");
						} else {
							// The dialog uses the context current at this moment, not the one at
							// construction.
							new TwitterDialog(context, url).show();
						}
					}
				});
			}
		}.start();
	}

	/** Exchanges the confirmed request token for an access token off the UI thread and stores the session. */
	private void processToken(final String verifier) {
		mProgressDlg.setMessage(context.getString(R.string.loading));
		mProgressDlg.show();
		new Thread() {
			@Override
			public void run() {
				boolean ok = false;
				try {
					// verifyCredentials runs right after the exchange, so the stored screen name
					// and picture belong to the account just authorized.
					AccessToken accessToken = mTwitter.getOAuthAccessToken(mRequestToken, verifier);
					User user = mTwitter.verifyCredentials();
					// commit() finishes before the result is posted, so getUsername() in the
					// posted step already reads the new name.
					getPrefs().edit().putString(TWEET_AUTH_KEY, accessToken.getToken())
							.putString(TWEET_AUTH_SECRET_KEY, accessToken.getTokenSecret())
							.putString(TWEET_USER_NAME, user.getScreenName())
							.putString(TWEET_PROFILE_PIC, user.getProfileImageURL()).commit();
					ok = true;
				} catch (Exception e) {
					Log.e(TAG, "Failed to get access token", e);
				}
				final boolean done = ok;
				mHandler.post(new Runnable() {
					public void run() {
						mProgressDlg.dismiss();
						if (done) {
							// The listener gets the screen name that was just stored.
							mListener.onComplete(getUsername());
						} else {
							mListener.onError("Error getting access token");
						}
					}
				});
			}
		}.start();
	}

	/** The confirm page; Twitter sends the browser to CALLBACK_URL once the user allows the app. */
	private class TwitterDialog extends Dialog {
		private final String mUrl;
		private ProgressDialog mSpinner;

		TwitterDialog(Context context, String url) {
			super(context);
			mUrl = url;
		}

		@Override
		protected void onCreate(android.os.Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			// Must come before setContentView, since Android takes window features only before
			// content is added.
			requestWindowFeature(Window.FEATURE_NO_TITLE);
			mSpinner = new ProgressDialog(getContext());
			mSpinner.setMessage(getContext().getString(R.string.loading));
			WebView webView = new WebView(getContext());
			webView.getSettings().setJavaScriptEnabled(true);
			webView.setWebViewClient(new WebViewClient() {
				@Override
				public boolean shouldOverrideUrlLoading(WebView view, String url) {
					// A prefix match, because the redirect carries query parameters after the
					// callback.
					if (url.startsWith(CALLBACK_URL)) {
						// Null when the redirect has no oauth_verifier; processToken is still
						// called with it.
						String verifier = Uri.parse(url).getQueryParameter("oauth_verifier");
						// Closes the dialog and its spinner before processToken shows the progress
						// dialog.
						dismiss();
						processToken(verifier);
						// True keeps the WebView from trying to load the callback scheme itself;
						// other pages return false and load normally.
						return true;
					}
					return false;
				}

				@Override
				public void onPageStarted(WebView view, String url, Bitmap favicon) {
					super.onPageStarted(view, url, favicon);
					// One spinner for every page load; onPageFinished hides it.
					mSpinner.show();
				}

				@Override
				public void onPageFinished(WebView view, String url) {
					super.onPageFinished(view, url);
					mSpinner.dismiss();
				}
			});
			setContentView(webView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.MATCH_PARENT));
			webView.loadUrl(mUrl);
		}

		@Override
		public void dismiss() {
			// The spinner is closed as well, so it doesn't outlive the dialog when the dialog
			// closes mid-load.
			mSpinner.dismiss();
			super.dismiss();
		}
	}
}
