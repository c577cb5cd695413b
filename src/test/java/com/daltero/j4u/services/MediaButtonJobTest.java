/*
 * Sends media-button broadcasts to the app under Robolectric and checks two things: only a play
 * key leaves an entry in the captured log under the tag "received", and no activity or service is
 * started.
 */
package com.daltero.j4u.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

/** The manifest's media button receiver logs a play key and does nothing else. */
@RunWith(RobolectricTestRunner.class)
public class MediaButtonJobTest {

	/**
	 * Wraps a key-down KeyEvent for the given code in an ACTION_MEDIA_BUTTON intent, so whichever
	 * receiver the manifest registers for that action gets it.
	 */
	private void press(Application app, int keyCode) {
		app.sendBroadcast(new Intent(Intent.ACTION_MEDIA_BUTTON)
				.putExtra(Intent.EXTRA_KEY_EVENT, new KeyEvent(KeyEvent.ACTION_DOWN, keyCode)));
		// Broadcasts are delivered on the main looper, so idling it runs the receiver before the
		// caller asserts; without it the log would still be empty.
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void playKeyIsLoggedAndNothingElseHappens() {
		Application app = RuntimeEnvironment.getApplication();
		// Pause goes first to show a non-play key logs nothing, so the later count of exactly one
		// belongs to the play key.
		press(app, KeyEvent.KEYCODE_MEDIA_PAUSE);
		assertEquals(0, ShadowLog.getLogsForTag("received").size());
		press(app, KeyEvent.KEYCODE_MEDIA_PLAY);
		assertEquals(1, ShadowLog.getLogsForTag("received").size());
		assertEquals(Intent.ACTION_MEDIA_BUTTON + "-------------------------", ShadowLog.getLogsForTag("received").get(0).msg);
		assertNull(shadowOf(app).getNextStartedActivity());
		assertNull(shadowOf(app).getNextStartedService());
	}
}
