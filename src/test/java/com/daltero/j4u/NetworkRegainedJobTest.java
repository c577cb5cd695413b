/*
 * Drives the ads list and the details screen with no active network, then restores it and sends
 * the system's connectivity or providers-changed broadcast, checking that each screen reloads with
 * no further input. Both tests follow the same order: capture the active NetworkInfo, clear it on
 * the ConnectivityManager shadow before the activity is set up, and put the captured value back
 * before broadcasting. That way any reload can only come through the broadcast receivers.
 * broadcastSent reads the shadow application's record of sent intents to confirm that a WIFI or
 * GPS action followed the system broadcast.
 */
package com.daltero.j4u;

import static com.daltero.j4u.AdDetailsJobTest.waitForAd;
import static com.daltero.j4u.AdsListJobTest.SF_LAT;
import static com.daltero.j4u.AdsListJobTest.SF_LNG;
import static com.daltero.j4u.AdsListJobTest.row;
import static com.daltero.j4u.AdsListJobTest.signedInAt;
import static com.daltero.j4u.AdsListJobTest.waitForAds;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** The system's network / location changes reach the manifest's receivers, and the screens retry. */
@RunWith(RobolectricTestRunner.class)
public class NetworkRegainedJobTest extends JobSupport {

	/**
	 * Scans every intent broadcast so far in this test's application, not only the latest, so any
	 * earlier match counts; returns false when none was sent.
	 */
	private static boolean broadcastSent(String action) {
		for (Intent intent : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents()) {
			if (action.equals(intent.getAction())) {
				return true;
			}
		}
		return false;
	}

	@Test
	public void aListOpenedOfflineLoadsWhenTheNetworkComesBackAndAnEmptyOneRetriesWhenGpsIsAnnounced() {
		// no last fix: the first update comes from a place the geocoder does not know, and the list is empty
		signedInAt("1", null, null);
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo network = cm.getActiveNetworkInfo();
		// Cleared before the activity is built, so its first load sees no network and leaves the
		// list without any adapter.
		shadowOf(cm).setActiveNetworkInfo(null);
		Advertisement screen = Robolectric.buildActivity(Advertisement.class).setup().get();
		ListView list = screen.findViewById(R.id.advertise_listview);
		assertNull(list.getAdapter());

		// The captured NetworkInfo goes back before the broadcast, so whatever reacts to the
		// broadcast finds a network.
		shadowOf(cm).setActiveNetworkInfo(network);
		Application app = RuntimeEnvironment.getApplication();
		app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		// Runs the queued main-looper work, so the receiver has handled the broadcast before the
		// WIFI check reads the sent intents.
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(broadcastSent("WIFI"));
		Location london = new Location(LocationManager.GPS_PROVIDER);
		london.setLatitude(51.5);
		london.setLongitude(-0.12);
		// A fix at a place the geocoder does not know; the list then gets an adapter with no rows
		// rather than staying without one.
		shadowOf((LocationManager) screen.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(london);
		waitFor(() -> list.getAdapter() != null && list.getAdapter().isEmpty());
		// an empty answer keeps the refresh button for a reload, and nothing to share
		assertEquals(View.VISIBLE, screen.findViewById(R.id.refresh).getVisibility());
		assertEquals(View.GONE, screen.findViewById(R.id.share).getVisibility());
		// Keeping this adapter lets the wait below treat any different adapter object as the
		// retry.
		ListAdapter empty = list.getAdapter();

		app.sendBroadcast(new Intent(LocationManager.PROVIDERS_CHANGED_ACTION));
		waitFor(() -> list.getAdapter() != empty);
		assertTrue(broadcastSent("GPS"));
	}

	@Test
	public void theDetailsScreenLoadsWhenTheNetworkComesBack() throws Exception {
		signedInAt("1", SF_LAT, SF_LNG);
		Advertisement screen = Robolectric.buildActivity(Advertisement.class).setup().get();
		ListView list = waitForAds(screen, "11", "12", "13");
		row(list, 0).findViewById(R.id.list_image).performClick();
		Intent open = shadowOf(screen).getNextStartedActivity();

		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo network = cm.getActiveNetworkInfo();
		shadowOf(cm).setActiveNetworkInfo(null);
		// Set up from the intent the list's image click produced, while the network is gone: the
		// screen toasts and leaves the image empty.
		AdvertisementDetails details = Robolectric.buildActivity(AdvertisementDetails.class, open).setup().get();
		assertEquals(details.getString(R.string.notify_enable_network), ShadowToast.getTextOfLatestToast());
		assertNull(((ImageView) details.findViewById(R.id.full_image)).getDrawable());

		shadowOf(cm).setActiveNetworkInfo(network);
		RuntimeEnvironment.getApplication().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		// Passes once the details screen shows the ad the first row opened, which only a load
		// after the broadcast can provide.
		waitForAd(details, "11");
	}
}
