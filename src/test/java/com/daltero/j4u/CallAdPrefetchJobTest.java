/*
 * Checks that opening the ads list with a known location makes the app cache the call ad.
 * Preferences must hold id "21", its image, sound and thumbnail URLs and both download flags, and
 * the fixed image and sound paths must hold the bytes AppApi serves. A second launch with the same
 * ad must keep the image already on disk, even changed, and fetch only the deleted sound.
 */
package com.daltero.j4u;

import static com.daltero.j4u.AdsListJobTest.SF_LAT;
import static com.daltero.j4u.AdsListJobTest.SF_LNG;
import static com.daltero.j4u.AdsListJobTest.signedInAt;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertTrue;

import android.content.SharedPreferences;

import com.daltero.j4u.utils.Just4uSharedPreferences;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.AppApi;

/** Once the place is known, the list screen caches the call ad for incoming calls. */
@RunWith(RobolectricTestRunner.class)
public class CallAdPrefetchJobTest extends JobSupport {

	/**
	 * False while the file is missing or differs; read errors become an AssertionError because a
	 * BooleanSupplier can't throw checked exceptions.
	 */
	private static boolean holds(File file, byte[] bytes) {
		try {
			return file.exists() && Arrays.equals(bytes, Files.readAllBytes(file.toPath()));
		} catch (Exception e) {
			throw new AssertionError(e);
		}
	}

	@Test
	public void cachesANewCallAdAndFetchesOnlyMissingFilesOfTheSameAd() throws Exception {
		signedInAt("1", SF_LAT, SF_LNG);
		SharedPreferences prefs = Just4uSharedPreferences.getInstance(RuntimeEnvironment.getApplication()).getpreferences();
		Robolectric.buildActivity(Advertisement.class).setup();
		File image = new File(BaseActivity.SD_CARD_IMAGE_FILE_PATH), sound = new File(BaseActivity.SD_CARD_SOUND_FILE_PATH);
		byte[] imageBytes = AppApi.mediaBytes("21", "image.png"), soundBytes = AppApi.mediaBytes("21", "sound.wav");
		// Waits for the id and both flags together, so the file checks below run only after both
		// downloads are reported done.
		waitFor(() -> "21".equals(prefs.getString("call_advertise_id", null))
				&& prefs.getBoolean(Just4uSharedPreferences.CALL_ADVERTISE_IMAGE_DOWNLOADED, false)
				&& prefs.getBoolean(Just4uSharedPreferences.CALL_ADVERTISE_SOUND_DOWNLOADED, false));
		assertTrue(prefs.getString("call_advertise_imageUrl", "").endsWith("/media/21/image.png"));
		assertTrue(prefs.getString("call_advertise_soundUrl", "").endsWith("/media/21/sound.wav"));
		assertTrue(prefs.getString("call_advertise_thumbUrl", "").endsWith("/media/21/thumb.png"));
		assertArrayEquals(imageBytes, Files.readAllBytes(image.toPath()));
		assertArrayEquals(soundBytes, Files.readAllBytes(sound.toPath()));

		// the app opened again with the same call ad: the image on disk stays, the lost sound comes back
		byte[] kept = "kept".getBytes(StandardCharsets.US_ASCII);
		Files.write(image.toPath(), kept);
		sound.delete();
		Robolectric.buildActivity(Advertisement.class).setup();
		// Polls with holds because the sound file may be missing or half-written for a while.
		waitFor(() -> holds(sound, soundBytes));
		assertArrayEquals(kept, Files.readAllBytes(image.toPath()));
	}
}
