/*
 * Follows an incoming call from the system's phone-state broadcast through the started overlay
 * service to the ad window, its sound and countdown, and the details screen opened afterwards. The
 * helpers play the system's part: ring sends the broadcast and returns the service start it
 * caused, create builds the service with a context of its own, and overlays picks the ad windows
 * out of the window manager's shadow. The first call only fetches and caches a call ad. The second
 * shows that ad, and its end reports the impression and caches the next one.
 */
package com.daltero.j4u.services;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.BitmapDrawable;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.daltero.j4u.AdvertisementDetails;
import com.daltero.j4u.BaseActivity;
import com.daltero.j4u.JobSupport;
import com.daltero.j4u.ProfileJobTest;
import com.daltero.j4u.R;
import com.daltero.j4u.utils.Just4uSharedPreferences;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowWindowManagerImpl;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import standin.AppApi;

/** An ad during an incoming call, from the manifest's PHONE_STATE receiver to the ad's details. */
@RunWith(RobolectricTestRunner.class)
public class IncomingCallJobTest extends JobSupport {

	/**
	 * JUnit makes a new instance per test, so these fields hold each test's own application and
	 * telephony service.
	 */
	private final Application app = RuntimeEnvironment.getApplication();
	private final TelephonyManager telephony = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);

	/** The system's PHONE_STATE broadcast; gives the service start it led to, or null. */
	private Intent ring() {
		app.sendBroadcast(new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED)
				.putExtra(TelephonyManager.EXTRA_STATE, TelephonyManager.EXTRA_STATE_RINGING));
		// Idling the main looper lets the receiver run, so any service start it makes is recorded
		// before it is read.
		shadowOf(Looper.getMainLooper()).idle();
		// Null when the receiver started nothing, which the last test checks for each condition.
		return shadowOf(app).getNextStartedService();
	}

	/**
	 * The started service as the system creates it: with a context of its own whose outer context is
	 * the service (the overlay layout needs it), where Robolectric would lend it the application's.
	 */
	private ServiceController<OverlayService> create(Intent started) {
		ServiceController<OverlayService> controller = Robolectric.buildService(OverlayService.class, started);
		// A configuration context built from the application's base context gives the service a
		// context separate from the application's.
		Context own = app.getBaseContext().createConfigurationContext(app.getResources().getConfiguration());
		// That context is pointed back at the service and then set as the service's base, before
		// create() runs onCreate.
		ReflectionHelpers.callInstanceMethod(own, "setOuterContext", ClassParameter.from(Context.class, controller.get()));
		ReflectionHelpers.setField(controller.get(), "mBase", own);
		return controller.create();
	}

	/** The ad windows on screen (the login screen's window is there too). */
	private List<View> overlays() {
		List<View> views = ((ShadowWindowManagerImpl) Shadow.extract(app.getSystemService(Context.WINDOW_SERVICE))).getViews();
		// Keeping only WindowAdLayout views drops the login screen's window.
		return views.stream().filter(view -> view instanceof WindowAdLayout).collect(Collectors.toList());
	}

	private static String text(View view, int id) {
		return ((TextView) view.findViewById(id)).getText().toString();
	}

	/**
	 * True only when both the image and the sound are flagged as downloaded; a missing key reads
	 * as false.
	 */
	private static boolean bothFiles(SharedPreferences prefs) {
		return prefs.getBoolean(Just4uSharedPreferences.CALL_ADVERTISE_IMAGE_DOWNLOADED, false)
				&& prefs.getBoolean(Just4uSharedPreferences.CALL_ADVERTISE_SOUND_DOWNLOADED, false);
	}

	@Test
	public void callAdIsFetchedThenShownOnTheNextCallAndReportedAfterIt() throws Exception {
		String email = ProfileJobTest.newUser("call123");
		ProfileJobTest.logIn(email, "call123");
		SharedPreferences prefs = Just4uSharedPreferences.getInstance(app).getpreferences();
		String userId = prefs.getString(Just4uSharedPreferences.REG_ID, null);
		AudioManager audio = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);

		// First call: no call ad cached yet, so the service fetches the one for San Francisco.
		// (Robolectric reports the current state to a new listener at once, inside onCreate, where a
		// device reports it later on the main thread; so the service is created while the phone is
		// still idle, which only asks stopSelf, and then the phone rings.)
		Intent started = ring();
		assertEquals(OverlayService.class.getName(), started.getComponent().getClassName());
		ServiceController<OverlayService> first = create(started);
		shadowOf(telephony).setCallState(TelephonyManager.CALL_STATE_RINGING, "5550101");
		// Waits for both downloads, then checks the stored ad id and compares both files byte for
		// byte with the server's media.
		waitFor(() -> bothFiles(prefs));
		assertEquals("21", prefs.getString(Just4uSharedPreferences.CALL_ADVERTISE_ID, null));
		assertArrayEquals(AppApi.mediaBytes("21", "image.png"), Files.readAllBytes(Paths.get(BaseActivity.SD_CARD_IMAGE_FILE_PATH)));
		assertArrayEquals(AppApi.mediaBytes("21", "sound.wav"), Files.readAllBytes(Paths.get(BaseActivity.SD_CARD_SOUND_FILE_PATH)));
		// Nothing is shown on this call, since the ad was only being fetched.
		assertTrue(overlays().isEmpty());
		shadowOf(telephony).setCallState(TelephonyManager.CALL_STATE_IDLE, null);
		first.destroy();
		// A call that showed no ad starts no details screen.
		assertNull(shadowOf(app).getNextStartedActivity());

		// The user has since moved to Los Angeles (the ads list stores where the phone is).
		Just4uSharedPreferences.getInstance(app).putdata(Just4uSharedPreferences.USER_LOCATION_CITY, "Los Angeles");
		Just4uSharedPreferences.getInstance(app).putdata(Just4uSharedPreferences.USER_LOCATION_STATE, "California");
		Just4uSharedPreferences.getInstance(app).putdata(Just4uSharedPreferences.USER_LOCATION_COUNTRY, "United States");
		// Robolectric knows no media files: let it take any as a one-second sound.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo());
		List<MediaPlayer> players = new ArrayList<>();
		// Collects every player the service creates, so the first one's state can be checked.
		ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
		ServiceController<OverlayService> second = create(ring());
		shadowOf(telephony).setCallState(TelephonyManager.CALL_STATE_RINGING, "5550101");
		// Runs the work the ringing state queued, so the overlay and sound are in place before the
		// checks.
		shadowOf(Looper.getMainLooper()).idle();
		List<View> overlays = overlays();
		assertEquals(1, overlays.size());
		View overlay = overlays.get(0);
		// The bitmap's width shows the overlay drew the cached image file.
		assertEquals(480, ((BitmapDrawable) ((ImageView) overlay.findViewById(R.id.ad_img)).getDrawable()).getBitmap().getWidth());
		// With no contact name, the overlay shows the unknown label and then the number on a new
		// line.
		assertEquals(app.getString(R.string.unknown) + "\n5550101", text(overlay, R.id.ad_user));
		assertNotNull(overlay.findViewById(R.id.answer_btn));
		assertNotNull(overlay.findViewById(R.id.close_ad));
		// The ringer is silenced while the ad's own sound plays in a loop.
		assertEquals(AudioManager.RINGER_MODE_SILENT, audio.getRingerMode());
		assertEquals(ShadowMediaPlayer.State.STARTED, shadowOf(players.get(0)).getState());
		assertTrue(players.get(0).isLooping());
		// The timer drops by one each second: two seconds of looper time lower it by exactly two,
		// e.g. 10 to 8.
		int left = Integer.parseInt(text(overlay, R.id.ad_timer));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		assertEquals(left - 2, Integer.parseInt(text(overlay, R.id.ad_timer)));

		// Answering removes the overlay and releases the player at once.
		shadowOf(telephony).setCallState(TelephonyManager.CALL_STATE_OFFHOOK, "5550101");
		assertTrue(overlays().isEmpty());
		assertEquals(ShadowMediaPlayer.State.END, shadowOf(players.get(0)).getState());
		shadowOf(telephony).setCallState(TelephonyManager.CALL_STATE_IDLE, null);
		second.destroy();
		// Destroying the service after the call restores the normal ringer.
		assertEquals(AudioManager.RINGER_MODE_NORMAL, audio.getRingerMode());
		// The details intent carries the shown ad's id, sound URL and website.
		Intent details = shadowOf(app).getNextStartedActivity();
		assertEquals(AdvertisementDetails.class.getName(), details.getComponent().getClassName());
		assertEquals("21", details.getStringExtra("adsId"));
		assertTrue(details.getStringExtra("adsSoundUrl").endsWith("/media/21/sound.wav"));
		assertEquals("http://cityradio.example", details.getStringExtra("ads_website"));
		// The impression's answer is the call ad of the new place, cached in place of the old one.
		waitFor(() -> "22".equals(prefs.getString(Just4uSharedPreferences.CALL_ADVERTISE_ID, null)) && bothFiles(prefs));
		assertArrayEquals(AppApi.mediaBytes("22", "image.png"), Files.readAllBytes(Paths.get(BaseActivity.SD_CARD_IMAGE_FILE_PATH)));
		// Asking the server again for the old place shows its first ad now marked as called for
		// this user.
		assertTrue(ProfileJobTest.api("ads/callAd.json?userId=" + userId
				+ "&city=San%20Francisco&state=California&country=United%20States").getJSONArray("ads").getJSONObject(0).getBoolean("call"));
	}

	@Test
	public void serviceStartsOnlyWithNetworkSessionAndCallAdsOn() {
		Just4uSharedPreferences prefs = Just4uSharedPreferences.getInstance(app);
		// Without a completed login, the broadcast starts nothing.
		assertNull(ring());
		prefs.putdata(Just4uSharedPreferences.AUTHENTICATION_COMPLETED, true);
		assertNotNull(ring()); // ads on call are on until switched off
		prefs.putdata(Just4uSharedPreferences.ADS_ON_CALL, false);
		assertNull(ring());
		prefs.putdata(Just4uSharedPreferences.ADS_ON_CALL, true);
		// With no active network, nothing starts even though the session and the setting allow it.
		shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		assertNull(ring());
	}
}
