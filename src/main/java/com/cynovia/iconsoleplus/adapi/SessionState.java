package com.cynovia.iconsoleplus.adapi;

/**
 * The tablet pages' name for the session states. It holds the same states as
 * com.cynovia.iconsoleplusforphone.adapi.ADSessionState, so Session maps one to the other by name.
 */
public enum SessionState {
  	CREATED, 
  	OPENING, 
  	OPENED, 
  	CLOSED_LOGIN_FAILED, 
  	CLOSED,  	
  	EXPIRED
}
