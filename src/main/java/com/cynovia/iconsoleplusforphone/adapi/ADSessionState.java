/*
 * Lists the session states and places each in a created, opened or closed group; isOpened and
 * isClosed test the group. So EXPIRED and CLOSED_LOGIN_FAILED both count as closed, and OPENING
 * counts as neither opened nor closed.
 */
package com.cynovia.iconsoleplusforphone.adapi;

public enum ADSessionState {
  	CREATED(Category.CREATED_CATEGORY), 
  	OPENING(Category.CREATED_CATEGORY), 
  	OPENED(Category.OPENED_CATEGORY), 
  	CLOSED_LOGIN_FAILED(Category.CLOSED_CATEGORY), 
  	CLOSED(Category.CLOSED_CATEGORY),  	
  	EXPIRED(Category.CLOSED_CATEGORY);
  	
  	private enum Category {

        CREATED_CATEGORY,

        OPENED_CATEGORY,

        CLOSED_CATEGORY
  	}
  	
  	private final Category category;
  	
  	private ADSessionState(Category category) {
  		this.category = category;
  	}
  	
  	public boolean isOpened() {
  		return category == Category.OPENED_CATEGORY;
  	}

  	public boolean isClosed() {
  		return category == Category.CLOSED_CATEGORY;
  	}
}
