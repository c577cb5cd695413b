/*
 * Shows a full-screen advertisement overlay with its own looping sound while the phone rings, and
 * keeps the ad's image and sound files cached for a later call. A PhoneStateListener drives the
 * cycle. Ringing either shows the cached ad and silences the ringer, or asks the server for an ad.
 * Off-hook removes the overlay and starts counting call seconds, and idle stops the service.
 * onDestroy then restores the ringer, opens the details screen and reports the shown ad with the
 * call length, and that reply is parsed like an ad request, so it can queue the next ad's files.
 * Which ad is cached and whether each file is complete live in shared preferences, written from
 * both the main thread and DownloadFileFromURL worker threads.
 */
package com.daltero.j4u.services;

import android.annotation.SuppressLint;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.PixelFormat;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Binder;
import android.os.Build;
import android.os.CountDownTimer;
import android.os.IBinder;
import android.provider.ContactsContract;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.internal.telephony.ITelephony;
import com.daltero.j4u.AdvertisementDetails;
import com.daltero.j4u.BaseActivity;
import com.daltero.j4u.IntentConstants;
import com.daltero.j4u.R;
import com.daltero.j4u.api.APIConstants;
import com.daltero.j4u.api.APIResponceStrings;
import com.daltero.j4u.utils.AppUtills;
import com.daltero.j4u.utils.Just4uSharedPreferences;
import com.daltero.j4u.utils.StringUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.lang.reflect.Method;
import java.net.URL;
import java.net.URLConnection;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.http.client.methods.HttpPost;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The service is itself the click listener for the overlay's answer and close buttons, so every
 * tap ends up in onClick of this instance.
 */
public class OverlayService extends Service implements WindowAdLayout.OverlayListener,
		View.OnTouchListener, IntentConstants, APIResponceStrings, View.OnClickListener {
	/**
	 * Length in milliseconds of the on-screen countdown started by startTimer; the ad sound keeps
	 * looping past it until removeAd.
	 */
	private static final int AD_DURATION = 6000;
	public DownloadFileFromURL adSoundAsync, adImageAsync;
	private DownloadFileFromURL adDetailsAsync;
	private WindowManager mWindowManager;
	private WindowManager.LayoutParams mWindowLayoutparams;
	private ImageView adImage = null;
	private View mView;
	private TextView adTimer, user;
	public SharedPreferences j4uSharedPreferences;
	private Just4uSharedPreferences j4uPreferencesInstance;
	private int initialX;
	private int initialY;
	private float initialTouchX;
	private float initialTouchY;
	private TelephonyManager tmgr;
	private MyPhoneStateListener PhoneListener;
	private AudioManager audioManager;
	private MediaPlayer mediaPlayer;
	private boolean hasAds;
	/**
	 * Set by setSound to the music stream's maximum and passed to MediaPlayer.setVolume; it stays
	 * 0 when the ringer was not in normal mode.
	 */
	private int volume = 0;
	private String ImageUrl, soundUrl;
	private CountDownTimer countDownTimer;
	private String mUserId, mCity, mState, mCountry;
	/**
	 * Whole seconds left on the countdown, written by the timer callbacks and read by
	 * updateCallDetails; 0 before the timer starts and after it finishes.
	 */
	private int remainingTime = 0;
	/**
	 * Assigned only inside setSound's normal-mode branch, so it holds RINGER_MODE_NORMAL only
	 * after setSound silenced the phone; otherwise resetSound changes nothing.
	 */
	private int defaultRingerMode;
	public HttpPost httpPost;
	/**
	 * Id of the cached ad, read when the phone rings; a non-null value at onDestroy triggers the
	 * details screen and the report.
	 */
	public String advertiseID;
	private final IBinder mBinder = new LocalBinder();
	/**
	 * Seconds counted on the Timer thread since the call went off-hook, read on the main thread
	 * when the report is built.
	 */
	private int callDuration;
	private Timer callDurationTimer;
	/**
	 * Set when a repeated ad id still lacks a file; it keeps its value across responses and is
	 * cleared only after a new ad's downloads start.
	 */
	private boolean oldAdvertisement = false;
	/**
	 * Lets only the first ringing event in this service's life show or request an ad; only
	 * onDestroy clears it.
	 */
	public boolean callInProgress = false;

	@Override
	public IBinder onBind(Intent intent) {
		// Every bind gets the same LocalBinder, through which clients reach this instance
		// directly.
		return mBinder;
	}

	/**
	 * Class for clients to access. Because we know this service always runs in
	 * the same process as its clients, we don't need to deal with IPC.
	 */
	public class LocalBinder extends Binder {
		public OverlayService getService() {
			return OverlayService.this;
		}
	}

	@Override
	public void onCreate() {
		super.onCreate();

		// The cache paths go into static fields on BaseActivity, so every reader of those fields
		// uses the same two files; they are set before the listener can deliver a ringing event.
		BaseActivity.SD_CARD_SOUND_FILE_PATH = getCacheDir() + "/tempSound.mp3";
		BaseActivity.SD_CARD_IMAGE_FILE_PATH = getCacheDir() + "/tempImage.jpg";

		tmgr = (TelephonyManager) getApplicationContext().getSystemService(
				Context.TELEPHONY_SERVICE);
		advertiseID = null;
		hasAds = false;
		PhoneListener = new MyPhoneStateListener();
		// Call-state events start arriving from here on and drive the whole ad cycle; onDestroy
		// unregisters with LISTEN_NONE.
		tmgr.listen(PhoneListener, PhoneStateListener.LISTEN_CALL_STATE);
		j4uSharedPreferences = Just4uSharedPreferences.getInstance(
				getApplicationContext()).getpreferences();
		j4uPreferencesInstance = Just4uSharedPreferences
				.getInstance(getApplicationContext());

		// User id and location are read once; later changes to those preferences are not seen by
		// this instance.
		getUserDetails();
	}

	private void getUserDetails() {
		SharedPreferences spReference = Just4uSharedPreferences.getInstance(
				getApplicationContext()).getpreferences();

		mUserId = spReference.getString("registrationId", null);
		mCity = spReference.getString("user_location_city", "");
		mState = spReference.getString("user_location_state", "");
		mCountry = spReference.getString("user_location_country", "");
		// When the located country is empty, all three fields come from the plain country, state
		// and city keys, so located and fallback values are never mixed.
		if (mCountry.equals("")) {
			mCountry = spReference.getString("country", "");
			mState = spReference.getString("state", "");
			mCity = spReference.getString("city", "");
		}
	}

	private void setOverlayWindow() {
		Log.e("Download", "setOverlayWindow");

		mWindowLayoutparams = new WindowManager.LayoutParams(
				WindowManager.LayoutParams.MATCH_PARENT,
				WindowManager.LayoutParams.MATCH_PARENT);
		// A TYPE_SYSTEM_ALERT window sits above other apps; FLAG_NOT_FOCUSABLE leaves key input
		// with the window behind, and FLAG_NOT_TOUCH_MODAL passes touches outside the view on to
		// it.
		mWindowLayoutparams = new WindowManager.LayoutParams(
				WindowManager.LayoutParams.MATCH_PARENT,
				WindowManager.LayoutParams.MATCH_PARENT,
				WindowManager.LayoutParams.TYPE_SYSTEM_ALERT,
				WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
						| WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL,
				PixelFormat.TRANSLUCENT);

		mView = ((LayoutInflater) this
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(
				R.layout.window_ad_lay, null);
		adImage = (ImageView) mView.findViewById(R.id.ad_img);
		user = (TextView) mView.findViewById(R.id.ad_user);
		Button answerCall = (Button) mView.findViewById(R.id.answer_btn);
		ImageView CloseAd = (ImageView) mView.findViewById(R.id.close_ad);
		answerCall.setOnClickListener(this);
		CloseAd.setOnClickListener(this);
		adTimer = (TextView) mView.findViewById(R.id.ad_timer);

		mWindowManager = (WindowManager) getSystemService(WINDOW_SERVICE);
		// Adding the view makes the overlay visible; removeOverlay is where it is taken down.
		mWindowManager.addView(mView, mWindowLayoutparams);

		DisplayMetrics dm = new DisplayMetrics();
		mWindowManager.getDefaultDisplay().getMetrics(dm);

		// audioManager is first obtained here, so setSound must run after setOverlayWindow.
		audioManager = (AudioManager) getApplicationContext().getSystemService(
				Context.AUDIO_SERVICE);

	}

	/**
	 * Used by the close button, the answered call and onDestroy; a repeat call finds nothing left
	 * to stop or remove.
	 */
	private void removeAd() {
		Log.e("remove ad", "called");
		stopRingtone();
		removeOverlay();

	}

	private void removeOverlay() {
		Log.e("remove overlay ", "called");
		if (mView != null) {

			try {
				Log.e("Download", "removeOverlay");
				((WindowManager) getSystemService(WINDOW_SERVICE))
						.removeView(mView);
			} catch (Exception e) {
				e.printStackTrace();
			}
			// Clearing mView makes later calls no-ops, and removal errors are only logged, so a
			// view that is already gone does not halt teardown.
			mView = null;
		}
	}

	public void setOverlayImage() {
		Log.e("Download", "setOverlayImage called");

		File imgFile = new File(BaseActivity.SD_CARD_IMAGE_FILE_PATH);
		// The flag defaults to true when absent, so the image is shown unless a download marked it
		// incomplete; then the file is deleted and the overlay closed. An undecodable file gives a
		// null bitmap and an empty image view.
		if (j4uSharedPreferences.getBoolean(
				"call_advertise_image_downloaded", true)) {
			Log.e("add image ", BaseActivity.SD_CARD_IMAGE_FILE_PATH);
			Bitmap myBitmap = BitmapFactory.decodeFile(imgFile
					.getAbsolutePath());
			adImage.setImageBitmap(myBitmap);
			Log.e("Download", "set Image ");

		} else {
			imgFile.delete();
			j4uPreferencesInstance
					.putdata(
							"call_advertise_image_downloaded",
							false);

			removeAd();

		}
	}

	private void startTimer() {
		// Ticks each second for AD_DURATION; integer division turns a tick at 5999 ms left into 5,
		// so the label counts down from 5 and is blanked at finish.
		countDownTimer = new CountDownTimer(AD_DURATION, 1000) {

			@Override
			public void onTick(long millisUntilFinished) {
				remainingTime = (int) (millisUntilFinished / 1000);
				adTimer.setText(remainingTime + "");
			}

			@Override
			public void onFinish() {
				remainingTime = 0;
				adTimer.setText("");
			}
		}.start();
	}

	private void setSound() {
		// Only a phone in normal ringer mode is silenced, so the system ringtone does not play
		// over the ad sound; vibrate and silent modes are left as they are.
		if (audioManager.getRingerMode() == AudioManager.RINGER_MODE_NORMAL) {
			volume = audioManager
					.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
			@SuppressWarnings("unused")
			int maxRingVolume = audioManager
					.getStreamMaxVolume(AudioManager.STREAM_RING);
			defaultRingerMode = audioManager.getRingerMode();
			audioManager.setRingerMode(AudioManager.RINGER_MODE_SILENT);
		}
	}

	/**
	 * Closing the overlay early with the close button leaves the phone silenced until this runs
	 * from onDestroy.
	 */
	private void resetSound() {

		if (audioManager != null) {
			if (defaultRingerMode == AudioManager.RINGER_MODE_NORMAL) {
				Log.e("call state", "defaultRingerMode1===" + defaultRingerMode);
				audioManager.setRingerMode(defaultRingerMode);
			}

		}
	}

	/**
	 * Releases the player and cancels the countdown; remainingTime keeps its last value, which
	 * updateCallDetails later reports.
	 */
	private void stopRingtone() {
		if (mediaPlayer != null) {
			if (mediaPlayer.isPlaying())
				mediaPlayer.stop();
			mediaPlayer.release();

		}
		mediaPlayer = null;
		if (countDownTimer != null) {
			countDownTimer.cancel();
			countDownTimer = null;
		}
	}

	public void playRingTone() {
		FileInputStream fis;
		File file = null;

		try {

			// check file existance
			file = new File(BaseActivity.SD_CARD_SOUND_FILE_PATH);
			Log.e("Download", "play sound");
			Log.i("Download", "exists - " + file.exists());

			// start playing
			Log.e("Download", BaseActivity.SD_CARD_SOUND_FILE_PATH);
			// A missing file makes this line throw FileNotFoundException, which marks the sound
			// incomplete and starts a new download from soundUrl; soundUrl is set only when a
			// response was parsed during this service's life, and a null URL makes the task do
			// nothing.
			fis = new FileInputStream(BaseActivity.SD_CARD_SOUND_FILE_PATH);
			mediaPlayer = new MediaPlayer();
			mediaPlayer.setDataSource(fis.getFD());
			fis.close();
			mediaPlayer.setVolume(volume, volume);
			mediaPlayer.prepare();
			mediaPlayer.setLooping(true);
			mediaPlayer
					.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {

						@Override
						public void onPrepared(MediaPlayer mp) {
							mp.start();
							Log.e("call state", "play sound start");
						}
					});
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (SecurityException e) {
			e.printStackTrace();
		} catch (IllegalStateException e) {
			e.printStackTrace();
		} catch (FileNotFoundException e) {
			j4uPreferencesInstance.putdata(
					"call_advertise_sound_downloaded", false);
			new DownloadFileFromURL(2, soundUrl);
		} catch (IOException e) {
			// Other I/O errors refetch the sound only when deleting the bad file succeeded.
			if (file.delete()) {
				j4uPreferencesInstance.putdata(
						"call_advertise_sound_downloaded",
						false);
				new DownloadFileFromURL(2, soundUrl);
			}
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Sends the call report only when a user id and a valid ad id exist, stopping call counting
	 * first so the reported seconds are final.
	 */
	private void updateCallDetails(String advertiseID) {

		Log.e("OverlayService- onDestroy = ID:", String.valueOf(mUserId));
		if (mUserId != null) {
			if (AppUtills.isValidString(advertiseID)) {
				if (callDurationTimer != null)
					callDurationTimer.cancel();

				// Evaluated left to right, so the subtraction happens before concatenation:
				// remainingTime 3 gives "2", and a finished countdown (0) gives "5".
				String Time = 5 - remainingTime + "";
				Log.e("OverlatService- onDestroy = Time", Time + "");
				Log.e("call state", "Time====" + Time);
				Log.e("call state", "callDuration====" + callDuration);

				Log.e("OverlatService- onDestroy = callDuration", callDuration
						+ "");
				// The ad id, user id, the value above, call seconds, city, state and country are
				// passed in that order with the NEXT_AD template; the type 3 task's reply goes
				// through parseAndStoreJsonResponce.
				String adDetailsUrl = StringUtils.getString(
						APIConstants.NEXT_AD,
						new String[] { advertiseID, mUserId, Time + "",
								callDuration + "", mCity, mState, mCountry });
				Log.e("OverlatService- onDestroy = URL", adDetailsUrl);
				Log.e("", "url====" + adDetailsUrl);
				new DownloadFileFromURL(3, adDetailsUrl);
			}
		}

	}

	@Override
	public void unbindService(ServiceConnection conn) {
		super.unbindService(conn);
		Log.e("call state", "unbindService");
	}

	/**
	 * The overlay and sound go first, then the ringer is restored, and call counting stops before
	 * callDuration is read for the report.
	 */
	@Override
	public void onDestroy() {
		callInProgress = false;
		Log.e("call state", "onDestroy");
		super.onDestroy();
		removeAd();
		resetSound();
		if (callDurationTimer != null)
			callDurationTimer.cancel();

		Log.e("call state", "onDestroy==advertiseID"
				+ (advertiseID != null ? advertiseID : false));
		// Without network, neither the details screen nor the report happens for the ad shown on
		// this call.
		if (AppUtills.isNetworkAvailable(getApplicationContext())
				&& advertiseID != null) {
			shareAd();
			updateCallDetails(advertiseID);
		}

		tmgr.listen(PhoneListener, PhoneStateListener.LISTEN_NONE);

	}

	public void parseAndStoreJsonResponce(JSONObject response) {
		try {
			if (response != null) {

				String status = response.getString("status");
				// Anything other than status success with an ads array leaves preferences and
				// files untouched; a missing status key throws and is caught below.
				if (status.equals("success")
						&& response.has("ads")) {

					JSONArray advertiseArray = response
							.getJSONArray("ads");

					if (advertiseArray.length() == 0) {
						Log.e("advertise ", "no  call advertise received "
								+ "");
						deleteTempFiles();
						hasAds = false;
					} else {
						Log.e("advertise ", "call advertise received " + "");
						hasAds = true;
						// Only the first ad is used. A missing key among these throws and aborts
						// before any preference is written, though hasAds, ImageUrl and soundUrl
						// may already be set.
						JSONObject advertise = advertiseArray
								.getJSONObject(0);
						String adId = advertise.getString("id");
						String thumbImageUrl = advertise
								.getString("thumbImage");
						ImageUrl = advertise
								.getString("image");
						soundUrl = advertise
								.getString("sound");

						String facebookUrl = advertise.getString("facebookPage");
						// Get twitter url
						String twitterUrl = advertise.getString("twitterPage");
						// Get website urls
						String websiteUrl = advertise.getString("website");
						/*check this ad is old ad or a new ad*/
						String oldAdId =
								j4uSharedPreferences.getString("call_advertise_id", "");
						Log.e("parseAndStoreJsonResponce", adId + "");
						Log.e("parseAndStoreJsonResponce", oldAdId + "");
						// For the same id as the cached ad, only files not flagged as downloaded
						// are refetched before returning; if both are flagged and oldAdvertisement
						// is still false, it falls through and refetches both.
						if (adId.equalsIgnoreCase(oldAdId)) {
							Log.e("parseAndStoreJsonResponce",
									"this is old ad");
							// Is this ad already exists with required files ?
							if (!j4uSharedPreferences
									.getBoolean(
											"call_advertise_image_downloaded",
											false)) {
								oldAdvertisement = true;
								adImageAsync = new DownloadFileFromURL(
										1, ImageUrl);
							}
							if (!j4uSharedPreferences
									.getBoolean(
											"call_advertise_sound_downloaded",
											false)) {
								oldAdvertisement = true;
								adSoundAsync = new DownloadFileFromURL(
										2, soundUrl);
							}
							if (oldAdvertisement)
								return;

						}

						// A new ad replaces the cache: old files go, its id and links are stored,
						// both flags are cleared and both downloads start, so the ringing check
						// passes only once both files exist again.
						deleteTempFiles();

						j4uPreferencesInstance.putdata(
								"call_advertise_id", adId);
						Log.e("parseAndStoreJsonResponce", "-----" + adId
								+ "");

						j4uPreferencesInstance
								.putdata(
										"call_advertise_thumbUrl",
										thumbImageUrl);
						j4uPreferencesInstance.putdata(
								"call_advertise_imageUrl",
								ImageUrl);
						j4uPreferencesInstance.putdata(
								"call_advertise_soundUrl",
								soundUrl);
						j4uPreferencesInstance.putdata(
								"call_advertise_facebookUrl",
								facebookUrl);
						j4uPreferencesInstance.putdata(
								"call_advertise_twitterUrl",
								twitterUrl);
						j4uPreferencesInstance.putdata(
								"call_advertise_websiteUrl",
								websiteUrl);

						j4uPreferencesInstance
								.putdata(
										"call_advertise_image_downloaded",
										false);
						j4uPreferencesInstance
								.putdata(
										"call_advertise_sound_downloaded",
										false);
						new DownloadFileFromURL(1,
								ImageUrl);

						new DownloadFileFromURL(2,
								soundUrl);
						oldAdvertisement = false;

					}
				}

			}
		} catch (JSONException e) {
			e.printStackTrace();
		}

	}

	/**
	 * Reads the whole stream in 1024-char chunks until read returns -1; an empty body gives an
	 * empty string, for which the JSONObject constructor throws.
	 */
	public JSONObject getResponceJsonObject(InputStream inputStream)
			throws IOException, JSONException {
		InputStreamReader is = new InputStreamReader(inputStream);
		char[] buffer = new char[1024];
		StringBuffer sb = new StringBuffer();

		int numCharsRead;
		while ((numCharsRead = is.read(buffer)) > 0) {
			sb.append(buffer, 0, numCharsRead);
		}

		return new JSONObject(sb.toString());

	}

	/**
	 * The stored id is written as null before the files go; each downloaded flag is cleared only
	 * when its file was actually deleted.
	 */
	private void deleteTempFiles() {
		j4uPreferencesInstance.putdata(
				"call_advertise_id", null);
		Log.e("parseAndStoreJsonResponce", "delete temp files");
		if (new File(BaseActivity.SD_CARD_IMAGE_FILE_PATH).delete())
			j4uPreferencesInstance.putdata(
					"call_advertise_image_downloaded", false);
		if (new File(BaseActivity.SD_CARD_SOUND_FILE_PATH).delete())
			j4uPreferencesInstance.putdata(
					"call_advertise_sound_downloaded", false);
	}

	/**
	 * Runs on a download task's worker thread and replaces the file at filePath with the stream's
	 * bytes, deleting any old file first.
	 */
	public void downloadFile(String filePath, InputStream inputStream) {
		Log.e("downloading file ", filePath);
		File file = null;
		OutputStream output = null;
		try {
			file = new File(filePath);
			if (file.exists())
				file.delete();
			file.createNewFile();
			output = new FileOutputStream(filePath);

			byte data[] = new byte[1024];
			int count;
			while ((count = inputStream.read(data)) != -1)
				output.write(data, 0, count);
			output.flush();
			output.close();
			inputStream.close();
		} catch (Exception e) {
			try {
				if (output != null)
					output.close();
				inputStream.close();
			} catch (IOException closeError) {
			}
			file.delete();
			Log.e("file download", "failed");
			e.printStackTrace();
		} finally {
			Log.e("downloading file ", "file downloaded");
			// Runs on success and failure alike; a flag becomes true only if its file exists here.
			// A copy that fails midway deletes the partial file in the catch, so the flag is not
			// set.
			if (filePath.equalsIgnoreCase(BaseActivity.SD_CARD_IMAGE_FILE_PATH)
					&& file.exists())
				j4uPreferencesInstance
						.putdata(
								"call_advertise_image_downloaded",
								true);
			if (filePath.equalsIgnoreCase(BaseActivity.SD_CARD_SOUND_FILE_PATH)
					&& file.exists()) {
				j4uPreferencesInstance
						.putdata(
								"call_advertise_sound_downloaded",
								true);
			}
		}

	}

	/**
	 * Type codes: 0 asks for an ad, 1 fetches the image file, 2 the sound file, 3 sends the call
	 * report; 0 and 3 hand their JSON reply to the main thread in onPostExecute.
	 */
	class DownloadFileFromURL extends AsyncTask<String, String, String> {
		private String requestUrl;
		// Each request keeps its own answer, so a failed or parallel one parses no other's.
		private JSONObject response;

		private int type;

		@SuppressLint("NewApi")
		public DownloadFileFromURL(int type, String requestUrl) {
			this.type = type;
			this.requestUrl = requestUrl;
			// The task starts in its constructor, so creating one is enough; from Honeycomb on,
			// the thread pool lets image, sound and request tasks run in parallel rather than one
			// after another.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
				executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
			else
				execute();

		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected String doInBackground(String... f_url) {
			try {
				Log.e("doInBackground", requestUrl == null ? "null"
						: requestUrl);
				// A null URL skips the request and leaves response null.
				if (requestUrl != null) {
					URL url = new URL(requestUrl);
					URLConnection conection = url.openConnection();
					conection.connect();
					InputStream input = conection.getInputStream();
					switch (type) {
					case 1:
						downloadFile(BaseActivity.SD_CARD_IMAGE_FILE_PATH, input);
						break;
					case 2:
						downloadFile(BaseActivity.SD_CARD_SOUND_FILE_PATH, input);
						break;
					case 0:
						response = getResponceJsonObject(input);
						Log.e("doInBackground===response=case0=",
								response == null ? "null" : "" + response
										+ "");
						break;
					case 3:
						response = getResponceJsonObject(input);
						Log.e("doInBackground===response=case3=",
								response == null ? "null" : "" + response
										+ "");
						break;

					default:
						break;
					}

				}

			} catch (Exception e) {
				e.printStackTrace();
			}
			return null;
		}

		@Override
		protected void onPostExecute(String file_url) {

			// Types 1 and 2 need nothing here, because downloadFile already set their flags.
			switch (type) {
			case 1:
				break;
			case 2:
				break;
			case 0:
			case 3:
				Log.e("type", "type=====" + type + "=====" + response + "");
				parseAndStoreJsonResponce(response);
				break;

			default:
				break;
			}
		}

	}

	/**
	 * Starts AdvertisementDetails as a new task from the service with every cached detail read
	 * from preferences; absent keys arrive as empty strings.
	 */
	private void shareAd() {
		Log.e("Download", "shareAd Called");
		Log.e("Download",
				"shareAd ID:"
						+ j4uSharedPreferences.getString(
								"call_advertise_id", ""));
		Intent intent = new Intent(getApplicationContext(),
				AdvertisementDetails.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
				| Intent.FLAG_ACTIVITY_SINGLE_TOP);
		intent.putExtra(
				"adsId",
				j4uSharedPreferences.getString(
						"call_advertise_id", ""));
		intent.putExtra(
				"adsImageUrl",
				j4uSharedPreferences.getString(
						"call_advertise_imageUrl", ""));
		intent.putExtra(
				"adsSoundUrl",
				j4uSharedPreferences.getString(
						"call_advertise_soundUrl", ""));
		intent.putExtra(
				"adsThumbImageUrl",
				j4uSharedPreferences.getString(
						"call_advertise_thumbUrl", ""));
		intent.putExtra(
				"ads_facebook_link",
				j4uSharedPreferences.getString(
						"call_advertise_facebookUrl", ""));
		intent.putExtra(
				"ads_twitter_link",
				j4uSharedPreferences.getString(
						"call_advertise_twitterUrl", ""));
		intent.putExtra(
				"ads_website",
				j4uSharedPreferences.getString(
						"call_advertise_websiteUrl", ""));
		startActivity(intent);

	}

	/**
	 * The timer is never set back to null, so only the first off-hook event counts. Its first tick
	 * fires at once: a 3.5-second call ticks at 0, 1, 2 and 3 seconds and ends at 4.
	 */
	public void startCallDurtionTimer() {
		if (callDurationTimer == null) {
			removeAd();
			callDuration = 0;
			callDurationTimer = new Timer();
			callDurationTimer.scheduleAtFixedRate(new TimerTask() {

				@Override
				public void run() {
					callDuration++;

				}
			}, 0, 1000);
		}
	}

	@Override
	public void onMove(float distanceX, float distanceY) {
	}

	private class MyPhoneStateListener extends PhoneStateListener {

		@Override
		public void onCallStateChanged(int state, String incomingNumber) {
			super.onCallStateChanged(state, incomingNumber);
			switch (state) {
			case TelephonyManager.CALL_STATE_RINGING:
				Log.i("phone state", state + "====" + incomingNumber);

				Log.e("Download", "CALL_STATE_RINGING");
				Log.e("call state", "ringing");
				// Ringing is acted on only with network up and no earlier ring handled in this
				// service's life.
				if (AppUtills.isNetworkAvailable(getApplicationContext())
						&& !callInProgress) {
					callInProgress = true;
					advertiseID = j4uSharedPreferences
							.getString("call_advertise_id", null);
					Log.e("Downloads", "network available");
					Log.e("Downloads", "advertiseID==" + advertiseID);

					// Only the id and file existence are checked here; setOverlayImage still
					// checks the image flag.
					if (advertiseID != null
							&& (new File(BaseActivity.SD_CARD_IMAGE_FILE_PATH).exists() && new File(
									BaseActivity.SD_CARD_SOUND_FILE_PATH).exists())) {
						Log.e("Downloads", "FILE existed");
						Log.e("Downloads", "advertiseID==="
								+ (advertiseID != null ? advertiseID : false));
						// setOverlayWindow comes first because it creates the views and
						// audioManager the following calls use, and setSound precedes playRingTone
						// so volume is set first.
						setOverlayWindow();
						setSound();
						setOverlayImage();
						playRingTone();
						startTimer();
						user.setText(getContactNameFromNumber(incomingNumber)
								+ "\n" + incomingNumber);
					} else {
						Log.e("Downloads", "request call Ad");

						// With no ready ad, only a request is made; its reply caches files for a
						// later call, and nothing is shown on this one.
						String adDetailsUrl = StringUtils.getString(
								APIConstants.CALL_AD,
								new String[] { mUserId, mCity, mState, mCountry });
						adDetailsAsync = new DownloadFileFromURL(
								0, adDetailsUrl);
					}
				}

				break;
			case TelephonyManager.CALL_STATE_OFFHOOK:
				Log.e("call state", "offHook");

				Log.e("Download", "CALL_STATE_OFFHOOK");
				// Answering removes the overlay and starts the call-seconds count used in the
				// report.
				startCallDurtionTimer();
				Log.e("call state", "mBoundService");
				break;
			case TelephonyManager.CALL_STATE_IDLE:
				Log.e("call state", "idle");

				Log.e("Download", "CALL_STATE_IDLE");

				// Ends the service once no client is bound, which runs onDestroy to clean up and
				// report.
				stopSelf();

				break;
			default:
				break;
			}
		}
	}

	/**
	 * ACTION_DOWN records window and finger positions, each MOVE sets the window to its start plus
	 * the finger's travel, and UP saves the position. Example: x 100, touch at raw x 300 moved to
	 * 340 gives x 140.
	 */
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		boolean handled = true;
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			initialX = mWindowLayoutparams.x;
			initialY = mWindowLayoutparams.y;
			initialTouchX = event.getRawX();
			initialTouchY = event.getRawY();
			break;
		case MotionEvent.ACTION_UP:

			Just4uSharedPreferences.getInstance(getApplicationContext())
					.putdata("overlay_x_position", mWindowLayoutparams.x);
			Just4uSharedPreferences.getInstance(getApplicationContext())
					.putdata("overlay_y_position", mWindowLayoutparams.y);
			break;
		case MotionEvent.ACTION_MOVE:
			mWindowLayoutparams.x = initialX
					+ ((int) (event.getRawX() - initialTouchX));
			mWindowLayoutparams.y = initialY
					+ ((int) (event.getRawY() - initialTouchY));
			if (mWindowManager != null) {
				try {
					// Errors here, such as after the overlay was removed and mView cleared, are
					// only logged.
					mWindowManager.updateViewLayout(mView, mWindowLayoutparams);
				} catch (NullPointerException e) {
					e.printStackTrace();
				} catch (Exception e) {
					e.printStackTrace();
				}

			}
			break;
		default:
			handled = false;
			break;
		}
		return handled;
	}

	@Override
	public void onClick(View v) {
		// Closing removes only the overlay and sound; the ringer stays silenced until onDestroy.
		switch (v.getId()) {
		case R.id.close_ad:
			removeAd();
			break;
		case R.id.answer_btn:
			answerPhoneHeadsethook(getApplicationContext());
			break;

		default:
			break;
		}

	}

	/**
	 * Imitates a headset button press: the down and then the up key event are sent as ordered
	 * broadcasts limited to receivers holding CALL_PRIVILEGED; failures are only logged.
	 */
	private void answerPhoneHeadsethook(Context context) {
		try {
			Intent buttonDown = new Intent(Intent.ACTION_MEDIA_BUTTON);
			buttonDown.putExtra(Intent.EXTRA_KEY_EVENT, new KeyEvent(
					KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_HEADSETHOOK));
			context.sendOrderedBroadcast(buttonDown,
					"android.permission.CALL_PRIVILEGED");

			Intent buttonUp = new Intent(Intent.ACTION_MEDIA_BUTTON);
			buttonUp.putExtra(
					Intent.EXTRA_KEY_EVENT,
					new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_HEADSETHOOK));
			context.sendOrderedBroadcast(buttonUp,
					"android.permission.CALL_PRIVILEGED");
		} catch (Exception e) {
			e.printStackTrace();
			Log.e("call ", "answer failed");
		}
	}

	/**
	 * Reaches the hidden getITelephony method of TelephonyManager by reflection and calls endCall
	 * on the result; any failure is logged and the call goes on.
	 */
	public void disconnectPhoneItelephony(Context context) {
		Log.e("", "Now disconnecting using ITelephony....");
		TelephonyManager telephonyManager = (TelephonyManager) context
				.getSystemService(Context.TELEPHONY_SERVICE);

		Class<?> c;
		try {

			Log.e("", "Get getTeleService...");
			c = Class.forName(telephonyManager.getClass().getName());
			Method m = c.getDeclaredMethod("getITelephony");
			m.setAccessible(true);
			ITelephony telephonyService = (ITelephony) m
					.invoke(telephonyManager); // Get the internal
												// ITelephony object
			Log.e("", "Disconnecting Call now...");

			Log.e("", "Call disconnected...");
			telephonyService.endCall();
		} catch (Exception e) {
			e.printStackTrace();
			Log.e("",
					"FATAL ERROR: could not connect to telephony subsystem");
			Log.e("", "Exception object: " + e);
		}
	}

	/**
	 * Returns the first contact name matching the number, or the unknown string when nothing
	 * matches or the query fails, such as with a null cursor.
	 */
	private String getContactNameFromNumber(String contactNumber) {
		String name = getString(R.string.unknown);
		try {

			// define the columns I want the query to return
			String[] projection = new String[] {
					ContactsContract.PhoneLookup.DISPLAY_NAME };

			// encode the phone number and build the filter URI
			Uri contactUri = Uri.withAppendedPath(
					ContactsContract.PhoneLookup.CONTENT_FILTER_URI,
					Uri.encode(contactNumber));

			// query time
			Cursor cursor = getApplicationContext().getContentResolver().query(
					contactUri, projection, null, null, null);

			if (cursor.moveToFirst()) {
				name = cursor
						.getString(cursor
								.getColumnIndex(ContactsContract.Data.DISPLAY_NAME));
			}
			cursor.close();
		} catch (Exception ex) {
			return name;
		}
		return name;
	}

	/**
	 * Empty overlay-listener callback; nothing here reacts to it.
	 */
	@Override
	public void onClick() {
	}

}
