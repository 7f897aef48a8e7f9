/*
 * Stand-in for the BLE library (com.issc): the GATT listener types the app registers with
 * LeService. No console is reached over BLE here; the console is simulated behind
 * com.cynovia.cyapi.
 */
package com.issc.gatt;

public class Gatt {

	/** Receives GATT events from LeService. */
	public interface Listener {
	}

	/** Base listener that carries the tag its owner logs under. */
	public static class ListenerHelper implements Listener {
		protected final String mTag;

		public ListenerHelper(String tag) {
			mTag = tag;
		}
	}
}
