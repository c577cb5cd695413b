/*
 * Runs one API request per instance, and the constructor starts the task itself when the network
 * is available. onPreExecute shows a non-cancelable progress dialog, except for ad requests.
 * doInBackground posts the url, parses the JSON with JSONParser by request type and passes code,
 * type and result to the listener, and onPostExecute dismisses the dialog. Callers should not call
 * execute themselves.
 */
package com.daltero.j4u.api;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Toast;

import com.daltero.j4u.R;
import com.daltero.j4u.utils.AppUtills;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URI;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.ContentType;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONObject;

public class RequestAsyncTask extends AsyncTask<String, Void, String> {
	/**
	 * 
	 * This is class is for create generic AsyncTask with little variation for
	 * multiple APIs
	 * 
	 */
	private ProgressDialog progressDialog;
	/**
	 * The listener gets the value doInBackground finally sets: 200 after a parse with no
	 * exception, 404 after any exception.
	 */
	int responseCode = 404;
	private static final int NO_NETWORK = -100;
	int type;
	Context context;
	String url;
	AsyncTaskListener asyncTaskListener;

	public RequestAsyncTask(Context context,
			Object listener, int type, String url) {
		this.context = context;
		this.type = type;
		this.url = url;
		Log.i("request url:", url);
		// An object that does not implement AsyncTaskListener makes this cast throw
		// ClassCastException from the constructor.
		asyncTaskListener = (AsyncTaskListener) listener;
		if (AppUtills.isNetworkAvailable(context)) {
			execute();
		} else {
			// The task is never executed on this path, so the listener gets no callback and only
			// the toast reports the missing network.
			responseCode = NO_NETWORK;
			Toast.makeText(context, context.getResources().getString(R.string.notify_enable_network), Toast.LENGTH_LONG)
					.show();

		}
	}

	public interface AsyncTaskListener {

		void onAsyncStart();

		void onAsyncEnd(int responseCode, int type, Object object);
	}

	@Override
	protected void onPostExecute(String result) {
		super.onPostExecute(result);
		if (progressDialog != null)
			try {
				progressDialog.dismiss();
			} catch (IllegalArgumentException e) {
			}

	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		Log.i("request url:", "----"+type);
		// no progress dialog for ad requests (the list and the call ad)
		if (type != ApiJsonParseKeys.ADDS_KEY && type != ApiJsonParseKeys.SINGLE_AD_KEY) {
			progressDialog = new ProgressDialog(context);
			progressDialog.setMessage(context.getString(R.string.please_wait));
			progressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			progressDialog.setCancelable(false);
			try {
				progressDialog.show();
			} catch (WindowManager.BadTokenException e) {
				// A dialog that cannot be shown cancels the task, so onPostExecute, and with it
				// the dismiss, is not called.
				cancel(true);
			}
		}

	}

	@Override
	protected String doInBackground(String... params) {

		JSONParser jsonParser = new JSONParser();
		

		Object obj = null;
		try {
			URI uri = new URI(url);
			JSONObject jsonObject = getJSONfromUrl(uri);
			Log.v("json Object", "" + jsonObject);
			// getJSONfromUrl returns null on any failure. Most tags then throw and report 404, but
			// a tag without a case returns null with 200.
			obj = jsonParser.parse(jsonObject, type);
			responseCode = 200;
		} catch (Exception e) {
			e.printStackTrace();
			responseCode = 404;
		}
		// This callback runs on the background thread, so a listener must hand any view work to
		// the UI thread itself.
		asyncTaskListener.onAsyncEnd(responseCode , type , obj);
		return null;
		
	}

	public JSONObject getJSONfromUrl(URI uri) {
		JSONObject jObj = null;
		try {

			HttpClient httpClient = new DefaultHttpClient();
			HttpPost httpPost = new HttpPost(uri);
			// The app's own server takes the parameters as a form body, so that a password stays out
			// of the url.
			String[] urlAndQuery = uri.toASCIIString().split("\\?", 2);
			// For example "server/api?u=a&p=b" becomes a POST to "server/api" with the body
			// "u=a&p=b". Any other url is posted with its query left in place and no body.
			if (urlAndQuery[0].startsWith(APIConstants.DEV_SERVER_ID) && urlAndQuery.length == 2) {
				httpPost = new HttpPost(urlAndQuery[0]);
				httpPost.setEntity(new StringEntity(urlAndQuery[1], ContentType.APPLICATION_FORM_URLENCODED));
			}
			HttpResponse httpResponse = httpClient.execute(httpPost);

			responseCode = httpResponse.getStatusLine().getStatusCode();

			HttpEntity httpEntity = httpResponse.getEntity();
			InputStream is = httpEntity.getContent();

			jObj = new JSONObject(getResponceString(is));
			Log.i("getJSONfromUrl","" + jObj);
		} catch (Exception e) {
			e.printStackTrace();
			Log.d("json error", "error while creating json object");
		}

		return jObj;

	}

	private String getResponceString(InputStream is) {
		// A single space is returned if reading fails, so the JSONObject constructor throws and
		// getJSONfromUrl returns null.
		String result = " ";
		try {
			// Bytes are decoded as UTF-8, and lines are joined without separators, which JSON
			// tolerates between tokens.
			BufferedReader reader = new BufferedReader(new InputStreamReader(is,
					"UTF-8"), 8);
			StringBuilder sb = new StringBuilder();
			String line = null;
			while ((line = reader.readLine()) != null) {
				sb.append(line);
			}
			is.close();
			result = sb.toString();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			try {
				is.close();
			} catch (Exception e) {
			}
		}
		return result;
	}

}
