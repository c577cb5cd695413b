/*
 * Robolectric test of the ad details screen opened from the ads list. It signs in at the San
 * Francisco coordinates, waits for ads 11–13, taps the thumbnail of row 1 and checks that the
 * details screen caches the picture and sound, shows the picture, toggles playback with the play
 * button and comes back with RESULT_CANCELED. It then reopens the ad to check that it shows at
 * once from the cache, and after deleting only the cached sound, that it waits for the sound
 * again. openDetails and waitForAd are static so other tests can reuse them.
 */
package com.daltero.j4u;

import static com.daltero.j4u.AdsListJobTest.SF_LAT;
import static com.daltero.j4u.AdsListJobTest.SF_LNG;
import static com.daltero.j4u.AdsListJobTest.row;
import static com.daltero.j4u.AdsListJobTest.signedInAt;
import static com.daltero.j4u.AdsListJobTest.waitForAds;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaPlayer;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowMediaPlayer;

import standin.AppApi;

/** A tapped thumbnail opens the ad with its picture and sound. */
@RunWith(RobolectricTestRunner.class)
public class AdDetailsJobTest extends JobSupport {

	/** Taps the thumbnail of row i and opens the details screen the list asked for. */
	static AdvertisementDetails openDetails(Advertisement screen, ListView list, int i) {
		row(list, i).findViewById(R.id.list_image).performClick();
		IntentForResult next = shadowOf(screen).getNextStartedActivityForResult();
		// The list must start details with request code 202; another code fails here.
		assertEquals(202, next.requestCode);
		// setup() takes the new activity through create, start and resume with the intent the list
		// sent.
		return Robolectric.buildActivity(AdvertisementDetails.class, next.intent).setup().get();
	}

	/** Waits until the picture and the sound are in the cache and the picture is shown. */
	static void waitForAd(AdvertisementDetails details, String adId) throws Exception {
		View play = details.findViewById(R.id.play);
		// The play button appearing is the sign that loading ended; the cached files are then
		// compared byte for byte with what AppApi serves.
		waitFor(() -> play.getVisibility() == View.VISIBLE);
		File cache = new File(BaseActivity.SD_CARD_TEMP_FILE_PATH);
		assertArrayEquals(AppApi.mediaBytes(adId, "image.png"), Files.readAllBytes(new File(cache, adId + "_image.png").toPath()));
		assertArrayEquals(AppApi.mediaBytes(adId, "sound.wav"), Files.readAllBytes(new File(cache, adId + "_sound.wav").toPath()));
		// A BitmapDrawable on the full image view means the cached picture was decoded into it.
		assertTrue(((ImageView) details.findViewById(R.id.full_image)).getDrawable() instanceof BitmapDrawable);
		assertEquals(View.VISIBLE, details.findViewById(R.id.share).getVisibility());
	}

	@Test
	public void showsTheAdPlaysItsSoundAndGoesBack() throws Exception {
		signedInAt("1", SF_LAT, SF_LNG);
		ActivityController<Advertisement> listScreen = Robolectric.buildActivity(Advertisement.class).setup();
		ListView list = waitForAds(listScreen.get(), "11", "12", "13");
		// Row 1 holds ad "12".
		AdvertisementDetails details = openDetails(listScreen.get(), list, 1);
		// The list is paused and stopped, as it is while the details screen covers it.
		listScreen.pause().stop();
		waitForAd(details, "12");

		// the sound file's format is left to the player: Robolectric's player takes any source
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
		MediaPlayer[] player = new MediaPlayer[1];
		// Captures the MediaPlayer the screen creates, the only handle the test gets to it.
		ShadowMediaPlayer.setCreateListener((created, shadow) -> player[0] = created);
		View play = details.findViewById(R.id.play);
		play.performClick();
		// Runs the posted player callbacks so playback has started before the check.
		shadowOf(Looper.getMainLooper()).idle();
		assertNotNull(player[0]);
		assertTrue(player[0].isPlaying());
		// The button's selected state follows playback: on while playing, off after the second
		// click.
		assertTrue(play.isSelected());
		play.performClick();
		assertFalse(player[0].isPlaying());
		assertFalse(play.isSelected());

		details.findViewById(R.id.back_btn).performClick();
		assertTrue(details.isFinishing());
		assertEquals(Activity.RESULT_CANCELED, shadowOf(details).getResultCode());
		// Brings the list back to the foreground before the thumbnail is tapped again.
		listScreen.start().resume();
		// back on the list, the thumbnail opens the ad again, now shown at once from the cache
		details = openDetails(listScreen.get(), list, 1);
		// Checked right after setup with no wait: both files are already in the cache.
		assertTrue(((ImageView) details.findViewById(R.id.full_image)).getDrawable() instanceof BitmapDrawable);
		assertEquals(View.VISIBLE, details.findViewById(R.id.play).getVisibility());
		// with only the picture cached, the ad shows once the sound has arrived
		new File(BaseActivity.SD_CARD_TEMP_FILE_PATH, "12_sound.wav").delete();
		listScreen.pause().stop().start().resume();
		// waitForAd again, because this time the sound has to be fetched before play appears.
		waitForAd(openDetails(listScreen.get(), list, 1), "12");
	}
}
