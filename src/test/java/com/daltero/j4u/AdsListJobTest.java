/*
 * Robolectric tests of the ads list screen, with helpers other tests import. signedInAt writes the
 * preference keys that mark a user signed in, grants location permissions, enables GPS and can set
 * a last fix; waitForAds polls through JobSupport.waitFor until the adapter holds the given ids
 * with their thumbnails loaded. row and pull drive the ListView directly. The tests cover listing
 * and reloading by pull and by the refresh button, the empty view without a network, falling back
 * to the stored profile place without a fix, and how back leaves share mode and then asks to exit.
 */
package com.daltero.j4u;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.DialogFragment;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.daltero.j4u.api.APIConstants;
import com.daltero.j4u.api.SingleAdvertisement;
import com.daltero.j4u.utils.Just4uSharedPreferences;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/** Ads for where I am, and exit. The helpers serve the other ads tests too. */
@RunWith(RobolectricTestRunner.class)
public class AdsListJobTest extends JobSupport {

	/**
	 * The listing test expects these coordinates to be stored as the city "San Francisco".
	 */
	static final double SF_LAT = 37.7793, SF_LNG = -122.4193;

	/** The session LoginActivity stores for the user, and the device's last fix (none if lat is null). */
	static void signedInAt(String userId, Double lat, Double lng) {
		Application app = RuntimeEnvironment.getApplication();
		Just4uSharedPreferences prefs = Just4uSharedPreferences.getInstance(app);
		// These keys go into the preference singleton that JobSupport resets before each test.
		prefs.putdata("authentication_completed", true);
		prefs.putdata("registrationId", userId);
		shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
		LocationManager lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
		shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		// With a null latitude GPS is still enabled but has no last known fix, the case
		// withoutALocationFixUsesTheStoredLocation needs.
		if (lat != null) {
			Location location = new Location(LocationManager.GPS_PROVIDER);
			location.setLatitude(lat);
			location.setLongitude(lng);
			location.setTime(System.currentTimeMillis());
			shadowOf(lm).setLastKnownLocation(LocationManager.GPS_PROVIDER, location);
		}
	}

	/** A new user registered through the API (for tests that change share state). */
	static String freshUser() throws Exception {
		// Up to eight digits from the nano clock make username, email and mobile unlike earlier
		// runs; n = 4521 gives mobile 94521, with no zero padding.
		long n = System.nanoTime() % 100000000L;
		String url = APIConstants.DEV_SERVER_ID + "user/register.json?first_name=Sam&username=sam" + n
				+ "@example.com&email=sam" + n + "@example.com&password=sam12345&terms_cond_version_no=1.2&dob=1-1-1990"
				+ "&gender=1&marital_status=0&city=111&state=11&country=1&mobile=9" + n;
		// Reads the whole reply as UTF-8 JSON and returns its "id"; getString throws when the key
		// is missing, and the stream is closed either way.
		try (InputStream in = new URL(url).openStream()) {
			return new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8)).getString("id");
		}
	}

	/** Row i of the list, laid out. */
	static View row(ListView list, int i) {
		// Runs pending main-thread posts first so adapter changes land, then lays out at a fixed
		// 480 × 2000, since the ListView creates its child views only in layout.
		shadowOf(Looper.getMainLooper()).idle();
		list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
		list.layout(0, 0, 480, 2000);
		// A child index, not an adapter position: the two agree only while the list sits at its
		// top.
		return list.getChildAt(i);
	}

	/** Waits until the list holds the ads with these ids and each row shows its thumbnail. */
	static ListView waitForAds(Advertisement screen, String... ids) {
		ListView list = screen.findViewById(R.id.advertise_listview);
		waitFor(() -> {
			ListAdapter adapter = list.getAdapter();
			// A missing adapter or a wrong count fails at once, before any row is laid out.
			if (adapter == null || adapter.getCount() != ids.length) {
				return false;
			}
			for (int i = 0; i < ids.length; i++) {
				View row = row(list, i);
				ImageView image = row.findViewById(R.id.list_image);
				// Each row must hold its id in the given order, a decoded thumbnail and a progress
				// view set to GONE.
				if (!ids[i].equals(((SingleAdvertisement) adapter.getItem(i)).getId())
						|| !(image.getDrawable() instanceof BitmapDrawable)
						|| row.findViewById(R.id.list_image_progress).getVisibility() != View.GONE) {
					return false;
				}
			}
			return true;
		});
		return list;
	}

	/** The user pulls the list down from its top. */
	static void pull(ListView list) {
		long t = SystemClock.uptimeMillis();
		// One gesture: a down at y = 10, fifteen moves from y = 20 to 300 in 20-pixel steps, and
		// an up at 300, all sharing one down time.
		list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 10, 0));
		for (int y = 20; y <= 300; y += 20) {
			list.dispatchTouchEvent(MotionEvent.obtain(t, t + y, MotionEvent.ACTION_MOVE, 100, y, 0));
		}
		list.dispatchTouchEvent(MotionEvent.obtain(t, t + 320, MotionEvent.ACTION_UP, 100, 300, 0));
	}

	@Test
	public void listsAdsForTheDeviceLocationAndReloads() {
		signedInAt("1", SF_LAT, SF_LNG);
		Advertisement screen = Robolectric.buildActivity(Advertisement.class).setup().get();
		ListView list = waitForAds(screen, "11", "12", "13");
		assertEquals("San Francisco", Just4uSharedPreferences.getInstance(screen).getpreferences()
				.getString("user_location_city", null));

		// a pull while offline ends at once, so the next pull reloads
		ConnectivityManager cm = (ConnectivityManager) screen.getSystemService(Context.CONNECTIVITY_SERVICE);
		// Kept so the network can be restored after the offline pull.
		NetworkInfo network = cm.getActiveNetworkInfo();
		shadowOf(cm).setActiveNetworkInfo(null);
		pull(list);
		assertEquals(screen.getString(R.string.notify_enable_network), ShadowToast.getTextOfLatestToast());
		shadowOf(cm).setActiveNetworkInfo(network);
		// A reload replaces the adapter, so a new instance is the sign that it happened.
		ListAdapter loaded = list.getAdapter();
		pull(list);
		waitFor(() -> list.getAdapter() != loaded);
		waitForAds(screen, "11", "12", "13");

		ListAdapter pulled = list.getAdapter();
		// The refresh button must reload just as a pull does.
		screen.findViewById(R.id.refresh).performClick();
		waitFor(() -> list.getAdapter() != pulled);
		waitForAds(screen, "11", "12", "13");
	}

	@Test
	public void withoutNetworkShowsTheEmptyView() {
		signedInAt("1", SF_LAT, SF_LNG);
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// The network is off before the screen is built, so the check runs in its first start-up.
		shadowOf(cm).setActiveNetworkInfo(null);
		Advertisement screen = Robolectric.buildActivity(Advertisement.class).setup().get();
		ListView list = screen.findViewById(R.id.advertise_listview);
		assertEquals(screen.getString(R.string.notify_enable_network), ShadowToast.getTextOfLatestToast());
		assertSame(screen.findViewById(R.id.list_emptyview), list.getEmptyView());
		assertEquals(View.VISIBLE, list.getEmptyView().getVisibility());
	}

	@Test
	public void withoutALocationFixUsesTheStoredLocation() {
		signedInAt("1", null, null);
		// no fix stored yet: the profile's place, as LoginActivity saves it, stands in
		Just4uSharedPreferences prefs = Just4uSharedPreferences.getInstance(RuntimeEnvironment.getApplication());
		prefs.putdata(Just4uSharedPreferences.COUNTRY, "Malta");
		prefs.putdata(Just4uSharedPreferences.CITY, "Valletta");
		Advertisement screen = Robolectric.buildActivity(Advertisement.class).setup().get();
		// With no fix stored, refresh reports the location as not found first.
		screen.findViewById(R.id.refresh).performClick();
		assertEquals(screen.getString(R.string.toast_location_not_found), ShadowToast.getTextOfLatestToast());
		// Runs main-looper tasks due within 46 seconds, enough for the screen to give up waiting
		// for a fix, as the next toast shows; the ads then come for the stored place.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(46));
		assertEquals("Failed to fetch location. Please try again later.", ShadowToast.getTextOfLatestToast());
		waitForAds(screen, "15", "16");
	}

	@Test
	public void backLeavesShareModeThenAsksToExit() {
		signedInAt("1", SF_LAT, SF_LNG);
		ActivityController<Advertisement> controller = Robolectric.buildActivity(Advertisement.class).setup();
		Advertisement screen = controller.get();
		ListView list = waitForAds(screen, "11", "12", "13");
		View shareOptions = screen.findViewById(R.id.share_layout);
		// Share mode shows a selection box on every row.
		screen.findViewById(R.id.share).performClick();
		assertEquals(View.VISIBLE, row(list, 0).findViewById(R.id.add_selection).getVisibility());

		// The first back only leaves share mode and hides the selection boxes, so the screen stays
		// open.
		screen.onBackPressed();
		assertEquals(View.GONE, shareOptions.getVisibility());
		assertEquals(View.GONE, row(list, 0).findViewById(R.id.add_selection).getVisibility());
		assertFalse(screen.isFinishing());

		screen.onBackPressed();
		shadowOf(Looper.getMainLooper()).idle();
		// the dialog is rebuilt when the screen is, as on a rotation
		screen = controller.recreate().get();
		shadowOf(Looper.getMainLooper()).idle();
		// The exit dialog is a DialogFragment found under the tag read from R.string.exit.
		AlertDialog exit = (AlertDialog) ((DialogFragment) screen.getSupportFragmentManager()
				.findFragmentByTag(screen.getString(R.string.exit))).getDialog();
		assertTrue(exit.isShowing());
		assertEquals(screen.getString(R.string.do_you_want_to_exit), shadowOf(exit).getMessage());
		// Confirming must finish the screen that was rebuilt, not the first one.
		exit.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(screen.isFinishing());
	}
}
