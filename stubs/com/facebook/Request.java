// Stand-in for the Facebook SDK's Request (com.facebook, SDK 3.x): the "me" request. Instead of
// asking the Graph API, it reads the user id back out of the session's access token (see
// Session) and answers on the main thread.
package com.facebook;

import android.os.Handler;
import android.os.Looper;

import com.facebook.model.GraphUser;

import java.util.HashMap;
import java.util.Map;

public class Request
{
	public interface GraphUserCallback
	{
		void onCompleted(GraphUser user, Response response);
	}

	private Request()
	{
	}

	/** Calls back with the session's user, or with null when the session is not open. */
	public static void executeMeRequestAsync(final Session session, final GraphUserCallback callback)
	{
		new Handler(Looper.getMainLooper()).post(new Runnable()
		{
			@Override
			public void run()
			{
				GraphUser user = null;
				if (session.isOpened())
				{
					final Map<String, Object> fields = new HashMap<String, Object>();
					fields.put("id", session.getAccessToken().substring(Session.TOKEN_PREFIX.length()));
					user = new GraphUser()
					{
						@Override
						public Map<String, Object> asMap()
						{
							return fields;
						}
					};
				}
				callback.onCompleted(user, new Response());
			}
		});
	}
}
