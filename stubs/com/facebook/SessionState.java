// Stand-in for the Facebook SDK's SessionState (com.facebook, SDK 3.x): the states a stand-in
// Session goes through.
package com.facebook;

public enum SessionState
{
	CREATED,
	OPENED,
	CLOSED_LOGIN_FAILED,
	CLOSED
}
