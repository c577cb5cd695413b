/*
 * Activity that finds the device's location, loads the ads for that place into a pull-to-refresh
 * list, and lets the user pick one ad to share to Facebook, Twitter or Flickr. onCreate may
 * forward an incoming "adsId" extra to AdvertisementDetails, then starts a GpsClient; a GPS fix is
 * sent to the server to resolve an address, and that answer starts both the ad list request and
 * the call-ad request. Every server answer returns through onDataReceived, switched on the API
 * type. Sharing runs as a chain of callbacks: for Facebook and Twitter it asks the server whether
 * the ad was already shared, then logs in, downloads the full image if it is missing, and posts;
 * Flickr skips the check and goes straight to the image. The fields adds, advertiseAdapter,
 * locationAddress, shareType and mImagePath carry state between these callbacks.
 */
package com.daltero.j4u;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.location.Location;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.daltero.j4u.api.APIRequests;
import com.daltero.j4u.api.ApiJsonParseKeys;
import com.daltero.j4u.api.IsSharedObject;
import com.daltero.j4u.api.LocationAddress;
import com.daltero.j4u.api.ResponceObject;
import com.daltero.j4u.api.SingleAdvertisement;
import com.daltero.j4u.ui.AlertDialogFragment;
import com.daltero.j4u.utils.AppUtills;
import com.daltero.j4u.utils.GpsClient;
import com.daltero.j4u.utils.GpsListener;
import com.daltero.j4u.utils.Just4uSharedPreferences;
import com.daltero.j4u.utils.ResourceDownloadToSdCardAsync;

import eu.erikw.PullToRefreshListView;

import java.io.File;
import java.util.ArrayList;

/**
 * Implements the click, API and three network listener interfaces itself, so each step of the
 * share chain calls back into this same activity.
 */
@SuppressLint("ValidFragment")
public class Advertisement extends BaseActivity implements
		View.OnClickListener, APIRequests.ApiListener, FacebookListener, TwitterListener, FlickrListener {

	private ImageView profile, facebookShare, twitterShare,flickerShare,refreshButton;
	private Button share;
	private PullToRefreshListView advertiseListView;
	private RelativeLayout shareView;
	/**
	 * Created anew in each onResume and unregistered in onPause, so it only receives broadcasts
	 * while the screen is resumed.
	 */
	private AdvertiseWifiBroadCostReceiver advertiseWifiBroadCostReceiver;
	/**
	 * Null until the first ad list answer and replaced with a new instance on every non-null list;
	 * its pos and checkedPosition hold the user's selection, with -1 meaning none.
	 */
	private AdvertiseAdapter advertiseAdapter;
	/**
	 * Indexed by advertiseAdapter.pos in several places, so it must stay the same list the adapter
	 * was built from; both are set together in the ADDS_KEY answer.
	 */
	private ArrayList<SingleAdvertisement> adds;
	/**
	 * Built as SD_CARD_TEMP_FILE_PATH + ad id + "_" + getFileNameFromUrl(image URL), so for ad id
	 * "17" it is the temp path, then "17_", then that file name.
	 */
	protected String mImagePath;

	/**
	 * fetchGPS only starts a client while this is null; onGpsFailed is the only place that clears
	 * it, so after a success a later fetchGPS call starts no new client.
	 */
	private GpsClient mGpsClient;
	/**
	 * Null until the address answer or a GPS failure sets it; refreshAds and the broadcast
	 * receiver both test it before loading ads.
	 */
	private LocationAddress locationAddress;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.advertisement);
		// Runs before the views exist; startActivityForResult only queues the details screen, so
		// this activity still finishes building and starts GPS underneath it.
		startShare();
		initViews();
		initListeners();
		fetchGPS();
		// facebookListener is not declared here, so it is an inherited field; this makes the
		// activity the target for Facebook callbacks.
		facebookListener = this;
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
	}

	private void startShare() {
		Bundle extras = getIntent().getExtras();
		// All extras are copied to the details screen; if it returns RESULT_OK under code 202,
		// onActivityResult makes the list refreshable again and reloads the ads.
		if (extras != null && extras.containsKey("adsId")) {
			Intent itemIntent = new Intent(Advertisement.this, AdvertisementDetails.class);
			itemIntent.putExtras(extras);
			startActivityForResult(itemIntent, 202);// request code 202 if
													// activity closed after
													// this
		}
	}

	/**
	 * Saves under the user_location_* keys, which getStoredLocation reads first.
	 */
	private void storeLocation(LocationAddress locationAddress) {
		Just4uSharedPreferences preferences = Just4uSharedPreferences.getInstance(this);
		preferences.putdata("user_location_city",locationAddress.getCity());
		preferences.putdata("user_location_state", locationAddress.getState());
		preferences.putdata("user_location_country", locationAddress.getCountry());
	}

	/**
	 * Never returns null; when nothing is stored at all, city, state and country are all empty
	 * strings.
	 */
	private LocationAddress getStoredLocation() {
		SharedPreferences pref = Just4uSharedPreferences.getInstance(this)
				.getpreferences();
		LocationAddress address = new LocationAddress();
		address.setCity(pref.getString("user_location_city", ""));
		address.setState(pref.getString("user_location_state", ""));
		address.setCountry(pref.getString("user_location_country", ""));
		// An empty country counts as nothing stored, and then all three parts are replaced from
		// the plain country, state and city keys, not only the empty one.
		if(address.getCountry().equals("")){
		address.setCountry(pref.getString("country", ""));
		address.setState(pref.getString("state", ""));
		address.setCity(pref.getString("city", ""));
		}
		return address;
	}

	private void initViews() {
		advertiseListView = (PullToRefreshListView) findViewById(R.id.advertise_listview);
		shareView = (RelativeLayout) findViewById(R.id.share_layout);
		share = (Button) findViewById(R.id.share);
		// Stays hidden until a non-empty ad list arrives in onDataReceived.
		share.setVisibility(View.GONE);
		progressBar=(ProgressBar) findViewById(R.id.progress_bar);
		profile=(ImageView) findViewById(R.id.settings);
		facebookShare=(ImageView) findViewById(R.id.facebook_share);
		twitterShare=(ImageView) findViewById(R.id.twitter_share);
		flickerShare=(ImageView) findViewById(R.id.flicker_share);
		refreshButton=(ImageView) findViewById(R.id.refresh);
	}

	private void initListeners() {
		share.setOnClickListener(this);
		shareView.setOnClickListener(this);
		profile.setOnClickListener(this);
		facebookShare.setOnClickListener(this);
		twitterShare.setOnClickListener(this);
		flickerShare.setOnClickListener(this);
		refreshButton.setOnClickListener(this);

		// A pull reloads the ads and, if share mode is on, leaves it and clears checkedPosition to
		// -1 so no stale selection survives the new list.
		advertiseListView.setOnRefreshListener(new PullToRefreshListView.OnRefreshListener() {
					public void onRefresh() {
						refreshAds();
						if (shareView.getVisibility() == View.VISIBLE) {
							advertiseAdapter.isShareEnable = false;
							shareView.setVisibility(View.GONE);
							advertiseAdapter.checkedPosition=-1;
							share.setText(getString(R.string.share));
							share.setBackgroundColor(getResources().getColor(R.color.transparent_dark_blue));
							share.setTextColor(getResources().getColor(android.R.color.white));
							advertiseAdapter.notifyDataSetChanged();
						}
					}
				});
	}

	/**
	 * Does nothing at all when canRefreshlist() is false. With no network it shows the empty view
	 * and ends the pull indicator, since no answer will arrive to end it.
	 */
	private void getAdds(LocationAddress locationAddress) {
		if(canRefreshlist()){
			View view = findViewById(R.id.list_emptyview);
			if (locationAddress != null) {
				if (AppUtills.isNetworkAvailable(getApplicationContext())) {
					view.setVisibility(View.INVISIBLE);
					APIRequests request = new APIRequests(Advertisement.this, this);
					// The registration id is null when none is stored. The answer comes back to
					// onDataReceived as ADDS_KEY.
					request.getadds(Just4uSharedPreferences.getInstance(Advertisement.this).getpreferences().getString("registrationId", null) , locationAddress);
				} else {
					view.setVisibility(View.VISIBLE);
					advertiseListView.setEmptyView(view);
					advertiseListView.onRefreshComplete();
					showToast(getString(R.string.notify_enable_network));
				}
			} else {
				showToast(getString(R.string.toast_location_not_found));
			}
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.share:
			if (advertiseAdapter != null) {
				// The same button toggles share mode; when the panel is showing, this press leaves
				// share mode.
				if (shareView.getVisibility() == View.VISIBLE) {
					advertiseAdapter.isShareEnable = false;
					shareView.setVisibility(View.GONE);
					share.setText(getString(R.string.share));
					shareView.requestFocusFromTouch();
					share.setBackgroundColor(getResources().getColor(R.color.transparent_dark_blue));
					share.setTextColor(getResources().getColor(android.R.color.white));
				} else {
					// Entering share mode resets the adapter's share flags and sets pos to -1, so
					// an earlier pick is not reused.
					advertiseAdapter.checkSharable(false,false,false);
					advertiseAdapter.pos=-1;
					advertiseAdapter.isShareEnable = true;
					shareView.setVisibility(View.VISIBLE);
					share.setText(getString(R.string.cancel));
					share.setBackgroundResource(R.drawable.cancel_and_share_btn);
					share.setTextColor(getResources().getColor(R.color.sky_blue));
				}
				advertiseAdapter.notifyDataSetChanged();  //To change child views
			}
			break;
		// If ProfileActivity returns RESULT_OK under code 201, onActivityResult finishes this
		// activity.
		case R.id.settings:
			Intent profileIntent=new Intent(Advertisement.this, ProfileActivity.class);
			startActivityForResult(profileIntent, 201);// request code 201 if activity closed after this
			shareView.setVisibility(View.GONE);
			share.setText(getString(R.string.share));
			share.setBackgroundColor(getResources().getColor(R.color.transparent_dark_blue));
			share.setTextColor(getResources().getColor(android.R.color.white));
			if (advertiseAdapter != null) {
				advertiseAdapter.isShareEnable=false;
			} 
			break;
		case R.id.refresh:
			refreshAds();
			break;
		case R.id.facebook_share:
			if (advertiseAdapter != null) {
				// Nothing can be shared until a row is checked; an ad already flagged as shared to
				// Facebook makes the press do nothing, with no message.
				if(advertiseAdapter.checkedPosition==-1){
					showToast(getString(R.string.please_select_ads));
				}else{
					SingleAdvertisement ad = (SingleAdvertisement) advertiseAdapter.getItem(advertiseAdapter.checkedPosition);
					mImagePath = SD_CARD_TEMP_FILE_PATH + ad.getId() + "_" + getFileNameFromUrl(ad.getImageUrl());		
					if (!ad.isFacebookShare()) {
						shareType=0;
						// Runs the share case above, which leaves share mode while the panel is
						// visible.
						share.performClick();
						// The answer arrives in onDataReceived as IS_SHARED_KEY, and only then does
						// the flow log in or share. isSharable reads adds at advertiseAdapter.pos,
						// not at checkedPosition.
						isSharable();
					}
				}
			}
			break;
		case R.id.twitter_share:
			if (advertiseAdapter != null) {
				if(advertiseAdapter.checkedPosition==-1){
					showToast(getString(R.string.please_select_ads));
				}else{
					SingleAdvertisement ad = (SingleAdvertisement) advertiseAdapter.getItem(advertiseAdapter.checkedPosition);
					mImagePath = SD_CARD_TEMP_FILE_PATH + ad.getId() + "_" + getFileNameFromUrl(ad.getImageUrl());
					if (!ad.isTwitterShare()) {
						shareType=1;
						share.performClick();
						isSharable();
					}
				}
			}
			break;
		// Unlike Facebook and Twitter, Flickr has no server check here: a cached image goes
		// straight to onDownloadEnd, which calls shareAdvertise(2).
		case R.id.flicker_share:
			if (advertiseAdapter != null) {
				if(advertiseAdapter.checkedPosition==-1){
					showToast(getString(R.string.please_select_ads));
				}else{
					SingleAdvertisement ad = (SingleAdvertisement) advertiseAdapter.getItem(advertiseAdapter.checkedPosition);
					mImagePath = SD_CARD_TEMP_FILE_PATH + ad.getId() + "_" + getFileNameFromUrl(ad.getImageUrl());
					if (!ad.isFlickerShare()) {
						shareType=2;
						share.performClick();
						File file = new File(mImagePath);
						if (!file.exists()) {
							downloadFullAdImage(mImagePath);
						}else{
							downloadedAdListener.onDownloadEnd(true, mImagePath);
						}
					}
				}
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Without a location getAdds is never reached, so the pull indicator has to be ended here.
	 */
	private void refreshAds() {
		if (locationAddress != null) {
			getAdds(locationAddress);
		} else {
			advertiseListView.onRefreshComplete();
			showToast(getString(R.string.toast_location_not_found));
		}
	}

	/**
	 * Answers with codes other than 200 or 404 are ignored without any message.
	 */
	@Override
	public void onDataReceived(int responseCode, int apiType, Object response) {
		switch (apiType) {
		// A null address falls back to the stored one; both the ad list and the call ad are then
		// requested, and getCallAdvertise reads the stored location, which storeLocation has just
		// updated.
		case ApiJsonParseKeys.CURRENT_LOCATION_KEY:
			progressBar.setVisibility(View.GONE);
			if (responseCode == 200) {
				locationAddress = (LocationAddress) response;
				if (locationAddress != null) {
					storeLocation(locationAddress);
				}else{
					locationAddress = getStoredLocation();
				}
				refreshAds();
				getCallAdvertise();
			} else if (responseCode == 404) {
				showToast(getString(R.string.toast_unexpected_server_responce));
			}
			break;
		case ApiJsonParseKeys.ADDS_KEY:
			// The pull indicator is finished on any answer.
			advertiseListView.onRefreshComplete();
			if (responseCode == 200) {
				adds = (ArrayList<SingleAdvertisement>) response;
				if (adds != null) {
					if (adds.isEmpty()) {
						View view=findViewById(R.id.list_emptyview);
		        		view.setVisibility(View.VISIBLE);
						advertiseListView.setEmptyView(view);
						refreshButton.setVisibility(View.VISIBLE);
						share.setVisibility(View.GONE);
					}
				}
				// Any non-null list, including an empty one, replaces the adapter here. Only a
				// non-empty one hides the refresh button and shows the share button.
				if (adds != null) {
					advertiseAdapter = new AdvertiseAdapter(this, adds, shareView);
					advertiseListView.setAdapter(advertiseAdapter);
					if (!adds.isEmpty()) {
					refreshButton.setVisibility(View.GONE);
					share.setVisibility(View.VISIBLE);
					}
				}
			} else if (responseCode == 404) {
				showToast(getString(R.string.toast_unexpected_server_responce));
			}
			break;
		// A "success" status, in any letter case, reloads the list so the ad's shared flags come
		// back updated from the server.
		case ApiJsonParseKeys.UPDATE_SHARE_AD_KEY:
			if (responseCode == 200) {
				ResponceObject obj = (ResponceObject) response;
				if (obj.getStatus().equalsIgnoreCase("success")) {
					refreshAds();
				} else {
					showToast(obj.getErrors());
				}
			} else if (responseCode == 404) {
				showToast(getString(R.string.toast_unexpected_server_responce));
			}
			break;
		// When the stored call-ad id matches, only files missing from the fixed image and sound
		// paths are downloaded; a new id stores the ad's fields and downloads both files again.
		case ApiJsonParseKeys.SINGLE_AD_KEY:
			if (responseCode == 200) {
				SingleAdvertisement ads = (SingleAdvertisement) response;
				Just4uSharedPreferences preferences=Just4uSharedPreferences.getInstance(getApplicationContext());
				if(ads!=null){
					if(ads.getId().equalsIgnoreCase(preferences.getpreferences().getString("call_advertise_id", ""))){
						File mediaFile=new File(SD_CARD_IMAGE_FILE_PATH);
						if(!mediaFile.exists()){
							new ResourceDownloadToSdCardAsync(getApplicationContext(), ads.getImageUrl(), SD_CARD_IMAGE_FILE_PATH);
						}
						File soundFile=new File(SD_CARD_SOUND_FILE_PATH);
						if(!soundFile.exists()){
							Log.v("download", "sound file");
							new ResourceDownloadToSdCardAsync(getApplicationContext(), ads.getSoundUrl(), SD_CARD_SOUND_FILE_PATH);
						}
					}else{
						preferences.putdata("call_advertise_id", ads.getId());
						preferences.putdata("call_advertise_thumbUrl", ads.getThumbImageUrl());
						preferences.putdata("call_advertise_imageUrl", ads.getImageUrl());
						preferences.putdata("call_advertise_soundUrl", ads.getSoundUrl());
						preferences.putdata("call_advertise_facebookUrl", ads.getFacebookLink());
						preferences.putdata("call_advertise_twitterUrl", ads.getTwitterLink());
						preferences.putdata("call_advertise_websiteUrl", ads.getWebSite());
						preferences.putdata("call_advertise_soundUrl", ads.getSoundUrl());
						downloadCallAdResources(ads.getImageUrl(), ads.getSoundUrl());
					}
				}else{
					Log.v("----","no  call advertise received");
				}
			}
			
			break;
		// A status other than "success" ends the flow with no message.
		case ApiJsonParseKeys.IS_SHARED_KEY:
			if (responseCode == 200) {
				IsSharedObject obj=(IsSharedObject) response;
				if(obj.getStatus().equalsIgnoreCase("success")){
					// Not yet shared: Facebook and Twitter go through login first, and their login
					// callbacks fetch the image; Flickr posts at once with the current mImagePath.
					if(!obj.isShared()){
						SingleAdvertisement advertisement=adds.get(advertiseAdapter.pos);
						switch(shareType){
						case 0: checkFacebookLogin(Advertisement.this);break;
						case 1: checkTwitterLogin(Advertisement.this); break;
						case 2: flickerShare(advertisement, mImagePath); break;
						}
					} else {
						String mediatype=null;
						switch(shareType){
						case 0: mediatype=Advertisement.this.getString(R.string.facebook);
						break;
						case 1: mediatype=Advertisement.this.getString(R.string.twitter);
						break;
						case 2: mediatype=Advertisement.this.getString(R.string.flickr);
						break;
						}
						// Already shared: the user is told which network, and the list is reloaded
						// to pick up the server's flags.
						showToast(getString(R.string.error_already_shared)+mediatype);
						refreshAds();
					}
				}
			}else if (responseCode == 404) {
				showToast(getString(R.string.toast_unexpected_server_responce));
			}
			break;
		}
	}

	/**
	 * Both files go to fixed paths, so only one call ad's image and sound are kept on the card at
	 * a time.
	 */
	private void downloadCallAdResources(String imageUrl,String soundUrl) {
		new ResourceDownloadToSdCardAsync(getApplicationContext(), imageUrl, SD_CARD_IMAGE_FILE_PATH);
		new ResourceDownloadToSdCardAsync(getApplicationContext(), soundUrl, SD_CARD_SOUND_FILE_PATH);
		}

	private void getCallAdvertise() {
		APIRequests request=new APIRequests(this, this);
		request.getCallAd(Just4uSharedPreferences.getInstance(Advertisement.this).getpreferences().getString("registrationId", null), getStoredLocation());
	}

	@Override
	public void onBackPressed() {
		// Back first leaves share mode; only when the panel is hidden does it ask to exit, in a
		// dialog that cannot be dismissed by touching outside.
		if (shareView.getVisibility() == View.VISIBLE) {
			advertiseAdapter.isShareEnable = false;
			shareView.setVisibility(View.GONE);
			advertiseAdapter.checkedPosition=-1;
			share.setText(getString(R.string.share));
			advertiseAdapter.notifyDataSetChanged();
			share.setBackgroundColor(getResources().getColor(R.color.transparent_dark_blue));
			share.setTextColor(getResources().getColor(android.R.color.white));
		} else {
			DialogFragment newFragment = new AlertDialogFragment(getString(R.string.exit),this,AlertDialogFragment.EXIT_ID);
			newFragment.setCancelable(false);
			newFragment.show(getSupportFragmentManager(), getString(R.string.exit));
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (advertiseAdapter != null) {
			// Adapter clicks are turned back on each time the screen resumes.
			advertiseAdapter.isClickable=true;
		}
		advertiseWifiBroadCostReceiver = new AdvertiseWifiBroadCostReceiver();
		// Listens only for the custom "WIFI" and "GPS" action strings, not for system connectivity
		// broadcasts.
		IntentFilter filter = new IntentFilter("WIFI");
		filter.addAction("GPS");
		registerReceiver(advertiseWifiBroadCostReceiver, filter);
		if (!AppUtills.isNetworkAvailable(getApplicationContext())) {
			showToast(getString(R.string.notify_enable_network));
			View view = findViewById(R.id.list_emptyview);
			view.setVisibility(View.VISIBLE);
			advertiseListView.setEmptyView(view);
		} else {
			if (advertiseAdapter == null) {
				View view = findViewById(R.id.list_emptyview);
				view.setVisibility(View.VISIBLE);
				advertiseListView.setEmptyView(view);
			}
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	protected void onPause() {
		// Pairs with the registration in onResume; each resume registers a new receiver instance,
		// so each pause must remove it.
		unregisterReceiver(advertiseWifiBroadCostReceiver);
		super.onPause();
	}

	class AdvertiseWifiBroadCostReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			// This retries only when there is no adapter yet or it holds no items. Without a
			// location, it starts GPS again instead.
			if (advertiseAdapter == null || advertiseAdapter.isEmpty()) {
					if (locationAddress != null) {
						getAdds(locationAddress);
					} else {
						fetchGPS();
					}
			}
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Any other code, or any result other than RESULT_OK, goes to the base class.
		if(resultCode==RESULT_OK){
			switch(requestCode){
			case 201: finish(); return;
			case 202: setlistRefreshable(true); refreshAds(); return;
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	private final GpsListener mGpsListener = new GpsListener() {

		@Override
		public void onGpsLocationSuccess(Location location) {
			getCurrentAddress(location);
		}

		@Override
		public void onGpsFailed(Exception exception) {
			progressBar.setVisibility(View.GONE);
			mGpsClient = null;
			showToast("Failed to fetch location. Please try again later.");					
			locationAddress=getStoredLocation();
			refreshAds();
		}
	};
	
	private void fetchGPS(){
		// GPS being off only shows a warning; the request is blocked only when there is no
		// network.
		if (!AppUtills.isGPSAvailable(getApplicationContext())) {
			showToast(getString(R.string.notify_enable_gps));
		}
		if (!AppUtills.isNetworkAvailable(getApplicationContext())) {
			showToast(getString(R.string.notify_enable_network));
		} else {
			if (mGpsClient == null) {
				progressBar.setVisibility(View.VISIBLE);
				mGpsClient = new GpsClient(getApplicationContext(), mGpsListener);
			}
		}
	}	

	protected void getCurrentAddress(Location location) {
		APIRequests request = new APIRequests(this, this);
		// A null location sends no request, so no CURRENT_LOCATION_KEY answer arrives to hide the
		// progress bar.
		if (location != null){
			request.getCurrentLocation(location.getLatitude(),location.getLongitude());
		}
	}

	@Override
	protected void onSharingSuccessfull(String type, String postId,
			String adId) {
		// Reports the share to the server; its UPDATE_SHARE_AD_KEY answer reloads the list.
		APIRequests request=new APIRequests(this, this);
		String reistrationId=Just4uSharedPreferences.getInstance(getApplicationContext()).getpreferences().getString("registrationId", null);
		request.updateShareAd(adId,reistrationId ,type ,postId);
		super.onSharingSuccessfull(type, postId, adId);
	}
	
	@Override
	public String onPostSuccessfull(String id) {
		APIRequests request=new APIRequests(this, this);
		String reistrationId=Just4uSharedPreferences.getInstance(getApplicationContext()).getpreferences().getString("registrationId", null);
		// Uses the inherited sharead for the ad id and a fixed type "1"; onTwitterPostSuccesfull
		// also routes here.
		request.updateShareAd(sharead.getId() ,reistrationId ,"1",id);
		return super.onPostSuccessfull(id);
	}

	@Override
	public void onFlickrLogin(boolean status) {
		
	}

	@Override
	public void onTwitterLogin(boolean status) {
		// A failed login does nothing; on success an image already in the temp path is reused,
		// otherwise it is downloaded first.
		if(status){
			File file = new File(mImagePath);
			if (!file.exists()) {
				downloadFullAdImage(mImagePath);
			}else{
				downloadedAdListener.onDownloadEnd(true, mImagePath);
			}
		}
		
	}

	@Override
	public void onFacebookLogin(boolean status) {
		if(status){
			File file = new File(mImagePath);
			if (!file.exists()) {
				downloadFullAdImage(mImagePath);
			}else{
				downloadedAdListener.onDownloadEnd(true, mImagePath);
			}
		}
		
	}

	 /**
	  * Only onDownloadEnd acts: a failure shows a message, and success records the path and posts
	  * to the network chosen by shareType.
	  */
	 DownloadedAdListener downloadedAdListener=new DownloadedAdListener() {
 		
 		@Override
 		public void onDownloadStart() {
 		}
 		
 		@Override
 		public void onDownloadError(String path) {
 		}
 		
 		@Override
 		public void onDownloadEnd(boolean ok, String path) {
			if (!ok){
				showToast(getString(R.string.unable_to_share_images));
			}else {
				mImagePath=path;
				shareAdvertise(shareType);
			}
 		}

 		@Override
 		public void onDownloadCancel(String downloadPath) {
 		}
 	};
 	
 	void downloadFullAdImage(String path){
 		// With pos at -1 nothing is downloaded and no listener method is called, so the share
 		// chain stops here.
 		if (advertiseAdapter.pos!=-1) {
			SingleAdvertisement info=adds.get(advertiseAdapter.pos);
			AdsResourceDownloadAsync imageDownloadAsync=new AdsResourceDownloadAsync(info.getId(), info.getImageUrl(),path,downloadedAdListener,false);
			imageDownloadAsync.execute();
		}
 	}

	@Override
	public void onTwitterPostSuccesfull(String mediaId) {
		onPostSuccessfull(mediaId);
	}
	
	/**
	 * Sends the ad id, the registration id and shareType as text, in that order; for example
	 * Twitter sends "1". The answer arrives as IS_SHARED_KEY.
	 */
	protected void isSharable(){
		SingleAdvertisement advertisement=this.adds.get(advertiseAdapter.pos);
		String regId = Just4uSharedPreferences.getInstance(
				getApplicationContext()).getpreferences().getString(
				"registrationId", null);
		String id=advertisement.getId();
		String type=shareType+"";
		APIRequests api=new APIRequests(this, this);
		String[] param={id,regId,type};
		api.isShared(param);
	}
	
	protected void shareAdvertise(int shareType){
		// Reads the ad at advertiseAdapter.pos; a shareType other than 0, 1 or 2 posts nothing.
		SingleAdvertisement info=adds.get(advertiseAdapter.pos);
		switch(shareType){
		case 0: SharePhoto(info, mImagePath);
		break;
		case 1: shareTwitter(info, mImagePath);
		break;
		case 2: flickerShare(info, mImagePath);
		break;
		}
	}

}
