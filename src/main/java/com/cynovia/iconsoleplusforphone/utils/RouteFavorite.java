package com.cynovia.iconsoleplusforphone.utils;

import com.cynovia.iconsoleplusforphone.ADElevationPoint;
import com.cynovia.iconsoleplusforphone.ADPathPoint;

import java.util.ArrayList;
import java.util.List;

/**
 * A whole saved route: its path vertices (metres along the route), its elevation profile and its
 * length in metres. Gson reads and writes it (preload_routes.json and the PathUtil store), so it
 * keeps a no-argument constructor and plain fields.
 */
public class RouteFavorite {

	private String name = null;
	private double totalDistance = 0;
	private double maxElevation = 0;
	private double minElevation = 0;
	private ArrayList<ADPathPoint> pathPoints = new ArrayList<ADPathPoint>();
	private ArrayList<ADElevationPoint> elevationPoints = new ArrayList<ADElevationPoint>();

	public RouteFavorite() {
	}

	public String getName() {
		return name;
	}

	public double getTotalDistance() {
		return totalDistance;
	}

	public void setTotalDistance(double totalDistance) {
		this.totalDistance = totalDistance;
	}

	public void setMaxElevation(double maxElevation) {
		this.maxElevation = maxElevation;
	}

	public void setMinElevation(double minElevation) {
		this.minElevation = minElevation;
	}

	public List<ADPathPoint> getPathPoints() {
		return pathPoints;
	}

	/**
	 * Copies the list: ADMapUtility passes its live list, which it clears and refills later.
	 */
	public void setPathPoints(List<ADPathPoint> points) {
		pathPoints = new ArrayList<ADPathPoint>(points);
	}

	public List<ADElevationPoint> getElevationPoints() {
		return elevationPoints;
	}

	public void setElevationPoints(List<ADElevationPoint> points) {
		elevationPoints = new ArrayList<ADElevationPoint>(points);
	}
}
