/*
 * Base class for the Robolectric job tests. Before each test it calls StandInServer.ensureStarted
 * and clears the Just4uSharedPreferences singleton by reflection; waitFor polls a condition while
 * running the main looper, since work finished on background threads reaches the UI only through
 * posted tasks.
 */
package com.daltero.j4u;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.daltero.j4u.utils.Just4uSharedPreferences;

import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.robolectric.shadows.ShadowToast;

import standin.StandInServer;

/** Shared set-up for the app's job tests: the stand-in servers, a fresh preference singleton, waiting. */
public abstract class JobSupport {

	@Before
	public void startStandIns() throws Exception {
		StandInServer.ensureStarted();
		// Each test has a new application; the singleton would still hold the last one's preferences.
		Field instance = Just4uSharedPreferences.class.getDeclaredField("instance");
		instance.setAccessible(true);
		instance.set(null, null);
	}

	/** Runs the main looper until the condition holds (requests run on background threads). */
	public static void waitFor(BooleanSupplier condition) {
		// A 15-second deadline with 20 ms pauses, about 750 polls at most; the condition is
		// checked after each idle, so one that already holds returns without sleeping.
		long end = System.currentTimeMillis() + 15000;
		while (System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean()) {
				return;
			}
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				// Sets the interrupt flag again; later sleeps then throw at once, and the loop
				// spins until the deadline.
				Thread.currentThread().interrupt();
			}
		}
		// fail throws an AssertionError, ending the test.
		fail("condition not reached in time");
	}

	public static void waitForToast(String text) {
		// Compares with the latest toast's text; with no toast shown yet the result is false.
		waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
	}
}
