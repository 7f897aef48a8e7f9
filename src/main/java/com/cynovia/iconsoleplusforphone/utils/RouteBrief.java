package com.cynovia.iconsoleplusforphone.utils;

/**
 * The list entry of a saved route: its id in the PathUtil store, its name and its length in
 * metres. Two briefs with the same id are equal, so a brief from the list adapter is found again
 * in a freshly loaded PathUtil.getRouteBriefs().
 */
public class RouteBrief {

	private long id = 0;
	private String name = null;
	private double totalDistance = 0;

	public RouteBrief() {
	}

	RouteBrief(long id, String name, double totalDistance) {
		this.id = id;
		this.name = name;
		this.totalDistance = totalDistance;
	}

	long getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public double getTotalDistance() {
		return totalDistance;
	}

	/**
	 * Loads the whole route from the store; null when its file cannot be read.
	 */
	public RouteFavorite toRouteFavorite() {
		return PathUtil.loadRouteFavorite(id);
	}

	@Override
	public boolean equals(Object o) {
		if (!(o instanceof RouteBrief)) {
			return false;
		}
		return ((RouteBrief) o).id == id;
	}

	@Override
	public int hashCode() {
		return (int) (id ^ (id >>> 32));
	}
}
