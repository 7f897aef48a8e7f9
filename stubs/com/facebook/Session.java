// Stand-in for the Facebook SDK's Session (com.facebook, SDK 3.x): a local sign-in with no login
// screen and no network. Opening a session signs in the Facebook user testUserId (tests may set
// another, or null for a login that fails) and tells the StatusCallback on the main thread, with
// the access token "fbtoken-<user id>" that the stand-in server accepts for that user.
package com.facebook;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;

import java.util.List;

public class Session
{
	/** The Facebook user id the stand-in signs in as. */
	public static String testUserId = "100000000000001";

	static final String TOKEN_PREFIX = "fbtoken-";

	public interface StatusCallback
	{
		void call(Session session, SessionState state, Exception exception);
	}

	private static Session sActiveSession;

	private SessionState mState = SessionState.CREATED;
	private String mAccessToken;

	private Session()
	{
	}

	/**
	 * Makes a new active session and opens it for reading. The stand-in needs no login screen,
	 * so allowLoginUI makes no difference, and it grants the permissions asked for.
	 */
	public static Session openActiveSession(Activity activity, boolean allowLoginUI, final StatusCallback callback, List<String> permissions)
	{
		final Session session = new Session();
		sActiveSession = session;
		new Handler(activity.getMainLooper()).post(new Runnable()
		{
			@Override
			public void run()
			{
				String userId = testUserId;
				if (userId == null)
				{
					session.mState = SessionState.CLOSED_LOGIN_FAILED;
					callback.call(session, session.mState, new Exception("Log in attempt aborted."));
				}
				else
				{
					session.mAccessToken = TOKEN_PREFIX + userId;
					session.mState = SessionState.OPENED;
					callback.call(session, session.mState, null);
				}
			}
		});
		return session;
	}

	public static Session getActiveSession()
	{
		return sActiveSession;
	}

	public boolean isOpened()
	{
		return mState == SessionState.OPENED;
	}

	public String getAccessToken()
	{
		return mAccessToken;
	}

	/** Closes the session, forgets its token and stops it being the active session. */
	public void closeAndClearTokenInformation()
	{
		mState = SessionState.CLOSED;
		mAccessToken = null;
		if (sActiveSession == this)
		{
			sActiveSession = null;
		}
	}

	/**
	 * Hands a login screen's result to the session. The stand-in opens sessions without a login
	 * screen, so no result is ever its own and it reports false.
	 */
	public boolean onActivityResult(Activity currentActivity, int requestCode, int resultCode, Intent data)
	{
		return false;
	}
}
