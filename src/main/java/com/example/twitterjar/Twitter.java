/*
 * Wraps a TwitterApp instance to link an account, unlink it, post text or a picture and fetch the
 * profile image, reporting results through caller-supplied Handlers and a TwitterPostListener.
 * Login runs authorize on mhandler, and the login dialog listener then sends what 0 with the
 * username, or -1 with "Not Linked", to the handler given to login. Text posts run on a plain
 * thread and go back through mHandler to the listener. Picture posts run in an AsyncTask that
 * sends what 1 or 2 to the caller's handler. postID is shared: background work writes it and
 * getPostID reads it.
 */
package com.example.twitterjar;

import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;

public class Twitter {
	private TwitterApp mTwitter = null;
	private ProgressDialog mProgressDlg=null;
	private Context context = null;
	private String description=null;
	String twitter_consumer_key=null;
	String twitter_secret_key=null;
	private Handler responseHandler=null;
	private String postID=null;
	private String imagepath=null;
	private Handler handler;
	String tweet_post=null;
	public final String TWITTERPOST_ID="twitterpostID";
	TwitterPostListener twitterPostListener;
	/**
	 * Created in the constructor, so it is bound to the Looper of the constructing thread;
	 * authorize and resetAccessToken run there.
	 */
	private final Handler mhandler;
	
	public Twitter(Context context,String twitter_consumer_key,String twitter_secret_key,TwitterPostListener listener)
	{
		twitterPostListener=listener;
		mhandler=new Handler();
		this.context=context;
		this.twitter_consumer_key = twitter_consumer_key;
		this.twitter_secret_key = twitter_secret_key;
		mTwitter = new TwitterApp(context,twitter_consumer_key,twitter_secret_key);
		mTwitter.setListener(mTwLoginDialogListener);
		mTwitter.setContext(context);
		mProgressDlg=new ProgressDialog(context);
		mProgressDlg.setCancelable(false);
	}
	
	public String getPostID() {
		return postID;
	}

	private void setPostID(String postID) {
		this.postID = postID;
	}

	/**
	 * The handler is kept for the login dialog listener; if a token already exists nothing is sent
	 * to it.
	 */
	public void login(Handler handler)
	{
		this.responseHandler=handler;
		if(!isSessionValid())
		{
			mhandler.post(new Runnable(){
				public void run() {

					mTwitter.authorize();
			}});
		}
	}
	
	public void logout(){
		logout(null);
	}
	
	/**
	 * The handler gets what 0 either way: after the token reset on mhandler's thread when a token
	 * existed, otherwise at once on the calling thread.
	 */
	public void logout(final Handler handler)
	{
		if (mTwitter.hasAccessToken())
		{
			mhandler.post(new Runnable(){
				public void run() {
					mTwitter.resetAccessToken();
					if(handler!=null)
					{
						handler.sendMessage(handler.obtainMessage(0));
					}
			}});
		}else if(handler!=null)
		{
			handler.sendMessage(handler.obtainMessage(0));
		}
	}
	
	
	  public boolean isSessionValid() {
		  return mTwitter.hasAccessToken();

	  }
	
	  /**
	   * Without an access token this only starts login; the text is not kept for later, so the
	   * caller must call again once login reports success.
	   */
	  public void tweetPost(String post,Handler handler)
	  {
			this.handler=handler;
			if (mTwitter.hasAccessToken())
			{
				postToTwitter(post);
				
			}
			else{
				login(handler);
			}
	  }
	  
	  public void tweetPic(String imagepath,Handler handler, String description)
	  {
			this.handler=handler;
			this.imagepath=imagepath;
			this.description=description;
			if (mTwitter.hasAccessToken())
			{
			
				new MediaFilePostingTask(handler,this.imagepath).execute();
				
			}
			else{
				login(handler);
			}
	  }
	  
	  
 /**
  * The progress dialog is shown before the thread starts and is dismissed in mHandler once the
  * result message arrives.
  */
 private void postToTwitter(final String message) {
		this.tweet_post=message;
		mProgressDlg.setMessage("Posting on " + mTwitter.getUsername() + "'s wall");
		mProgressDlg.show();
		new Thread() {
			@Override
			public void run() {
				int what = POST;
				try {
					postID = mTwitter.updateTwitterStatus(tweet_post);
				} catch (Exception e) {
					e.printStackTrace();
					// Any exception turns the result into what 1 and clears postID to "", so
					// onPostFail is chosen in mHandler.
					what = 1;
					setPostID("");
				}
				mHandler.sendMessage(mHandler.obtainMessage(what));
			}
		}.start();
	}
	
	  
	private final static int POST = 0;

	/**
	 * A what of POST (0) calls onPostSuccessfull with the stored postID; any other value calls
	 * onPostFail. The dialog is dismissed in both cases.
	 */
	private final Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			if (msg.what == POST) {

				twitterPostListener.onPostSuccessfull(getPostID());
			} else {
				twitterPostListener.onPostFail();

			}
			mProgressDlg.dismiss();
		};
	};

	private final TwitterApp.TwDialogListener mTwLoginDialogListener = new TwitterApp.TwDialogListener() {
		
		public void onComplete(String value) {
			String username = mTwitter.getUsername();
			// An empty username is reported as "No Name"; this relies on login having set
			// responseHandler before authorize completes.
			username = (username.equals("")) ? "No Name" : username;
			Twitter.this.responseHandler.sendMessage(responseHandler.obtainMessage(
					0, username));

		}

		public void onError(String value) {
			Twitter.this.responseHandler.sendMessage(responseHandler.obtainMessage(
							-1, "Not Linked"));
		}
	};
	private URL url=null;
	private Bitmap bmp=null;
	public interface TwitterPostListener{
		public String onPostSuccessfull(String postID);
		/**
		 * when post failed.
		 */
		public String onPostFail();
	}
	
	  private class MediaFilePostingTask extends AsyncTask<Void, String, Void> {

			/**
			 * Starts at 1 for success and becomes 2 on any exception. These are the values the
			 * caller's handler sees, not the 0/1 that mHandler uses.
			 */
			private int what = 1;
			private ProgressDialog pDialog = null;
			private Handler handler = null;
			private String imagepath = null;

			public MediaFilePostingTask(Handler handler, String imagepath) {

				this.handler = handler;
				this.imagepath = imagepath;
				pDialog = new ProgressDialog(context);
				pDialog.setMessage("Posting on " + mTwitter.getUsername()
						+ "'s wall");
				pDialog.setCancelable(false);
				pDialog.show();

			}

			@Override
			protected Void doInBackground(Void... params) {
				try {
					Log.v("twitter image path ", "" + imagepath);
					Bitmap bmp = BitmapFactory.decodeFile(imagepath);
					ByteArrayOutputStream stream = new ByteArrayOutputStream();
					// The decoded image is re-encoded as PNG; PNG is lossless, so the quality
					// argument of 100 has no effect.
					bmp.compress(Bitmap.CompressFormat.PNG, 100, stream);
					byte[] bytearray = stream.toByteArray();
					twitter4j.Status status = mTwitter.uploadPic(bytearray,description);
					Log.v("twitter post id ", status + "");
					Log.v("twitter post id ", status.getId() + "");
					// Stored on the outer object so that onPostExecute and getPostID can read it.
					setPostID(status.getId() + "");

				} catch (Exception e) {

					e.printStackTrace();
					what = 2;
				}
				return null;
			}

			@Override
			protected void onPostExecute(Void result) {
				super.onPostExecute(result);
				if (handler!=null) {
					
					// pass the twitter post id
					Bundle bundle = new Bundle();
					// On failure postID is not reset here, so the bundle carries whatever value an
					// earlier post left.
					bundle.putString(TWITTERPOST_ID, getPostID());
					Message message = new Message();
					message.what = what;
					// post the result
					message.setData(bundle);
					handler.sendMessage(message);
				}
				pDialog.dismiss();
			}

		}
	
	
	public Context getContext() {
		return context;
	}

	/**
	 * Rebuilds mProgressDlg for the new context. Picture tasks read context when they are
	 * constructed, so tasks started after this call use the new one.
	 */
	public void setContext(Context context) {
		this.context = context;
		mTwitter.setContext(context);
		mProgressDlg=new ProgressDialog(context);
		mProgressDlg.setCancelable(false);

	}
	
	public String getUserName()
	{
		return (mTwitter==null)?"Not Linked":mTwitter.getUsername();
	}
	
	/**
	 * Blocks the caller until the fetch thread ends. It returns null when the URL is malformed,
	 * the connection or read fails, decoding fails, or the wait is interrupted.
	 */
	public Bitmap getProfileImage(){
	
	Thread fetch = new Thread(new Runnable() {
		
		
		public void run() {
			bmp = null;
			try {
				  url = new URL(mTwitter.getProfilePic());
				InputStream in = url.openConnection().getInputStream();
				try {
					bmp = BitmapFactory.decodeStream(in);
				} finally {
					in.close();
				}
			} catch (MalformedURLException e) {
				Log.e("twitter profile image ", "" + e);
			} catch (IOException e) {
				Log.e("twitter profile image ", "" + e);
			}
		}
	});
	fetch.start();
		// The fetch runs off the calling thread (no network on the UI thread); its result is awaited.
		try {
			fetch.join();
		} catch (InterruptedException e) {
			// Restores the interrupt flag so that code further up can still see the interruption.
			Thread.currentThread().interrupt();
			return null;
		}
		return bmp;
}


}
