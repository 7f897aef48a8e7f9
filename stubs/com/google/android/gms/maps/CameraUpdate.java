// Stand-in for Google Maps' CameraUpdate (com.google.android.gms.maps): a camera move made by
// CameraUpdateFactory and applied by GoogleMap.moveCamera.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.LatLng;

public final class CameraUpdate
{
	final LatLng mTarget;
	/** Float.NaN keeps the map's current zoom. */
	final float mZoom;

	CameraUpdate(LatLng target, float zoom)
	{
		mTarget = target;
		mZoom = zoom;
	}
}
