// Stand-in for Google Maps' LatLng (com.google.android.gms.maps.model.LatLng): a geographic point
// in degrees. Like the real class it keeps the latitude within -90..90 and wraps the longitude
// into -180..180. Gson (de)serialises it through the two public fields.
package com.google.android.gms.maps.model;

public final class LatLng
{
	public final double latitude;
	public final double longitude;

	public LatLng(double latitude, double longitude)
	{
		this.latitude = Math.max(-90d, Math.min(90d, latitude));
		this.longitude = (longitude >= -180d && longitude < 180d) ? longitude : ((longitude - 180d) % 360d + 360d) % 360d - 180d;
	}

	@Override
	public boolean equals(Object o)
	{
		if (!(o instanceof LatLng))
		{
			return false;
		}
		LatLng other = (LatLng) o;
		return Double.compare(latitude, other.latitude) == 0 && Double.compare(longitude, other.longitude) == 0;
	}

	@Override
	public int hashCode()
	{
		long bits = Double.doubleToLongBits(latitude) * 31 + Double.doubleToLongBits(longitude);
		return (int) (bits ^ (bits >>> 32));
	}

	@Override
	public String toString()
	{
		return "lat/lng: (" + latitude + "," + longitude + ")";
	}
}
