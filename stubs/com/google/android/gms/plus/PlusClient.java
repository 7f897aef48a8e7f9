// Stand-in for Google Play services' PlusClient (com.google.android.gms.plus): a local sign-in
// with no Play services and no network. connect() takes the device account testAccountName (tests
// may set another) as the default account and reports onConnected on the main thread; with no
// account (null) it reports onConnectionFailed, with nothing the user could do about it.
package com.google.android.gms.plus;

import android.content.Context;
import android.os.Handler;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesClient;

public class PlusClient
{
	/** The Google account on this device that the stand-in signs in with. */
	public static String testAccountName = "tester@example.com";

	public static class Builder
	{
		private final Context mContext;
		private final GooglePlayServicesClient.ConnectionCallbacks mConnectionCallbacks;
		private final GooglePlayServicesClient.OnConnectionFailedListener mConnectionFailedListener;

		public Builder(Context context, GooglePlayServicesClient.ConnectionCallbacks connectionCallbacks, GooglePlayServicesClient.OnConnectionFailedListener connectionFailedListener)
		{
			mContext = context;
			mConnectionCallbacks = connectionCallbacks;
			mConnectionFailedListener = connectionFailedListener;
		}

		/** The local account grants every scope, so there is nothing to keep. */
		public Builder setScopes(String... scopes)
		{
			return this;
		}

		public PlusClient build()
		{
			return new PlusClient(this);
		}
	}

	private final Builder mBuilder;
	private String mAccountName;
	private boolean mConnected = false;

	private PlusClient(Builder builder)
	{
		mBuilder = builder;
	}

	public void connect()
	{
		new Handler(mBuilder.mContext.getMainLooper()).post(new Runnable()
		{
			@Override
			public void run()
			{
				if (testAccountName == null)
				{
					mBuilder.mConnectionFailedListener.onConnectionFailed(new ConnectionResult(null));
					return;
				}
				if (mAccountName == null)
				{
					mAccountName = testAccountName;
				}
				mConnected = true;
				mBuilder.mConnectionCallbacks.onConnected(null);
			}
		});
	}

	public void disconnect()
	{
		mConnected = false;
	}

	/** The default account's name; as with the real client, only while connected. */
	public String getAccountName()
	{
		if (!mConnected)
		{
			throw new IllegalStateException("Not connected. Call connect() and wait for onConnected() to be called.");
		}
		return mAccountName;
	}

	/** Forgets the default account; the next connect() takes the device account again. */
	public void clearDefaultAccount()
	{
		mAccountName = null;
	}
}
