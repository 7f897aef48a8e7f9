// Stand-in for Google Play services' GoogleAuthUtil (com.google.android.gms.auth): gives an
// OAuth2 token for a device account. The stand-in token is "gtoken-<account name>", which the
// stand-in server's "gologin" turns back into the account's e-mail address.
package com.google.android.gms.auth;

import android.content.Context;

public final class GoogleAuthUtil
{
	static final String TOKEN_PREFIX = "gtoken-";

	private GoogleAuthUtil()
	{
	}

	/** The local account has granted every scope, so the token does not depend on scope. */
	public static String getToken(Context context, String accountName, String scope) throws UserRecoverableAuthException
	{
		return TOKEN_PREFIX + accountName;
	}
}
