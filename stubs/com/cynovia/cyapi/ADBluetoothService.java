/*
 * Stand-in for the console maker's device library (com.cynovia.cyapi): the Bluetooth link to the
 * console. The console is simulated: connect() attaches the SimConsole instead of opening a
 * serial link. As a bound Service it speaks the library's Messenger protocol: a client sends any
 * message with replyTo set, and a failed connect is answered to that Messenger with
 * ServiceState.StateConnectFail.
 */
package com.cynovia.cyapi;

import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;

import com.cynovia.cyapi.ADFunction.ServiceState;

public class ADBluetoothService extends Service {

	/** Kept static: connect() runs on a plain object, not on the bound service. */
	private static Messenger sReplyTo;
	/** A failure that happened before any client had handed over its Messenger. */
	private static boolean sFailPending;

	private Handler mHandler;
	private Messenger mMessenger;

	public ADBluetoothService() {
	}

	/** The handler gets every link state change as Message.what = ServiceState.getValue(). */
	public void SetADBluetoothService(BluetoothAdapter adapter, Handler handler) {
		mHandler = handler;
	}

	public void connect(BluetoothDevice device, Context context) {
		synchronized (ADBluetoothService.class) {
			sFailPending = false;
		}
		SimConsole.attach(context, this, device.getAddress(), null);
	}

	public void stop() {
		SimConsole.detach(this);
	}

	/** Called by the console on each link state change. */
	void report(ServiceState state) {
		if (mHandler != null)
			mHandler.obtainMessage(state.getValue()).sendToTarget();
		if (state == ServiceState.StateConnectFail) {
			synchronized (ADBluetoothService.class) {
				if (sReplyTo == null)
					sFailPending = true;
				else
					sendFail();
			}
		}
	}

	static synchronized void forgetClient() {
		sReplyTo = null;
		sFailPending = false;
	}

	private static void sendFail() {
		sFailPending = false;
		try {
			sReplyTo.send(Message.obtain(null, ServiceState.StateConnectFail.getValue()));
		} catch (RemoteException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onCreate() {
		super.onCreate();
		mMessenger = new Messenger(new Handler() {
			@Override
			public void handleMessage(Message msg) {
				synchronized (ADBluetoothService.class) {
					if (msg.replyTo != null)
						sReplyTo = msg.replyTo;
					if (sFailPending && sReplyTo != null)
						sendFail();
				}
			}
		});
	}

	@Override
	public IBinder onBind(Intent intent) {
		return mMessenger.getBinder();
	}
}
