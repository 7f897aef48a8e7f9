// Stand-in for Google Maps' BitmapDescriptor (com.google.android.gms.maps.model): names the
// drawable resource a marker is drawn with.
package com.google.android.gms.maps.model;

import android.content.res.Resources;
import android.graphics.drawable.Drawable;

public final class BitmapDescriptor
{
	private final int mResourceId;

	BitmapDescriptor(int resourceId)
	{
		mResourceId = resourceId;
	}

	/** Used by the stand-in renderer (GoogleMap) to draw the marker. */
	public Drawable loadDrawable(Resources resources)
	{
		return resources.getDrawable(mResourceId);
	}
}
