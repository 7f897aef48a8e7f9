// Stand-in for the MapMyFitness SDK's route search filter (com.mapmyfitness.mmdk.route.
// MmdkRouteFilter). Distances and the radius are in metres; every setter returns the filter.
package com.mapmyfitness.mmdk.route;

import android.location.Location;

public class MmdkRouteFilter {

	public enum MmdkRouteType {
		NEARBY
	}

	private boolean mIncludeUnsaved = true;
	private MmdkRouteType mRouteType = MmdkRouteType.NEARBY;
	private double mMinDistance = 1000;
	private double mMaxDistance = 20000;
	private double mSearchRadius = 5000;
	private int mStartRecordIndex = 0;
	private Location mLocation;

	public MmdkRouteFilter setIncludeUnsaved(boolean includeUnsaved) {
		mIncludeUnsaved = includeUnsaved;
		return this;
	}

	public MmdkRouteFilter setRouteType(MmdkRouteType routeType) {
		mRouteType = routeType;
		return this;
	}

	public MmdkRouteFilter setMinDistance(double minDistance) {
		mMinDistance = minDistance;
		return this;
	}

	public MmdkRouteFilter setMaxDistance(double maxDistance) {
		mMaxDistance = maxDistance;
		return this;
	}

	public MmdkRouteFilter setSearchRadius(double searchRadius) {
		mSearchRadius = searchRadius;
		return this;
	}

	public MmdkRouteFilter setStartRecordIndex(int startRecordIndex) {
		mStartRecordIndex = startRecordIndex;
		return this;
	}

	public MmdkRouteFilter setLocation(Location location) {
		mLocation = location;
		return this;
	}

	double getMinDistance() {
		return mMinDistance;
	}

	double getMaxDistance() {
		return mMaxDistance;
	}

	double getSearchRadius() {
		return mSearchRadius;
	}

	int getStartRecordIndex() {
		return mStartRecordIndex;
	}

	Location getLocation() {
		return mLocation;
	}
}
