/*
 * Shows a list of advertisement thumbnails, each row holding an image, a selection checkbox and a
 * progress spinner. Thumbnails load through an image fetcher backed by a cache, and a listener
 * hides the row's spinner once its image arrives. In share mode one row at a time can be checked:
 * checkedPosition drives each redraw and the enabled state of three share buttons in an outside
 * panel. Outside share mode, tapping a thumbnail opens a details screen and passes the ad's fields
 * as extras, gated by isClickable.
 */
package com.daltero.j4u;

import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.daltero.j4u.api.SingleAdvertisement;
import com.daltero.j4u.imagefetcher.ImageCache;
import com.daltero.j4u.imagefetcher.ImageFetcher;
import com.daltero.j4u.utils.AppUtills;

import java.util.ArrayList;

public class AdvertiseAdapter extends BaseAdapter implements
		View.OnClickListener, IntentConstants {
	private LayoutInflater inflater;
	private ImageFetcher mImageFetcher;
	private Context context;
	private ArrayList<SingleAdvertisement> adds;
	/**
	 * Index of the one checked row, or -1 for none; getView reads it on every redraw to tick the
	 * right checkbox.
	 */
	public int checkedPosition = -1;
	/**
	 * Set to the checked index like checkedPosition, but an uncheck here leaves it unchanged, so
	 * it keeps the last row that was checked.
	 */
	public int pos = -1;
	public boolean isShareEnable = false;
	/**
	 * Cleared when the details screen is launched, and nothing in this class sets it back to true,
	 * so later thumbnail taps do nothing until something outside resets it.
	 */
	public boolean isClickable = true;
	public RelativeLayout shareView;
	private ImageView facebookShareView, twitterShareView, flickerShareView;

	public AdvertiseAdapter(Context context,
			ArrayList<SingleAdvertisement> adds, RelativeLayout shareView) {
		this.context = context;
		this.adds = adds;
		this.shareView = shareView;
		// The context must be an Advertisement activity, because the image cache setup below casts
		// it to get its fragment manager.
		inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		ImageCache.ImageCacheParams cacheParams = new ImageCache.ImageCacheParams(
				context, "tempImage");
		// Lets the in-memory cache use a quarter of the memory the cache parameters allow.
		cacheParams.setMemCacheSizePercent(0.25f);
		// The 480 by 110 target size is scaled for the device before it is handed to the fetcher.
		int mWidth = AppUtills.convertToDpi(context, 480);
		int mHeight = AppUtills.convertToDpi(context, 110);
		mImageFetcher = new ImageFetcher(context, mWidth, mHeight);
		mImageFetcher.addImageCache(((Advertisement) context)
				.getSupportFragmentManager(), cacheParams);
	}

	@Override
	public int getCount() {

		return adds.size();
	}

	@Override
	public Object getItem(int position) {

		return adds.get(position);
	}

	@Override
	public long getItemId(int position) {

		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		ViewHolder holder = new ViewHolder();

		if (convertView == null) {
			convertView = inflater.inflate(R.layout.add_list_imageview, parent,
					false);
			holder.addImage = (ImageView) convertView
					.findViewById(R.id.list_image);
			holder.check = (CheckBox) convertView
					.findViewById(R.id.add_selection);
			holder.progress = (ProgressBar) convertView
					.findViewById(R.id.list_image_progress);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		SingleAdvertisement singleAdvertisement = adds.get(position);
		// Displays the thumbnail through the image cache
		holder.addImage.setTag(position);
		ImageFetcherListener fetcherListener = new ImageFetcherListener() {
			@Override
			public void onImageFetched(ImageView imageView) {
				// Assumes the image and its progress bar share a parent in the row layout.
				View progress = ((View)imageView.getParent()).findViewById(R.id.list_image_progress);
				progress.setVisibility(View.GONE);
			}
		};
		mImageFetcher.loadImage(singleAdvertisement.getThumbImageUrl(),
				holder.addImage, fetcherListener);
		holder.addImage.setOnClickListener(this);
		if (isShareEnable) {
			holder.check.setOnClickListener(this);
			holder.check.setTag(position);
			holder.check.setVisibility(View.VISIBLE);
		} else {
			holder.check.setVisibility(View.GONE);
			// Leaving share mode drops any selection, so checkboxes start clear when it is turned
			// on again.
			checkedPosition = -1;
		}

		// Rows are recycled, so the checked state is set on every call; otherwise a reused
		// checkbox would keep the tick of the row it last showed.
		if (checkedPosition == position) {
			holder.check.setChecked(true);
		} else {
			holder.check.setChecked(false);
		}

		return convertView;
	}

	class ViewHolder {
		ImageView addImage;
		CheckBox check;
		ProgressBar progress;
	}
	public interface ImageFetcherListener{
		void onImageFetched(ImageView imageView);		
	}

	
	
	/**
	 * A true flag disables the matching button and false enables it, so passing all false turns
	 * all three back on. The views are looked up in the panel again on each call.
	 */
	public void checkSharable(boolean isFacebookShare, boolean isTwitterShare,
			boolean isFlickerShare) {
		facebookShareView = (ImageView) shareView
				.findViewById(R.id.facebook_share);
		twitterShareView = (ImageView) shareView
				.findViewById(R.id.twitter_share);
		flickerShareView = (ImageView) shareView.findViewById(R.id.flicker_share);
		Log.i("facebook", isFacebookShare + "");
		Log.i("twitter", isTwitterShare + "");
		Log.i("flickr", isFlickerShare + "");

		if (isFacebookShare)
			facebookShareView.setEnabled(false);
		else
			facebookShareView.setEnabled(true);

		if (isTwitterShare)
			twitterShareView.setEnabled(false);
		else
			twitterShareView.setEnabled(true);

		if (isFlickerShare)
			flickerShareView.setEnabled(false);
		else
			flickerShareView.setEnabled(true);
	}

	@Override
	public void onClick(View v) {
		int position = (Integer) v.getTag();
		switch (v.getId()) {
		case R.id.add_selection:
			CheckBox checkBox = (CheckBox) v;
			// Example: checking row 2 and then row 5 leaves checkedPosition at 5, and the redraw
			// below shows row 2 unchecked.
			checkedPosition = -1;
			if (checkBox.isChecked()) {
				checkedPosition = position;
				pos = position;
				SingleAdvertisement selectedAdd = adds.get(position);
				checkSharable(selectedAdd.isFacebookShare(),
						selectedAdd.isTwitterShare(), selectedAdd.isFlickerShare());
			} else
				checkSharable(false, false, false);

			// Redraws every row so that only checkedPosition stays ticked.
			notifyDataSetChanged();
			break;

		case R.id.list_image:
			if (this.isShareEnable) {
				View view = ((View) v.getParent())
						.findViewById(R.id.add_selection);
				// In share mode, tapping the image toggles the row's checkbox, and that click
				// comes back through the add_selection case above.
				view.performClick();
			} else {

				// The details screen is started for a result with request code 202, and the
				// Advertisement activity receives that result.
				if (isClickable) {
					Intent itemIntent = new Intent(context,
							AdvertisementDetails.class);
					SingleAdvertisement singleAdvertisement = null;
					
					// Cleared before launch so a quick second tap cannot start another details
					// screen.
					isClickable = false;
					if (adds != null) {
						singleAdvertisement = adds
								.get(position);
						itemIntent.putExtra("adsId",
								singleAdvertisement.getId());
						itemIntent.putExtra("adsImageUrl",
								singleAdvertisement.getImageUrl());
						itemIntent.putExtra("adsThumbImageUrl",
								singleAdvertisement.getThumbImageUrl());
						itemIntent.putExtra("desc",
								singleAdvertisement.getDescription());
						itemIntent.putExtra("ads_facebook_link",
								singleAdvertisement.getFacebookLink());
						itemIntent.putExtra("ads_twitter_link",
								singleAdvertisement.getTwitterLink());
						itemIntent.putExtra("ads_website",
								singleAdvertisement.getWebSite());
						itemIntent.putExtra("ads_facebook_shared",
								singleAdvertisement.isFacebookShare());
						itemIntent.putExtra("ads_twitter_shared",
								singleAdvertisement.isTwitterShare());
						itemIntent.putExtra("ads_flicker_shared",
								singleAdvertisement.isFlickerShare());

						itemIntent.putExtra("adsSoundUrl", singleAdvertisement.getSoundUrl());
						
					}
					
					((Advertisement) context).startActivityForResult(
							itemIntent, 202);
				}
			}
			break;
		}

	}

}
