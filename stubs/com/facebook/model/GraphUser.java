// Stand-in for the Facebook SDK's GraphUser (com.facebook.model, SDK 3.x): the signed-in user's
// Graph API fields as a map ("id" is the user id).
package com.facebook.model;

import java.util.Map;

public interface GraphUser
{
	Map<String, Object> asMap();
}
