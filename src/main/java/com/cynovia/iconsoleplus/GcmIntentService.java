package com.cynovia.iconsoleplus;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.IntentService;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Bundle;
import android.app.Notification;
import android.util.Log;

import com.cynovia.cyapi.R;
import com.cynovia.iconsoleplusforphone.MotionPlanningActivity;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * Receives push messages and shows them as notifications. Each intent is handled on the service's
 * worker thread, one at a time.
 */
public class GcmIntentService extends IntentService {
	public static final int NOTIFICATION_ID = 1;

	public GcmIntentService() {
		super("GcmIntentService");
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		Bundle extras = intent.getExtras();
		if (extras != null && !extras.isEmpty()) {
			try {
				// Bundle.toString() puts the class name before the bracketed contents. Stripping
				// "Bundle" leaves text the tokenizer is expected to read as an array whose first
				// element holds a "message" string.
				JSONTokener jsonParser = new JSONTokener(extras.toString().replaceAll("Bundle", ""));
				JSONArray jsonArray = (JSONArray) jsonParser.nextValue();
				JSONObject result = (JSONObject) jsonArray.get(0);
				// The "message" value is itself a JSON object string, which sendNotification
				// parses a second time.
				sendNotification(
						result.getString("message")
				);
				Log.e("message",result.toString());
			} catch (JSONException e) {
				e.printStackTrace();
			} catch (ClassCastException e) {
				e.printStackTrace();
			}
		}
		// Runs on every path, including empty extras and parse failures, so the receiver's wakeful
		// hold is always released.
		GcmBroadcastReceiver.completeWakefulIntent(intent);
	}


	@SuppressLint("NewApi")
	@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
	private void sendNotification(String msg) {
		Log.e("msg", msg);
		try {
			JSONObject entry = new JSONObject(msg);
			// All six keys are required. A missing one throws JSONException, and no notification
			// is shown.
			String type = entry.getString("Type");
			String title = entry.getString("Title");
			String url = entry.getString("Url");
			String BigImage = entry.getString("BigImage");
			String Content = entry.getString("Content");
			String Subject = entry.getString("Subject");

			Intent intent = new Intent(this, MotionPlanningActivity.class);
			intent.putExtra("url", url);
			intent.putExtra("title", title);
			intent.putExtra("Content", Content);
			// With request code 0 and FLAG_UPDATE_CURRENT, each push replaces the extras of the
			// existing pending intent. An older notification then opens with the newest url.
			PendingIntent contentIntent = PendingIntent.getActivity(this, 0,
					intent, PendingIntent.FLAG_UPDATE_CURRENT);
			Log.e("url", url);

			Notification.Builder mBuilder = new Notification.Builder(
					this);
			mBuilder.setTicker("iConsole");
			mBuilder.setContentTitle(Subject);
			mBuilder.setContentText(Content);
			mBuilder.setSmallIcon(R.drawable.ic_launcher);

			// Only type "1" gets a big picture. "0" and any other value show plain text.
			if (!"0".equals(type)) {
				if ("1".equals(type)) {
					Notification.BigPictureStyle big = new Notification.BigPictureStyle();
					// The download blocks this worker thread. A failed download gives a null
					// picture.
					big.bigPicture(getBitmapFromURL(BigImage));
					mBuilder.setStyle(big);
				}
			}

			mBuilder.setAutoCancel(true);
			mBuilder.setContentIntent(contentIntent);
			NotificationManager mNotificationManager = (NotificationManager) this
					.getSystemService(Context.NOTIFICATION_SERVICE);
			// The fixed id makes each push replace the previous notification.
			mNotificationManager.notify(NOTIFICATION_ID, mBuilder.build());
		} catch (JSONException e) {
			e.printStackTrace();
			Log.e("msg",e.toString());
		}
	}

	public static Bitmap getBitmapFromURL(String src) {
		Bitmap myBitmap = null;
		HttpURLConnection connection = null;
		try {
			URL url = new URL(src);
			connection = (HttpURLConnection) url
					.openConnection();
			connection.setDoInput(true);
			connection.connect();
			InputStream input = connection.getInputStream();
			try {
				myBitmap = BitmapFactory.decodeStream(input);
			} finally {
				input.close();
			}
		} catch (IOException e) {
		} finally {
			if (connection != null) {
				connection.disconnect();
			}
		}
		return myBitmap;
	}
}
