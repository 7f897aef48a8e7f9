package com.cynovia.iconsoleplus;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.PowerManager;
import android.util.SparseArray;

/**
 * Takes the push messages (com.google.android.c2dm.intent.RECEIVE) and hands them to
 * GcmIntentService. A partial wake lock keeps the device awake from here until the service has
 * handled the message and calls completeWakefulIntent with the same intent.
 */
public class GcmBroadcastReceiver extends BroadcastReceiver {
	private static final String EXTRA_WAKE_LOCK_ID = "com.cynovia.iconsoleplus.wakelockid";
	// a lock is released after this time even if the service never completes
	private static final long WAKE_LOCK_TIMEOUT = 60 * 1000;

	private static final SparseArray<PowerManager.WakeLock> mActiveWakeLocks =
			new SparseArray<PowerManager.WakeLock>();
	private static int mNextId = 1;

	@Override
	public void onReceive(Context context, Intent intent) {
		ComponentName comp = new ComponentName(context.getPackageName(),
				GcmIntentService.class.getName());
		startWakefulService(context, intent.setComponent(comp));
		setResultCode(Activity.RESULT_OK);
	}

	private static ComponentName startWakefulService(Context context, Intent intent) {
		synchronized (mActiveWakeLocks) {
			int id = mNextId;
			mNextId++;
			if (mNextId <= 0) {
				mNextId = 1;
			}

			intent.putExtra(EXTRA_WAKE_LOCK_ID, id);
			ComponentName comp = context.startService(intent);
			if (comp == null) {
				return null;
			}

			PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
			PowerManager.WakeLock wl = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK,
					"GcmBroadcastReceiver:" + comp.flattenToShortString());
			wl.setReferenceCounted(false);
			wl.acquire(WAKE_LOCK_TIMEOUT);
			mActiveWakeLocks.put(id, wl);
			return comp;
		}
	}

	/**
	 * Releases the wake lock taken when the intent was received. Returns false when the intent
	 * did not come through this receiver or its lock has already been released.
	 */
	public static boolean completeWakefulIntent(Intent intent) {
		int id = intent.getIntExtra(EXTRA_WAKE_LOCK_ID, 0);
		if (id == 0) {
			return false;
		}
		synchronized (mActiveWakeLocks) {
			PowerManager.WakeLock wl = mActiveWakeLocks.get(id);
			if (wl == null) {
				return false;
			}
			wl.release();
			mActiveWakeLocks.remove(id);
			return true;
		}
	}
}
