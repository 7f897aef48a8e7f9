// Stand-in for Google Maps' BitmapDescriptorFactory (com.google.android.gms.maps.model): makes
// marker icons from the app's drawable resources.
package com.google.android.gms.maps.model;

public final class BitmapDescriptorFactory
{
	private BitmapDescriptorFactory()
	{
	}

	public static BitmapDescriptor fromResource(int resourceId)
	{
		return new BitmapDescriptor(resourceId);
	}
}
