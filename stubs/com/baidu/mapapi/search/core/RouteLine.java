// Stand-in for the Baidu map SDK's RouteLine (com.baidu.mapapi.search.core.RouteLine): a planned
// route as a list of steps, with its length in metres and its travel time in seconds.
package com.baidu.mapapi.search.core;

import java.util.List;

public class RouteLine<T> {

    private List<T> mSteps;
    private int mDistance;
    private int mDuration;

    protected RouteLine(List<T> steps, int distance, int duration) {
        mSteps = steps;
        mDistance = distance;
        mDuration = duration;
    }

    public List<T> getAllStep() {
        return mSteps;
    }

    public int getDistance() {
        return mDistance;
    }

    public int getDuration() {
        return mDuration;
    }
}
