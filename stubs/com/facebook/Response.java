// Stand-in for the Facebook SDK's Response (com.facebook, SDK 3.x). The app only receives it in
// Request.GraphUserCallback and reads nothing from it; the stand-in's answer is the GraphUser.
package com.facebook;

public class Response
{
	Response()
	{
	}
}
