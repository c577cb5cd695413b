/*
 * Shares ads as a new user from the ads list and from the details screen, checking both the
 * screen's toasts and button states and the server's isShared answer. A fresh user per test means
 * no earlier share can count. The Twitter path needs a sign-in dialog: confirmTwitterSignIn finds
 * its WebView, posts the confirm form itself, and hands the redirect back to the WebView's client
 * as a loaded page would.
 */
package com.daltero.j4u;

import static com.daltero.j4u.AdDetailsJobTest.openDetails;
import static com.daltero.j4u.AdDetailsJobTest.waitForAd;
import static com.daltero.j4u.AdsListJobTest.SF_LAT;
import static com.daltero.j4u.AdsListJobTest.SF_LNG;
import static com.daltero.j4u.AdsListJobTest.freshUser;
import static com.daltero.j4u.AdsListJobTest.row;
import static com.daltero.j4u.AdsListJobTest.signedInAt;
import static com.daltero.j4u.AdsListJobTest.waitForAds;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.ListView;

import com.daltero.j4u.api.APIConstants;
import com.daltero.j4u.api.SingleAdvertisement;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import standin.TwitterApi;

/** Sharing an ad from the list and from its details screen. Each test shares as a new user. */
@RunWith(RobolectricTestRunner.class)
public class ShareJobTest extends JobSupport {

	/**
	 * Unlike ProfileJobTest.api, this adds the ads/ prefix, so callers pass only the call name and
	 * its query.
	 */
	private static JSONObject api(String call) throws Exception {
		try (InputStream in = new URL(APIConstants.DEV_SERVER_ID + "ads/" + call).openStream()) {
			return new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
		}
	}

	/**
	 * Wraps checked exceptions in an AssertionError so it can run inside waitFor lambdas; media is
	 * the numeric code the server's share calls use.
	 */
	private static boolean sharedOnServer(String adId, String userId, String media) {
		try {
			return api("isShared.json?adId=" + adId + "&userId=" + userId + "&media=" + media).getBoolean("isShared");
		} catch (Exception e) {
			throw new AssertionError(e);
		}
	}

	/**
	 * Reads from the list's current adapter on each call, so after a reload it sees the new ad
	 * objects.
	 */
	private static SingleAdvertisement ad(ListView list, int i) {
		return (SingleAdvertisement) list.getAdapter().getItem(i);
	}

	@Test
	public void sharesFromTheListOnFacebookAndFlickr() throws Exception {
		String user = freshUser();
		signedInAt(user, SF_LAT, SF_LNG);
		Advertisement screen = Robolectric.buildActivity(Advertisement.class).setup().get();
		ListView list = waitForAds(screen, "11", "12", "13");
		View share = screen.findViewById(R.id.share), facebook = screen.findViewById(R.id.facebook_share);

		share.performClick();
		facebook.performClick();
		// In share mode with nothing ticked, the share button only asks for a selection.
		assertEquals(screen.getString(R.string.please_select_ads), ShadowToast.getTextOfLatestToast());
		// in share mode a tap on the picture ticks the ad instead of opening it
		row(list, 0).findViewById(R.id.list_image).performClick();
		// No started activity proves the tap ticked the ad rather than opening its details.
		assertNull(shadowOf(screen).getNextStartedActivity());
		facebook.performClick();
		waitForToast(screen.getString(R.string.facebook_shared_successfully));
		// the server took the post id, and the list reloads with the ad marked shared
		waitFor(() -> sharedOnServer("11", user, "0") && ad(list, 0).isFacebookShare());

		share.performClick();
		row(list, 0).findViewById(R.id.add_selection).performClick();
		// The first ad is already shared on that service, so ticking it leaves that button
		// disabled.
		assertFalse(facebook.isEnabled());
		// one ad at a time: ticking the next unticks the first
		row(list, 1).findViewById(R.id.add_selection).performClick();
		assertFalse(((CheckBox) row(list, 0).findViewById(R.id.add_selection)).isChecked());
		// The second ad is not shared there yet, so the button is enabled again.
		assertTrue(facebook.isEnabled());
		screen.findViewById(R.id.flicker_share).performClick();
		waitForToast(screen.getString(R.string.flickr_shared_successfully));
		// The second row holds ad 12, and the list must have reloaded to show it shared.
		waitFor(() -> sharedOnServer("12", user, "2") && ad(list, 1).isFlickerShare());
	}

	@Test
	public void sharesFromTheDetailsOnTwitterAfterAnAlreadySharedFacebook() throws Exception {
		String user = freshUser();
		signedInAt(user, SF_LAT, SF_LNG);
		Advertisement screen = Robolectric.buildActivity(Advertisement.class).setup().get();
		ListView list = waitForAds(screen, "11", "12", "13");
		// Row index 2 is ad 13.
		AdvertisementDetails details = openDetails(screen, list, 2);
		waitForAd(details, "13");
		// meanwhile the same user shared this ad on Facebook from another device
		assertEquals("success", api("shareAd.json?adId=13&userId=" + user + "&media=0&postId=fb-elsewhere").getString("status"));

		View share = details.findViewById(R.id.share);
		View facebook = details.findViewById(R.id.facebook_share), twitter = details.findViewById(R.id.twitter_share);
		share.performClick();
		facebook.performClick();
		// The toast is the already-shared text followed by the service's name.
		waitForToast(details.getString(R.string.error_already_shared) + details.getString(R.string.facebook));
		assertFalse(facebook.isEnabled());

		share.performClick();
		twitter.performClick();
		// The post goes out only after the sign-in dialog is completed.
		confirmTwitterSignIn();
		waitForToast(details.getString(R.string.twitter_shared_successfully));
		assertFalse(twitter.isEnabled());
		waitFor(() -> sharedOnServer("13", user, "1"));
		// Checks that the ad's description is what was posted.
		assertTrue(TwitterApi.posted(ad(list, 2).getDescription()));
		// the server's answer has arrived once its request's progress dialog is gone
		waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());

		details.findViewById(R.id.back_btn).performClick();
		// Back sets RESULT_OK; the result is then passed to the list by hand, after which the list
		// shows the ad as shared.
		assertEquals(Activity.RESULT_OK, shadowOf(details).getResultCode());
		shadowOf(screen).receiveResult(details.getIntent(), Activity.RESULT_OK, shadowOf(details).getResultIntent());
		waitFor(() -> ad(list, 2).isTwitterShare());
	}

	/** The user allows the app on Twitter's confirm page shown in the sign-in dialog. */
	private static void confirmTwitterSignIn() throws Exception {
		// A one-element array lets the lambda keep the WebView it finds, because lambdas cannot
		// assign to local variables.
		WebView[] webView = new WebView[1];
		waitFor(() -> {
			for (Dialog dialog : ShadowDialog.getShownDialogs()) {
				// Only showing dialogs with a WebView that has loaded a URL count, so dismissed
				// dialogs are skipped; a later match overwrites an earlier one.
				WebView found = dialog.isShowing() ? findWebView(dialog.getWindow().getDecorView()) : null;
				if (found != null && shadowOf(found).getLastLoadedUrl() != null) {
					webView[0] = found;
				}
			}
			return webView[0] != null;
		});
		String authUrl = shadowOf(webView[0]).getLastLoadedUrl();
		// The token is everything after oauth_token=, so it must be the last parameter, and the
		// form goes to the part before the question mark; e.g. a URL ending in ?oauth_token=abc
		// gives abc.
		String token = authUrl.substring(authUrl.indexOf("oauth_token=") + "oauth_token=".length());
		HttpURLConnection confirm = (HttpURLConnection) new URL(authUrl.substring(0, authUrl.indexOf('?'))).openConnection();
		// Redirects are not followed, so the 302 status and its Location header can be read
		// directly.
		confirm.setInstanceFollowRedirects(false);
		confirm.setDoOutput(true);
		confirm.getOutputStream().write(("oauth_token=" + token + "&screen_name=j4uuser").getBytes(StandardCharsets.UTF_8));
		assertEquals(302, confirm.getResponseCode());
		// Passing the redirect target to the WebView's client lets the app's sign-in code see the
		// callback as if the page had navigated there.
		shadowOf(webView[0]).getWebViewClient().shouldOverrideUrlLoading(webView[0], confirm.getHeaderField("Location"));
	}

	/**
	 * Depth-first search of the view tree; returns the first WebView found, or null when there is
	 * none.
	 */
	private static WebView findWebView(View view) {
		if (view instanceof WebView) {
			return (WebView) view;
		}
		// The instanceof test in the loop condition ends the loop at once for a leaf view.
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			WebView found = findWebView(((ViewGroup) view).getChildAt(i));
			if (found != null) {
				return found;
			}
		}
		return null;
	}
}
