/*
 * Runs the Twitter helper through a whole session against StandInServer. Login opens a WebView
 * dialog on the authorize URL. The test plays the user's confirm step over plain HTTP and hands
 * the resulting redirect to the WebView's client. It then tweets text, tweets a PNG and logs out.
 * Results come back two ways: text posts through the TwitterPostListener, the rest as Messages to
 * a main-looper Handler that are copied into replies in arrival order. await pumps the main looper
 * so those deliveries happen.
 */
package com.example.twitterjar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import java.io.File;
import java.io.FileOutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import standin.StandInServer;
import standin.TwitterApi;

/** Sign in through the confirm page, tweet text and a picture, log out (against the Twitter stand-in). */
@RunWith(RobolectricTestRunner.class)
public class TwitterTest {

	@Test
	public void loginTweetsAndLogout() throws Exception {
		StandInServer.ensureStarted();
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		// A one-element array lets the anonymous listener store the post id where the test can
		// read it.
		final String[] posted = new String[1];
		Twitter twitter = new Twitter(activity, "j4u-consumer-key", "j4u-consumer-secret",
				new Twitter.TwitterPostListener() {
					public String onPostSuccessfull(String postID) {
						return posted[0] = postID;
					}

					public String onPostFail() {
						return posted[0] = "failed";
					}
				});
		final List<Message> replies = new ArrayList<Message>();
		Handler handler = new Handler(Looper.getMainLooper()) {
			public void handleMessage(Message msg) {
				// The looper recycles a message after handleMessage returns, so a copy is kept.
				replies.add(Message.obtain(msg));
			}
		};

		twitter.login(handler);
		WebView webView = await(() -> {
			// The authorize page is found as a WebView inside a showing dialog that has loaded a
			// URL.
			for (Dialog dialog : ShadowDialog.getShownDialogs()) {
				WebView found = dialog.isShowing() ? findWebView(dialog.getWindow().getDecorView()) : null;
				if (found != null && shadowOf(found).getLastLoadedUrl() != null) {
					return found;
				}
			}
			return null;
		});
		// the user allows the app on the confirm page; its form answers with a redirect to the callback
		String authUrl = shadowOf(webView).getLastLoadedUrl();
		// The token is taken as everything after "oauth_token=", so it must be the last parameter
		// of the URL.
		String token = authUrl.substring(authUrl.indexOf("oauth_token=") + "oauth_token=".length());
		HttpURLConnection confirm = (HttpURLConnection) new URL(authUrl).openConnection();
		assertTrue(new String(confirm.getInputStream().readAllBytes(), StandardCharsets.UTF_8).contains("<form"));
		confirm = (HttpURLConnection) new URL(authUrl.substring(0, authUrl.indexOf('?'))).openConnection();
		// Redirects are not followed, so the 302's Location header, the callback URL, can be
		// handed to the WebView client as if the page had redirected.
		confirm.setInstanceFollowRedirects(false);
		confirm.setDoOutput(true);
		confirm.getOutputStream().write(("oauth_token=" + token + "&screen_name=j4uuser").getBytes(StandardCharsets.UTF_8));
		assertEquals(302, confirm.getResponseCode());
		shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, confirm.getHeaderField("Location"));
		Message login = await(() -> replies.isEmpty() ? null : replies.get(0));
		// A what of 0 marks the login reply and carries the screen name; the picture post later
		// answers with 1.
		assertEquals(0, login.what);
		assertEquals("j4uuser", login.obj);
		assertTrue(twitter.isSessionValid());
		assertEquals("j4uuser", twitter.getUserName());
		assertEquals(48, twitter.getProfileImage().getWidth());

		twitter.tweetPost("Hello from J4U", handler);
		// The text post reports through the listener, not the handler, so replies still holds one
		// message and the picture reply is at index 1.
		String postId = await(() -> posted[0]);
		assertEquals("Hello from J4U", TwitterApi.statusText(Long.parseLong(postId)));

		File picture = new File(activity.getCacheDir(), "ad.png");
		try (FileOutputStream out = new FileOutputStream(picture)) {
			// A 6 by 4 PNG is written so its width can be checked after the round trip through the
			// server.
			Bitmap.createBitmap(6, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		twitter.tweetPic(picture.getPath(), handler, "Our ad");
		Message pic = await(() -> replies.size() < 2 ? null : replies.get(1));
		assertEquals(1, pic.what);
		// The post id comes back in the message's data under the key TWITTERPOST_ID.
		long picId = Long.parseLong(pic.getData().getString(twitter.TWITTERPOST_ID));
		assertEquals("Our ad", TwitterApi.statusText(picId));
		byte[] held = TwitterApi.statusMedia(picId);
		assertEquals(6, BitmapFactory.decodeByteArray(held, 0, held.length).getWidth());

		twitter.logout(handler);
		// The third reply is logout's; only its arrival matters before the session checks.
		await(() -> replies.size() < 3 ? null : replies.get(2));
		assertFalse(twitter.isSessionValid());
		assertEquals("", twitter.getUserName());
	}

	/**
	 * Depth-first search of the view tree, returning the first WebView met.
	 */
	private static WebView findWebView(View view) {
		if (view instanceof WebView) {
			return (WebView) view;
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				WebView found = findWebView(((ViewGroup) view).getChildAt(i));
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	/** Runs the main looper until the value shows up (background threads post their results to it). */
	private static <T> T await(Callable<T> value) throws Exception {
		// 500 tries with 20 ms sleeps give roughly ten seconds, plus idling time, before the
		// timeout.
		for (int i = 0; i < 500; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			T result = value.call();
			if (result != null) {
				return result;
			}
			Thread.sleep(20);
		}
		fail("timed out");
		// fail always throws; the return only satisfies the method's return type.
		return null;
	}
}
