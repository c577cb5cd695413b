/*
 * Shows one advertisement's full image with looping sound and lets the user share it to Facebook,
 * Twitter or Flickr, once per network. The ad arrives as intent extras. Its image and sound are
 * cached under SD_CARD_TEMP_FILE_PATH as adId_filename, and AdsResourceDownloadAsync fetches any
 * missing file. Its callbacks reveal the picture, share button and play button only after both
 * files are present. A share click first asks the server whether this device already shared the ad
 * on that network; the reply either disables that button or goes through the network's login to
 * the post, which is then reported with updateShareAd. Whether that report succeeds decides the
 * result code handed back to the ad list.
 */
package com.daltero.j4u;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaPlayer;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.daltero.j4u.api.APIRequests;
import com.daltero.j4u.api.ApiJsonParseKeys;
import com.daltero.j4u.api.IsSharedObject;
import com.daltero.j4u.api.ResponceObject;
import com.daltero.j4u.api.SingleAdvertisement;
import com.daltero.j4u.utils.AppUtills;
import com.daltero.j4u.utils.Just4uSharedPreferences;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

public class AdvertisementDetails extends BaseActivity implements IntentConstants,View.OnClickListener,APIRequests.ApiListener, FlickrListener,FacebookListener,TwitterListener {
	
	
	private ImageView back_button,addImage,facebookShare,twitterShare,flickerShare,play_pause;
	/**
	 * postSuccess turns true only when the server accepts a share report, and backToAdsList reads
	 * it; the two download flags hold back the ad until both files exist.
	 */
	private boolean postSuccess=false,imageDownloaded=false,soundDownloaded=false;
	private RelativeLayout shareView;
	private Button share;
	private SingleAdvertisement advertisement;
	private String imageUrl=null;
	private String thumbImageUrl=null,facebookLink,twitterLink,flickerLink, website;
	private String description, adId,imagePath,soundUrl,soundPath;
	private AdsResourceDownloadAsync imageDownloadAsync,soundDownloadAsync;
	private MediaPlayer mediaPlayer;
	/**
	 * stopState is set in onPause and onStop and read by the prepared listener in playAudio;
	 * activityDestroyed makes late download callbacks do nothing.
	 */
	private boolean isFacebookShared,isTwitterShared,isFlickerShared,stopState=false,activityDestroyed=false;
	/**
	 * Caps sound re-downloads after playback cannot read the file; nothing shown resets it, so the
	 * cap covers the whole activity life.
	 */
	private int failedCounter=0;
	private AdvertiseDetailsWifiBroadCostReceiver advertiseDetailsWifiBroadCostReceiver;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.add_details);
		advertiseDetailsWifiBroadCostReceiver = new AdvertiseDetailsWifiBroadCostReceiver();
		// Any broadcast with the plain action "WIFI" reloads the ad through
		// AdvertiseDetailsWifiBroadCostReceiver, so files that could not be fetched earlier are
		// tried again.
		registerReceiver(advertiseDetailsWifiBroadCostReceiver, new IntentFilter("WIFI"));
		
		initViews();
		
		initListeners();
		facebookListener=this;
		// Runs after initViews and initListeners because getSelectedImage writes into the views
		// they set up.
		setData(getIntent());
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Clears the previous ad's picture, sound, download flags and disabled share buttons
		// before loading the new intent, so the old ad's state does not carry over.
		addImage.setImageBitmap(null);
		if(mediaPlayer!=null){
			mediaPlayer.stop();
			mediaPlayer.release();
			mediaPlayer=null;
		}
		soundDownloaded=false;
		imageDownloaded=false;
		facebookShare.setEnabled(true);
		twitterShare.setEnabled(true);
		flickerShare.setEnabled(true);
		setData(intent);
	}
	private void initListeners() {
		share.setOnClickListener(this);
		back_button.setOnClickListener(this);
		facebookShare.setOnClickListener(this);
		twitterShare.setOnClickListener(this);
		flickerShare.setOnClickListener(this);
		shareView.setOnClickListener(this);
		play_pause.setOnClickListener(this);
		
	}

	private void initViews() {
		shareView=(RelativeLayout) findViewById(R.id.share_layout);
		share =(Button) findViewById(R.id.share);
		back_button =(ImageView) findViewById(R.id.back_btn);
		addImage=(ImageView) findViewById(R.id.full_image);
		progressBar=(ProgressBar) findViewById(R.id.progress_bar);
		facebookShare=(ImageView) findViewById(R.id.facebook_share);
		twitterShare=(ImageView) findViewById(R.id.twitter_share);
		flickerShare=(ImageView) findViewById(R.id.flicker_share);
		play_pause=(ImageView) findViewById(R.id.play);
		play_pause.setSelected(false);
		// Share stays hidden until both the image and the sound are ready.
		share.setVisibility(View.GONE);
		
	}

	/*
	 * To get the image, bitmap and set the image to the view
	 */
	
	@SuppressLint("NewApi")
	private void getSelectedImage(Intent intent) {
		// Expects the intent to carry extras; a missing key reads as a null string or as false.
		Bundle b=intent.getExtras();
		adId=b.getString("adsId");
		imageUrl=b.getString("adsImageUrl");
		soundUrl=b.getString("adsSoundUrl");
		thumbImageUrl=b.getString("adsThumbImageUrl");
		description=b.getString("desc");
		facebookLink=b.getString("ads_facebook_link");
		twitterLink=b.getString("ads_twitter_link");
		flickerLink=b.getString("ads_flicker_link");
		website=b.getString("ads_website");
		isFacebookShared=b.getBoolean("ads_facebook_shared");
		isTwitterShared=b.getBoolean("ads_twitter_shared");
		isFlickerShared=b.getBoolean("ads_flicker_shared");
		setShareButtonsState();
		// For example, if getFileNameFromUrl yields pic.jpg and adId is 7, the path is
		// SD_CARD_TEMP_FILE_PATH followed by 7_pic.jpg, so each ad keeps its own cache files.
		imagePath=SD_CARD_TEMP_FILE_PATH+adId+"_"+getFileNameFromUrl(imageUrl);
		// Decoding also tests that the cached file is a readable image; a partial or broken file
		// decodes to null and is downloaded again over the same path.
		Bitmap bitmap =BitmapFactory.decodeFile(imagePath);
		File image =new File(imagePath);
		// A file already cached when the screen opens counts as downloaded.
		imageDownloaded=image.exists()&&bitmap!=null;
		if(!image.exists()||bitmap==null){
			imageDownloadAsync=new AdsResourceDownloadAsync(adId,imageUrl,imagePath,downloadedAdListener,true);
			Log.v("Download image file  ",thumbImageUrl+"\n"+imageUrl+"\n"+description);
			if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB) {
				// executeOnExecutor lets the image and sound downloads run side by side; plain
				// execute on those versions runs tasks one after another.
				imageDownloadAsync.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
			} else {
				imageDownloadAsync.execute();
			}
		}
		
		//start download audio file
		soundPath=SD_CARD_TEMP_FILE_PATH+adId+"_"+getFileNameFromUrl(soundUrl);
		File sound =new File(soundPath);
		// The sound counts as cached by existence alone, without any check of its content;
		// playAudio's IOException branch covers a file that cannot be read.
		soundDownloaded=sound.exists();
		if(!(sound.exists())){
			soundDownloadAsync=new AdsResourceDownloadAsync(adId,soundUrl,soundPath,downloadedAdListener,true);
			Log.v("Download image file  ","\n"+soundUrl+"\n"+description);
			if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB) {
				soundDownloadAsync.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
			} else {
				soundDownloadAsync.execute();
			}
		}
		
		// The ad, share button and play button appear at once when both files are already cached;
		// otherwise onDownloadEnd shows them once the missing ones finish.
		if(imageDownloaded && soundDownloaded){
			addImage.setImageBitmap(bitmap);
			Log.e("addImage___addImage", "Image\t"+imagePath);
			share.setVisibility(View.VISIBLE);
			play_pause.setVisibility(View.VISIBLE);
		}
		// Rebuilt on every load; isSharable, shareAdvertise and the share helpers all read this
		// object.
		advertisement =new SingleAdvertisement();
		advertisement.setImageUrl(imageUrl);
		advertisement.setId(adId);
		advertisement.setThumbImageUrl(thumbImageUrl);
		advertisement.setSoundUrl(soundUrl);
		advertisement.setDescription(description);
		advertisement.setFacebookLink(facebookLink);
		advertisement.setTwitterLink(twitterLink);
		advertisement.setFlickerLink(flickerLink);
		advertisement.setWebSite(website);
		
		advertisement.setFacebookShare(isFacebookShared);
		advertisement.setTwitterShare(isTwitterShared);
		advertisement.setFlickerShare(isFlickerShared);
	}
	
	/**
	 * Only ever disables; onNewIntent re-enables all three buttons before a new ad is loaded.
	 */
	private void setShareButtonsState(){
		if (isFacebookShared) {
			facebookShare.setEnabled(false);
		}
		if (isTwitterShared) {
			twitterShare.setEnabled(false);
		}
		if (isFlickerShared) {
			flickerShare.setEnabled(false);
		}
	}
	DownloadedAdListener downloadedAdListener=new DownloadedAdListener() {
		
		@Override
		public void onDownloadStart() {
			
			
		}
		
		@Override
		public void onDownloadError(String downloadPath) {
			// Removing the partial file keeps the next load from treating it as cached.
			new File(downloadPath).delete();
		}
		
		@Override
		public void onDownloadEnd(boolean result,String path) {
			// Downloads can finish after the activity is gone, and this guard ignores them then.
			if(addImage!=null&&!activityDestroyed){
			Log.i("------------------", "result  = " + result);
			if(!result){
				
				// The finished path is compared with both cache paths to tell which resource it
				// was.
				if(path.equalsIgnoreCase(imagePath)){
					showToast(getString(R.string.unable_to_load_image));
				}
				if(path.equalsIgnoreCase(soundPath)){
					showToast(getString(R.string.unable_to_load_sound));
				}
			}
			else{
				if(path.equalsIgnoreCase(imagePath)){
					imageDownloaded=true;
				}
				if(path.equalsIgnoreCase(soundPath)){
					soundDownloaded=true;
				}
				// show the ad only once both image and sound are available
				if(imageDownloaded&&soundDownloaded){
					addImage.setImageBitmap(BitmapFactory.decodeFile(imagePath));
					share.setVisibility(View.VISIBLE);
					play_pause.setVisibility(View.VISIBLE);
				}
			}
			}
		}
		
		@Override
		public void onDownloadCancel(String downloadPath) {
			deleteFile(downloadPath);
			// Leaves the screen first; if the share panel is open, onBackPressed only closes it.
			// Then both download tasks' connections are closed and their dialogs dismissed.
			onBackPressed();
			// Each task exists only when its file was missing at load time, hence the null checks.
			if(imageDownloadAsync!=null)
			{
			if(imageDownloadAsync.httpURLConnection!=null){
			imageDownloadAsync.httpURLConnection.disconnect();
			if(imageDownloadAsync.progressDialog.isShowing()){
				imageDownloadAsync.progressDialog.dismiss();
			}
			}
			}
			if(soundDownloadAsync!=null)
			{
			if(soundDownloadAsync.httpURLConnection!=null){
			soundDownloadAsync.httpURLConnection.disconnect();
			if(soundDownloadAsync.progressDialog.isShowing()){
				soundDownloadAsync.progressDialog.dismiss();
			}
			}
			}
		}
	};
	
	
	
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back_btn:
			backToAdsList();
			break;
		case R.id.play:
			// The first press builds the player through playAudio; later presses toggle it, and
			// the selected state mirrors whether it plays.
			if (mediaPlayer != null) {
				if (mediaPlayer.isPlaying()) {
					mediaPlayer.pause(); play_pause.setSelected(false);
				} else {
					mediaPlayer.start(); play_pause.setSelected(true);
				}
			}else{
				playAudio(soundPath);
			}
			break;
		case R.id.share:
			// Uses the same show/hide styling as onBackPressed so both ways of closing the panel
			// look alike.
			if(shareView.getVisibility()==View.VISIBLE){
				shareView.setVisibility(View.GONE);
				share.setText(getString(R.string.share));
				share.setBackgroundColor(getResources().getColor(R.color.transparent_dark_blue));
				share.setTextColor(getResources().getColor(android.R.color.white));
			}else{
				shareView.setVisibility(View.VISIBLE);
				share.setText(getString(R.string.cancel));
				share.setBackgroundResource(R.drawable.cancel_and_share_btn);
				share.setTextColor(getResources().getColor(R.color.sky_blue));
			}
			break;
			
		case R.id.facebook_share:
			// shareType (0 Facebook, 1 Twitter, 2 Flickr) must be set before isSharable, because
			// the server reply (IS_SHARED_KEY) and the later login callbacks read it to pick the
			// network. performClick toggles the share panel.
			shareType=0;
			share.performClick();
			isSharable();
			break;
		case R.id.twitter_share:
			shareType=1;
			share.performClick();
			isSharable();
			break;
			
		case R.id.flicker_share:
			shareType=2;
			
			share.performClick();
			isSharable();
			break;
		
		default:
			break;
		}
	}
	
	protected void isSharable() {
		Just4uSharedPreferences prefs = Just4uSharedPreferences.getInstance(getApplicationContext());
		// guid is null if no registration id was ever stored and is sent as it is.
		String guid = prefs.getpreferences().getString("registrationId", null);
		String adsId = advertisement.getId();
		// The reply comes back to onDataReceived under IS_SHARED_KEY.
		new APIRequests(this, this).isShared(adsId,guid,shareType+"");
	}
	
	void setData(Intent intent){
		
		// Without a network only a toast appears, and the fields keep whatever the last load gave
		// them.
		if (AppUtills.isNetworkAvailable(getApplicationContext())) {
			getSelectedImage(intent);
		}else{
			showToast(getString(R.string.notify_enable_network));
		}
	}
	
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Set before the cleanup below so that download callbacks arriving later are ignored.
		activityDestroyed=true;
		// Pairs with the registration in onCreate.
		unregisterReceiver(advertiseDetailsWifiBroadCostReceiver);
		try{
			if(mediaPlayer != null){
				if(mediaPlayer.isPlaying()){
					mediaPlayer.stop();
					mediaPlayer.reset();
				}
				mediaPlayer.release();
			}
		}catch(Exception e){
			e.printStackTrace();
		}
		
	}

	@Override
	protected void onStart() {
		super.onStart();
		Log.i("media player", "onstart");
		
	}
	
	@Override
	protected void onStop() {
		super.onStop();
		Log.i("media player", "onStop");
		// Marks the screen as hidden so the prepared listener does not start sound.
		stopState=true;
		
		if (mediaPlayer != null) {
			if(mediaPlayer.isPlaying()){
				// Clearing the selection here means onResume after a full stop leaves the sound
				// paused. After only onPause the selection stays true, so onResume starts it
				// again.
				mediaPlayer.pause(); play_pause.setSelected(false);
			}
		}
		
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		Log.i("media player", "onpause");
		stopState=true;
		if (mediaPlayer != null) {
			if(mediaPlayer.isPlaying()){
				mediaPlayer.pause();
			}
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		Log.i("media player", "onresume");
		
		if (mediaPlayer != null) {
			// Restarts only sound the user had playing before the pause.
			if(!mediaPlayer.isPlaying()&& play_pause.isSelected()){
				mediaPlayer.start(); play_pause.setSelected(true);
			}
		}
		
	}
	
	@Override
	public void onBackPressed() {
		// Back first closes an open share panel; only a second press leaves the screen.
		if(shareView.getVisibility()==View.VISIBLE){
			shareView.setVisibility(View.GONE);
			share.setText(getString(R.string.share));
			share.setBackgroundColor(getResources().getColor(R.color.transparent_dark_blue));
			share.setTextColor(getResources().getColor(android.R.color.white));
		}else{
		backToAdsList();
		}
	}

	private void backToAdsList(){
		Intent returnIntent = new Intent();
		// The extra is always 202; only the result code tells the list whether a share was posted
		// (postSuccess, set by UPDATE_SHARE_AD_KEY).
		returnIntent.putExtra("result", 202);
		// RESULT_OK tells the list that a share report succeeded.
		if(postSuccess){
			setResult(RESULT_OK, returnIntent);
		}else{
			setResult(RESULT_CANCELED, returnIntent);
		}
		// Passing 0, 0 turns off the closing animation.
		overridePendingTransition(0, 0);
		finish();
	}

	@Override
	public String onPostSuccessfull(String postId) {
		twitterShare.setEnabled(false);
		APIRequests apiRequests =new APIRequests(this,this);
		Just4uSharedPreferences prefs = Just4uSharedPreferences.getInstance(getApplicationContext());
		String guid = prefs.getpreferences().getString("registrationId", null);
		apiRequests.updateShareAd(sharead.getId(), guid, "1", postId);
		return super.onPostSuccessfull(postId);
	}
	
	@Override
	protected void onSharingSuccessfull(String type,String postID,String adId) {
		// The type strings follow the shareType codes, and each disables only its own button.
		if(type.equalsIgnoreCase("0")){
			facebookShare.setEnabled(false);
		
		}if(type.equalsIgnoreCase("2")){
			flickerShare.setEnabled(false);
		
		}if (type.equalsIgnoreCase("1")) {
			twitterShare.setEnabled(false);
		}
		APIRequests apiRequests = new APIRequests(this, this);
		Just4uSharedPreferences prefs = Just4uSharedPreferences
				.getInstance(getApplicationContext());
		String guid = prefs.getpreferences().getString(
				"registrationId", null);
		// The server's answer arrives in onDataReceived under UPDATE_SHARE_AD_KEY.
		apiRequests.updateShareAd(adId, guid,type,
				postID);
		super.onSharingSuccessfull(type, postID, adId);
	}
	
	@Override
	public void onDataReceived(int statusCode,int requestCode, Object data) {
		switch (requestCode) {
		case ApiJsonParseKeys.UPDATE_SHARE_AD_KEY:
			// Only 200 and 404 are acted on; any other status passes silently.
			if(statusCode==200){
				ResponceObject response=(ResponceObject)data;
				if(response.getStatus().equalsIgnoreCase("success")){
					postSuccess=true;
					// Flags the ad list to reload when the user returns.
					setlistRefreshable(true);
				}
				else{
					showToast(response.getErrors());
				}
				
			}
			else if(statusCode==404){
				showToast(getString(R.string.toast_unexpected_server_responce));
			}
			break;
		case ApiJsonParseKeys.IS_SHARED_KEY:
			if(statusCode==200) {
				IsSharedObject response=(IsSharedObject)data;
				if(response.getStatus().equalsIgnoreCase("success")){
					boolean isshared=response.isShared();
					// An earlier share disables that network's button; otherwise the flow goes on
					// to login and posting.
					if(isshared){
						String mediatype=null;
						switch (shareType) {
						case 0:
							mediatype=getString(R.string.facebook);
							isFacebookShared=isshared;
							break;
						case 1:
							mediatype=getString(R.string.twitter);
							isTwitterShared=isshared;
							break;
						case 2:
							mediatype=getString(R.string.flickr);
							isFlickerShared=isshared;
							break;
						default:
							break;
						}
						// If shareType held none of 0, 1 or 2, mediatype stays null and the toast
						// ends with "null".
						showToast(getString(R.string.error_already_shared)+mediatype);
						setShareButtonsState();
					}else{
						checkLoginStatus();
					}
					
				}
				
			}
			else if(statusCode==404){
				showToast(getString(R.string.toast_unexpected_server_responce));
			}
			
			break;
			

		default:
			break;
		}
		
	}
	
	/**
	 * Called only once a login callback reports success, and posts the cached image at imagePath.
	 */
	private void shareAdvertise(){
		switch (shareType) {
		case 0:
			SharePhoto(advertisement,imagePath);
			break;
		case 1:
			shareTwitter(advertisement,imagePath);
			
			break;
			
		case 2:
			flickerShare(advertisement, imagePath);
			
			break;
		
		
		default:
			break;
		}
	}

	private void checkLoginStatus(){
		switch (shareType) {
		case 0:
			checkFacebookLogin(this);
			break;
		case 1:
			checkTwitterLogin(this);
			
			break;
			
		case 2:
			// Flickr goes straight to the share here without a separate login check.
			flickerShare(advertisement, imagePath);
			
			break;
		
		
		default:
			break;
		}
	}
	
	/**
	 * Plays the cached file through its file descriptor. prepare() runs synchronously, and the
	 * track loops until paused or released.
	 */
	private void playAudio(String path)  {
		 FileInputStream fis =null;
		try {
			// With a null path, or with a player that already exists, nothing happens.
			if(path!=null){
			if (mediaPlayer == null) {
				mediaPlayer = new MediaPlayer();
				fis =new FileInputStream(path);
			
				
					mediaPlayer.setDataSource(fis.getFD());
				
				
					mediaPlayer.prepare();
				
				
				mediaPlayer.setLooping(true);
				mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
					@Override
					public void onPrepared(MediaPlayer mp) {
						if(!stopState){
							mp.start(); play_pause.setSelected(true);
						}
					}
				});
			}
		}
		} catch (IllegalStateException e){
			e.printStackTrace();
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (SecurityException e) {
			e.printStackTrace();
		} catch (IOException e) {
			// the sound file may be missing or broken, so fetch it again a limited number of times
			if(failedCounter<2){
				failedCounter++;
			downloadFullAdSound();
			}
			e.printStackTrace();
		} finally{
			try {
				// The stream is closed on every path, including failures.
				if(fis!=null)fis.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}
	
	
	/**
	 * Twitter login handler
	 */
	@Override
	public void onTwitterLogin(boolean status) {
		// A failed login does nothing; the user must press the share button again.
		if (status) {
			shareAdvertise();
		}
	}
	
	/**
	 * Facebook login handler
	 */
	@Override
	public void onFacebookLogin(boolean status) {
		if (status) {
			shareAdvertise();
		}
		
	}
	
	@Override
	public void onFlickrLogin(boolean status) {
		if (status) {
			shareAdvertise();
		}

	}
	 
	void downloadFullAdImage(){
		if(advertisement!=null){
		// This task is held only in a local variable, so onDownloadCancel, which works on the
		// fields, does not reach it.
		AdsResourceDownloadAsync imageDownloadAsync=new AdsResourceDownloadAsync(advertisement.getId(), advertisement.getImageUrl(), imagePath,downloadedAdListener,false);
		imageDownloadAsync.execute();
		}
		
	}
	

	void downloadFullAdSound(){
		if(advertisement!=null){
		// Called from playAudio's retry; it writes over soundPath, and a success marks the sound
		// ready through the shared listener.
		AdsResourceDownloadAsync soundDownloadAsync=new AdsResourceDownloadAsync(advertisement.getId(), advertisement.getSoundUrl(), soundPath,downloadedAdListener,false);
		soundDownloadAsync.execute();
		}
		
	}
	
	class AdvertiseDetailsWifiBroadCostReceiver extends BroadcastReceiver{

		@Override
		public void onReceive(Context context, Intent intent) {
			
			// Calls getSelectedImage directly and so skips the network check in setData.
			getSelectedImage(getIntent());
		}
		
	}

	@Override
	public void onTwitterPostSuccesfull(String postId) {
		// A finished Twitter post goes through the same report path as onPostSuccessfull.
		onPostSuccessfull(postId);
	}
}
