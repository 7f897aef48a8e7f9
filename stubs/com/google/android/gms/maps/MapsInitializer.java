// Stand-in for Google Maps' MapsInitializer (com.google.android.gms.maps). The real one loads
// the maps library from Google Play services before CameraUpdateFactory and
// BitmapDescriptorFactory may be used; the stand-in classes are plain Java and are ready at once.
package com.google.android.gms.maps;

import android.content.Context;

public final class MapsInitializer
{
	private MapsInitializer()
	{
	}

	public static void initialize(Context context)
	{
		// Nothing to load: see the comment at the top.
	}
}
