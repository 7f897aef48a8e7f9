/*
 * Stand-in for the exercise console behind the console maker's device library: a simulated
 * console. ADBluetoothService.connect and ADComWireAdapter.connect attach it; it answers after
 * half a tick, does the handshake (ClientID, MeterID, MaxLoad) and then ticks on its own timer
 * thread, one console second per tick. Each tick it works out time, distance, speed, rpm, load,
 * watt, pulse and calories from the commands it got (mode, targets, start/pause/stop, load, watt)
 * and a simple rider model, writes them to ADSportData and, while handshaked, broadcasts "READ".
 * The public static fields are its settings (tests and the start command change them).
 */
package com.cynovia.cyapi;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.cynovia.cyapi.ADFunction.ServiceState;

public final class SimConsole {

	/** Real milliseconds per tick; each tick is one second of console time. */
	public static volatile long tickMillis = 1000;
	/** The console answers only while on: a connect then fails (Bluetooth) or times out (wired). */
	public static volatile boolean poweredOn = true;
	/** When set, only the Bluetooth device with this address is the console; null: any device. */
	public static volatile String consoleAddress = null;
	/** What the handshake reports. maxLoad is 16, 24 or 32. */
	public static volatile int clientId = 0;
	public static volatile String meterId = "1";
	public static volatile int maxLoad = 16;
	/** Cadence the rider keeps at the lightest load; the heaviest takes 10 rpm off. */
	public static volatile int riderRpm = 70;
	/** false: no chest strap, so Pulse is 0 and Warning "No pulse" while running. */
	public static volatile boolean pulseStrap = true;
	/** Console seconds of pause after which the console ends the workout with "TimeOut". */
	public static volatile int pauseTimeout = 240;

	static final int MODE_QUICK = 0, MODE_LOAD = 1, MODE_WATT = 2, MODE_HRC = 3;
	private static final double MILE = 1.609344;
	private static final int REST_PULSE = 70;
	/** Unanswered wired polls (at full volume) after which the link counts as lost. */
	private static final int MAX_MISSED = 3;

	private static Timer sTimer;
	private static boolean sTicking;
	private static volatile Context sContext;
	private static ADBluetoothService sService;
	private static String sAddress;
	private static ADComWireAdapter sWire;
	private static volatile ServiceState sState = ServiceState.StateNone;
	private static volatile int sConnection;
	private static int sMissed, sLinkId;
	/** Counts reset(): broadcasts queued before a reset are not sent after it. */
	private static volatile int sResets;

	private static boolean sMiles;
	private static int sMode, sLoad = 1, sTargetSeconds, sTargetKcal, sTargetWatt, sTargetPulse;
	private static int sSeconds, sPaused, sRpm;
	private static double sTargetKm, sKm, sKcal, sWatt, sPulse;

	private SimConsole() {
	}

	/**
	 * Drops the link, idles the console and puts the settings back to their defaults, e.g.
	 * between tests that share the class loader.
	 */
	public static synchronized void reset() {
		sResets++;
		drop();
		sContext = null;
		ADBluetoothService.forgetClient();
		ADFunction.miConsoleSportStatus = 2;
		tickMillis = 1000;
		poweredOn = true;
		consoleAddress = null;
		clientId = 0;
		meterId = "1";
		maxLoad = 16;
		riderRpm = 70;
		pulseStrap = true;
		pauseTimeout = 240;
	}

	// ---- link ----

	static synchronized void attach(Context context, ADBluetoothService service, String address,
			ADComWireAdapter wire) {
		sContext = context.getApplicationContext();
		sService = service;
		sAddress = address;
		sWire = wire;
		sConnection = 0;
		sMissed = 0;
		final int link = ++sLinkId;
		setState(ServiceState.StateConnecting);
		schedule(new Job() {
			void work() {
				answerConnect(link);
			}
		}, tickMillis / 2);
		if (!sTicking) {
			sTicking = true;
			schedule(new Tick(), tickMillis);
		}
	}

	static synchronized void detach(Object link) {
		if (link != null && (link == sService || link == sWire))
			drop();
	}

	private static void drop() {
		sLinkId++;
		sConnection = 0;
		setState(ServiceState.StateNone);
		sService = null;
		sWire = null;
	}

	private static void setState(ServiceState state) {
		sState = state;
		if (sService != null)
			sService.report(state);
	}

	static ServiceState state() {
		return sState;
	}

	static int connectionStatus() {
		return sConnection;
	}

	/** Whether the console answers a poll over the current link. */
	private static boolean answers(List<Intent> out) {
		if (sWire != null)
			return sWire.exchange(poweredOn, out);
		return poweredOn && (consoleAddress == null || consoleAddress.equalsIgnoreCase(sAddress));
	}

	private static void answerConnect(int link) {
		List<Intent> out = new ArrayList<Intent>();
		synchronized (SimConsole.class) {
			if (link != sLinkId || sState != ServiceState.StateConnecting)
				return;
			if (answers(out))
				connected();
			else if (sWire == null)
				setState(ServiceState.StateConnectFail);
			// a wired link keeps polling on the ticks until it times out
		}
		send(out);
	}

	private static void connected() {
		sMissed = 0;
		setState(ServiceState.StateConnected);
		doHandshake();
	}

	private static void doHandshake() {
		ADFunction.ClientID = String.valueOf(clientId);
		ADFunction.MeterID = meterId;
		ADSportData.MaxLoad = maxLoad;
		sLoad = clamp(sLoad);
		ADSportData.Load = sLoad;
		sConnection = 1;
	}

	static synchronized void handshake() {
		if (sState == ServiceState.StateConnected)
			doHandshake();
	}

	static synchronized void endPolling() {
		sConnection = 0;
	}

	private static void tick() {
		List<Intent> out = new ArrayList<Intent>();
		synchronized (SimConsole.class) {
			boolean linked = sState == ServiceState.StateConnected;
			boolean answered = false;
			if (linked || (sWire != null && sState == ServiceState.StateConnecting)) {
				answered = answers(out);
				if (answered) {
					if (!linked)
						connected();
					sMissed = 0;
				} else if (sWire != null && !sWire.raising() && ++sMissed >= MAX_MISSED) {
					drop();
					out.add(new Intent("__Comwire__Connection__Timeout__"));
				}
			}
			if (answered) {
				if (ADFunction.miConsoleSportStatus != 2) {
					step();
					publish();
				}
				if (sConnection == 1)
					out.add(new Intent("READ"));
			}
		}
		send(out);
	}

	/** Broadcasts from the main thread, as the app's own broadcasts are sent. */
	private static void send(final List<Intent> out) {
		if (out.isEmpty())
			return;
		final int resets = sResets;
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				Context context = sContext;
				if (resets != sResets || context == null)
					return;
				for (Intent intent : out) {
					intent.setPackage(context.getPackageName());
					context.sendBroadcast(intent);
				}
			}
		});
	}

	private static synchronized void schedule(TimerTask task, long delay) {
		if (sTimer == null)
			sTimer = new Timer("SimConsole", true);
		sTimer.schedule(task, Math.max(1, delay));
	}

	private abstract static class Job extends TimerTask {
		abstract void work();

		public void run() {
			try {
				work();
			} catch (RuntimeException e) {
				Log.e("SimConsole", "console job failed", e);
			}
		}
	}

	private static final class Tick extends Job {
		void work() {
			try {
				tick();
			} finally {
				schedule(new Tick(), tickMillis);
			}
		}
	}

	// ---- commands (they reach the console only over a connected link) ----

	private static boolean linked() {
		return sState == ServiceState.StateConnected;
	}

	private static int clamp(int load) {
		return Math.max(1, Math.min(ADSportData.MaxLoad, load));
	}

	static synchronized void setMiles(boolean miles) {
		if (linked())
			sMiles = miles;
	}

	/** New session: counters reset, targets stored (0 = none), stopped until Start. */
	static synchronized void mode(int mode, int minutes, double distance, int kcal, int watt,
			int pulse) {
		if (!linked())
			return;
		sMode = mode;
		sTargetSeconds = minutes * 60;
		sTargetKm = sMiles ? distance * MILE : distance;
		sTargetKcal = kcal;
		sTargetWatt = watt;
		sTargetPulse = pulse;
		sSeconds = 0;
		sPaused = 0;
		sKm = 0;
		sKcal = 0;
		sWatt = 0;
		sRpm = 0;
		sLoad = 1;
		sPulse = pulseStrap ? REST_PULSE : 0;
		ADSportData.Warning = null;
		ADFunction.miConsoleSportStatus = 2;
		publish();
	}

	static synchronized void setControl(int mode) {
		if (linked())
			sMode = mode;
	}

	static synchronized void start() {
		if (!linked())
			return;
		sPaused = 0;
		ADSportData.Warning = null;
		ADFunction.miConsoleSportStatus = 0;
	}

	static synchronized void pause() {
		if (!linked() || ADFunction.miConsoleSportStatus != 0)
			return;
		sPaused = 0;
		ADFunction.miConsoleSportStatus = 1;
		publish();
	}

	static synchronized void stop() {
		if (linked())
			ADFunction.miConsoleSportStatus = 2;
	}

	static synchronized void setLoad(int load) {
		if (!linked())
			return;
		sLoad = clamp(load);
		ADSportData.Load = sLoad;
	}

	static synchronized void setWatt(int watt) {
		if (linked())
			sTargetWatt = watt;
	}

	// ---- one console second ----

	private static void step() {
		if (ADFunction.miConsoleSportStatus == 1) {
			sPulse = pulseStrap ? sPulse + (REST_PULSE - sPulse) * 0.1 : 0;
			if (++sPaused >= pauseTimeout) {
				ADSportData.Warning = "TimeOut";
				ADFunction.miConsoleSportStatus = 2;
			}
			return;
		}
		int max = ADSportData.MaxLoad;
		sRpm = Math.max(0, riderRpm - 10 * sLoad / max);
		if (sMode == MODE_WATT) {
			// the brake sets the load that holds the target power at this cadence, as far as its
			// levels reach: too slow a cadence stays below the target even at the top level
			if (sRpm > 0)
				sLoad = clamp((int) Math.round(sTargetWatt * max / (3.2 * sRpm)));
			sWatt = 3.2 * sLoad * sRpm / max;
		} else {
			if (sMode == MODE_HRC && pulseStrap && sSeconds % 3 == 0) {
				if (sPulse < sTargetPulse - 2)
					sLoad = clamp(sLoad + 1);
				else if (sPulse > sTargetPulse + 2)
					sLoad = clamp(sLoad - 1);
			}
			sWatt = 3.2 * sLoad * sRpm / max;
		}
		sPulse = pulseStrap ? sPulse + (REST_PULSE + 0.4 * sWatt - sPulse) * 0.1 : 0;
		if (!pulseStrap)
			ADSportData.Warning = "No pulse";
		else if ("No pulse".equals(ADSportData.Warning))
			ADSportData.Warning = null;
		sSeconds++;
		sKm += 0.35 * sRpm / 3600;
		sKcal += sWatt / 1046;
	}

	/** Targeted quantities count down to exactly 0 and hold there; the others count up. */
	private static void publish() {
		int t = sTargetSeconds > 0 ? Math.max(0, sTargetSeconds - sSeconds) : sSeconds;
		ADSportData.TimeMinute = t / 60;
		ADSportData.TimeSecond = t % 60;
		double unit = sMiles ? MILE : 1;
		double km = sTargetKm > 0 ? Math.max(0, sTargetKm - sKm) : sKm;
		ADSportData.Distance = Math.round(km / unit * 100) / 100.0;
		ADSportData.Calories = sTargetKcal > 0 ? Math.max(0, sTargetKcal - (int) sKcal) : (int) sKcal;
		boolean moving = ADFunction.miConsoleSportStatus == 0;
		ADSportData.Rpm = moving ? sRpm : 0;
		ADSportData.Watt = moving ? Math.round(sWatt) : 0;
		ADSportData.Speed = moving ? Math.round(0.35 * sRpm / unit * 10) / 10.0 : 0;
		ADSportData.Load = sLoad;
		ADSportData.Pulse = (int) Math.round(sPulse);
	}
}
