// Stand-in for Google Play services' UserRecoverableAuthException (com.google.android.gms.auth):
// getToken's failure that the user can fix on the screen getIntent() names (for example by
// granting consent). The stand-in's local account has granted everything, so its getToken never
// throws it; the app catches it.
package com.google.android.gms.auth;

import android.content.Intent;

public class UserRecoverableAuthException extends Exception
{
	private final Intent mIntent;

	public UserRecoverableAuthException(String message, Intent intent)
	{
		super(message);
		mIntent = intent;
	}

	public Intent getIntent()
	{
		return mIntent;
	}
}
