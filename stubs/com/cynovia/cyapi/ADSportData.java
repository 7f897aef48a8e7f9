/*
 * Stand-in for the console maker's device library (com.cynovia.cyapi): the sport data the console
 * reports. The console is simulated (SimConsole writes these fields on its own thread each tick);
 * the pages poll them.
 */
package com.cynovia.cyapi;

public class ADSportData {

	public static final int TrainingTypeIRoute = 1;
	public static final int TrainingTypeIRouteFavorite = 2;
	public static final int TrainingTypeIRouteMMF = 3;
	/** Kind of route session the app is running; 0 outside the route pages. */
	public static volatile int TrainingType = 0;

	public static volatile int TimeMinute;
	public static volatile int TimeSecond;
	/** In the unit chosen with ADFunction.SetDistanceType. */
	public static volatile double Distance;
	public static volatile int Calories;
	public static volatile int Pulse;
	public static volatile int Rpm;
	public static volatile double Watt;
	/** km/h or mph, after ADFunction.SetDistanceType. */
	public static volatile double Speed;
	public static volatile int Load;
	/** Number of load levels, reported at the handshake (16, 24 or 32). */
	public static volatile int MaxLoad;
	/** null when normal, "No pulse" or "TimeOut". */
	public static volatile String Warning;
}
