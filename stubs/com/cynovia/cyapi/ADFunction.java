/*
 * Stand-in for the console maker's device library (com.cynovia.cyapi): the command facade the
 * pages use. The console is simulated (SimConsole). Every `new ADFunction()` is a view of the
 * same app-wide link, so all state is static.
 */
package com.cynovia.cyapi;

public class ADFunction {

	public enum ServiceState {
		StateNone(0), StateConnecting(1), StateConnected(2), StateConnectFail(3);

		private final int mValue;

		ServiceState(int value) {
			mValue = value;
		}

		public int getValue() {
			return mValue;
		}
	}

	public enum ServiceInterface {
		ServiceInterfaceBluetooth, ServiceInterfaceBluetooth_LE, ServiceInterfaceComWire
	}

	/** Set by the handshake: decimal client id (brand logo) and meter id of the console. */
	public static String ClientID;
	public static String MeterID;
	/** Set by an LE device picker when it hands a device to the launcher. */
	public static boolean openflag = false;
	/** 0 running, 1 paused, 2 stopped or idle. */
	public static volatile int miConsoleSportStatus = 2;

	private static ADBluetoothService sService;
	private static ADComWireAdapter sAdapter;
	private static ServiceInterface sInterface = ServiceInterface.ServiceInterfaceBluetooth;

	public ADFunction() {
	}

	/** Remembers the Bluetooth service; null (wired path) keeps the one already set. */
	public void SetADFunction(ADBluetoothService service) {
		if (service != null)
			sService = service;
	}

	public void setServiceInterface(ServiceInterface serviceInterface) {
		sInterface = serviceInterface;
	}

	public ServiceInterface getServiceInterface() {
		return sInterface;
	}

	public boolean isComWire() {
		return sInterface == ServiceInterface.ServiceInterfaceComWire;
	}

	public void setComWireAdapter(ADComWireAdapter adapter) {
		sAdapter = adapter;
	}

	public void disconnectComWireAdapter() {
		if (sAdapter != null) {
			sAdapter.disconnect();
			sAdapter = null;
		}
	}

	public void startComwireComm() {
		if (sAdapter != null)
			sAdapter.setComm(true);
	}

	public void stopComwireComm() {
		if (sAdapter != null)
			sAdapter.setComm(false);
	}

	public ServiceState getServiceState() {
		return SimConsole.state();
	}

	/** 1 once the handshake is done (READ is broadcast every tick), else 0. */
	public int getConnectionStatus() {
		return SimConsole.connectionStatus();
	}

	public int getSportStatus() {
		return miConsoleSportStatus;
	}

	/** Handshake; while the link is still being set up it follows by itself once connected. */
	public void iConsoleConnect() {
		SimConsole.handshake();
	}

	/** Stops the READ polling only; a workout on the console goes on. */
	public void iConsoleDisconnect() {
		SimConsole.endPolling();
	}

	public void SetDistanceType(String type) {
		SimConsole.setMiles("MI".equals(type));
	}

	public void QuickStartMode() {
		SimConsole.mode(SimConsole.MODE_QUICK, 0, 0, 0, 0, 0);
	}

	/** Targets of 0 are not set; the set ones count down. */
	public void OtherMode(int minutes, double distance, int calories) {
		SimConsole.mode(SimConsole.MODE_LOAD, minutes, distance, calories, 0, 0);
	}

	public void WattMode(int minutes, int watt) {
		SimConsole.mode(SimConsole.MODE_WATT, minutes, 0, 0, watt, 0);
	}

	public void HRCMode(int minutes, int pulse) {
		SimConsole.mode(SimConsole.MODE_HRC, minutes, 0, 0, 0, pulse);
	}

	public void setMode(int mode) {
		SimConsole.setControl(mode);
	}

	public void Start() {
		SimConsole.start();
	}

	public void Pause() {
		SimConsole.pause();
	}

	public void Stop() {
		SimConsole.stop();
	}

	public void SetRideLoad(int load) {
		SimConsole.setLoad(load);
	}

	public void SetRideWatt(int watt) {
		SimConsole.setWatt(watt);
	}

	public static String ByteToHexString(byte b) {
		return String.format("%02X", b & 0xFF);
	}
}
