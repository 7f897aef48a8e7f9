// Stand-in for Google Maps' UiSettings (com.google.android.gms.maps): the on-map controls a
// GoogleMap shows. The stand-in renderer draws no controls, it only keeps the choices.
package com.google.android.gms.maps;

public final class UiSettings
{
	boolean mMyLocationButtonEnabled = true;
	boolean mZoomControlsEnabled = true;

	UiSettings()
	{
	}

	public void setMyLocationButtonEnabled(boolean enabled)
	{
		mMyLocationButtonEnabled = enabled;
	}

	public void setZoomControlsEnabled(boolean enabled)
	{
		mZoomControlsEnabled = enabled;
	}
}
