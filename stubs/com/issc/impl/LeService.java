/*
 * Stand-in for the BLE library (com.issc): the service that holds the GATT connection and the
 * registered listeners. The console is simulated behind com.cynovia.cyapi, so no GATT link is
 * opened here; the service binds locally and keeps its listeners.
 */
package com.issc.impl;

import java.util.ArrayList;
import java.util.List;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;

import com.issc.gatt.Gatt;

public class LeService extends Service {

	public class LocalBinder extends Binder {
		public LeService getService() {
			return LeService.this;
		}
	}

	private final IBinder mBinder = new LocalBinder();
	private final List<Gatt.Listener> mListeners = new ArrayList<Gatt.Listener>();

	@Override
	public IBinder onBind(Intent intent) {
		return mBinder;
	}

	/** Registers a listener once; false if it was already registered. */
	public boolean addListener(Gatt.Listener listener) {
		synchronized (mListeners) {
			if (mListeners.contains(listener))
				return false;
			return mListeners.add(listener);
		}
	}
}
