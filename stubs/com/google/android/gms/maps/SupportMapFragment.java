// Stand-in for Google Maps' SupportMapFragment (com.google.android.gms.maps), a support-v4
// Fragment that a layout declares with <fragment class="com.google.android.gms.maps.SupportMapFragment">.
// Its GoogleMap exists from construction, so getMap() works straight after setContentView, and
// its view is the stand-in renderer's plain View for that map.
package com.google.android.gms.maps;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class SupportMapFragment extends Fragment
{
	private final GoogleMap mMap = new GoogleMap();

	public SupportMapFragment()
	{
	}

	public GoogleMap getMap()
	{
		return mMap;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		return mMap.createView(inflater.getContext());
	}
}
