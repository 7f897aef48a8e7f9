// Stand-in for Google Play services' ConnectionResult (com.google.android.gms.common): why a
// client could not connect, with the screen (if any) that lets the user resolve it.
package com.google.android.gms.common;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.IntentSender;

public class ConnectionResult
{
	private final PendingIntent mResolution;

	/** resolution is null when the user can do nothing about the failure. */
	public ConnectionResult(PendingIntent resolution)
	{
		mResolution = resolution;
	}

	public boolean hasResolution()
	{
		return mResolution != null;
	}

	/** Starts the resolution screen; its result comes back to activity.onActivityResult. */
	public void startResolutionForResult(Activity activity, int requestCode) throws IntentSender.SendIntentException
	{
		if (hasResolution())
		{
			activity.startIntentSenderForResult(mResolution.getIntentSender(), requestCode, null, 0, 0, 0);
		}
	}
}
