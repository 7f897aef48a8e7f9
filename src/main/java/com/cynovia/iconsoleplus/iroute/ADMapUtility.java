/*
 * Builds a route as an ordered list of path points, each with a cumulative distance and a bearing,
 * from a Google Directions response, a saved RouteFavorite or an MMDK route, and then follows a
 * runner along it. The loaders fill mPathPoints, store the total length in metres and in the
 * user's unit (kilometres or miles per PreferenceHelper), report the polyline to the
 * ADMapUtilityListener and hand elevation data to the ADAltitudeView. For Directions routes,
 * elevations are fetched by a Handler message that starts a background thread against the Google
 * Elevation API, and the reply is parsed back on the Handler into mElevationPoints. During a
 * workout, updateCurrentDistance, setInclineDot and calcCurrentLoad turn a distance in user units
 * into a map position, a chart marker and a load level. These methods need a loaded route, since
 * they read the shared point lists and the altitude view set by the loaders.
 */
package com.cynovia.iconsoleplus.iroute;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.location.Location;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.widget.Toast;

import com.cynovia.cyapi.ADSportData;
import com.cynovia.iconsoleplus.utils.RouteFavorite;
import com.baidu.navisdk.R;
import com.google.android.gms.maps.model.LatLng;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.mapmyfitness.mmdk.Mmdk;
import com.mapmyfitness.mmdk.error.MmdkError;
import com.mapmyfitness.mmdk.route.MmdkRoute;
import com.mapmyfitness.mmdk.route.MmdkRouteData;
import com.mapmyfitness.mmdk.route.MmdkRouteManager;

import java.io.BufferedWriter;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.ParseException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ADMapUtility {
	/**
	 * Compared in metres against the runner's progress in updateCurrentDistance; the trail
	 * polyline is only rebuilt after the runner moves more than this far past the last rebuild.
	 */
	private static final double MIN_UPDATE_DISTANCE = 3.299999952316284;
	/**
	 * Static, so all instances share one flag; getStreetViewRequset reads and sets it while
	 * holding a lock on the class.
	 */
	public static boolean bRequesting = false;
	/**
	 * Route points in order from the start; the loaders give each point its cumulative distance in
	 * metres from the first point and its bearing in degrees toward the next point.
	 */
	public ArrayList<ADPathPoint> mPathPoints = new ArrayList<ADPathPoint>();
	/**
	 * Elevation samples, each with a cumulative distance in metres along the samples; filled by
	 * drawchart, drawchartMmf or a favorite, and read by calcCurrentLoad.
	 */
	private ArrayList<ADElevationPoint> mElevationPoints = new ArrayList<ADElevationPoint>();
	private ADMapUtilityListener mListener = null;
	/**
	 * Totals of the loaded route, in metres and in kilometres or miles per
	 * PreferenceHelper.isMetric; both stay zero until a loader succeeds.
	 */
	private double mTotalDistanceInMeter;
	private double mTotalDistanceInUserUnit;
	private String mUserUnit;
	private ADAltitudeView mADAltitudeView;
	AsyncHttpClient mAsyncHttpClinet = new AsyncHttpClient();
	int indexflag = 0;
	/**
	 * Created in the constructor without a Looper argument, so it binds to the constructing
	 * thread's Looper; it receives the elevation URL posted by getDirection.
	 */
	MyHandler elevationHandler = null;
	
	Context mAppContext;
	private int mStreetViewWidth;
	private int mStreetViewHeight;
	
	/**
	 * Scales the requested Street View size so the longer side is 640 and the aspect ratio is
	 * kept; e.g. 1280x720 becomes 640x360 and 300x600 becomes 320x640, and equal sides become
	 * 640x640 through the width branch. The constructing thread needs a Looper, because
	 * elevationHandler and the handler field are created here with the no-argument Handler
	 * constructor.
	 */
	public ADMapUtility(Context context, ADMapUtilityListener listener, int url_width, int url_height) {
		mAppContext = context;
		mListener = listener;
		
		elevationHandler =new MyHandler();

		
		int max_size = Math.max(url_width, url_height);
		if (max_size == url_width) {
			// width is the larger
			url_height = (int)((double)(640 * url_height) / url_width);
			url_width = 640;
		} else {
			// height is the larger
			url_width = (int)((double)(640 * url_width) / url_height);
			url_height = 640;
		}
		
		mStreetViewWidth  = url_width;
		mStreetViewHeight = url_height;
	}
	
	/**
	 * Applies the constructor's scaling to a new view size; the result only affects later Street
	 * View requests, since the size is read when each URL is built.
	 */
	public void setSize(int url_width, int url_height) {
		int max_size = Math.max(url_width, url_height);
		if (max_size == url_width) {
			// width is the larger
			url_height = (int)((double)(640 * url_height) / url_width);
			url_width = 640;
		} else {
			// height is the larger
			url_width = (int)((double)(640 * url_width) / url_height);
			url_height = 640;
		}
		
		mStreetViewWidth  = url_width;
		mStreetViewHeight = url_height;
	}
	
	/**
	 * Decodes the encoded polyline format used in Directions responses. Each coordinate is a
	 * signed delta from the previous one, written as 5-bit chunks offset by 63, with bit 0x20 set
	 * on every chunk except the last. The deltas are summed into lat and lng, which hold degrees
	 * times 1E5. An empty string yields an empty list, and a string that ends inside a value makes
	 * charAt throw StringIndexOutOfBoundsException.
	 */
	private List<ADPathPoint> decodePolylines(String poly) {
		int len = poly.length();
		int index = 0;
		int lat = 0;
		int lng = 0;
		ArrayList<ADPathPoint> decoded_points = new ArrayList<ADPathPoint>();

		while (index < len) {
			int b;
			int shift = 0;
			int result = 0;
			// Chunks come low bits first: each chunk's 5 bits are shifted in 5 places above the
			// previous chunk.
			do {
				b = (int)poly.charAt(index++) - 63;
				result |= (b & 0x1f) << shift;
				shift += 5;
			} while (b >= 0x20);
			int dlat;
			// Bit 0 carries the sign; e.g. a result of 3 gives ~1 = -2, and a result of 4 gives 2.
			if ((result & 1) != 0)
				dlat = ~(result >> 1);
			else
				dlat = result >> 1;
			lat += dlat;

			shift = 0;
			result = 0;
			do {
				b = (int)poly.charAt(index++) - 63;
				result |= (b & 0x1f) << shift;
				shift += 5;
			} while (b >= 0x20);
			int dlng;
			if ((result & 1) != 0)
				dlng = ~(result >> 1);
			else
				dlng = result >> 1;
			lng += dlng;

			// Undoes the 1E5 fixed-point scale; e.g. an accumulated lat of 3850000 becomes 38.5
			// degrees.
			LatLng latLng = new LatLng((double)lat / 1E5, (double)lng / 1E5);
			ADPathPoint pathPoint = new ADPathPoint();
			pathPoint.setLatLng(latLng);
			decoded_points.add(pathPoint);
		}
		return decoded_points;
	}
	
 
	/**
	 * Requests a walking route through the waypoints from the Directions API, rebuilds mPathPoints
	 * from the first route, and, if the length is within the limit, notifies the listener and
	 * posts the elevation request. The method returns at once. Only the response handler replaces
	 * the route, the totals and mADAltitudeView. waypoints must not be null; an empty list sends
	 * no waypoints parameter.
	 */
	public void getDirection(final Context context, LatLng origin, LatLng destination, List<LatLng> waypoints, final ADAltitudeView view) {
		PreferenceHelper ph = PreferenceHelper.getInstance();
		Log.e("PreferenceHelper", ph.isMetric()+" ");
		
		// The first check uses the straight line between the endpoints, in kilometres, before any
		// request is made. E.g. 120 km is rejected in metric, but in miles it becomes 74.6 and
		// passes. The real route length is checked again after the response.
		double dist = calculateDistance(origin, destination) / 1000.0;
		// convert to miles when not metric
		if (!ph.isMetric()) {
			dist = dist * 0.6213712096214294;
		}
		
		// The threshold is 99.9 in the user's unit.
		if (dist > 99.9) {
			String unit_name = ph.isMetric() ? "kilometres" : "miles";
			Toast.makeText(context, String.format("The distance limit is 99 %s", unit_name), Toast.LENGTH_SHORT).show();
			return;
		}
		// The dialog field is shared with applyMmfRoute; an open dialog is reused, and both
		// response callbacks below dismiss it and set the field to null.
		if (mProgressDialog == null) {
			mProgressDialog = ProgressDialog.show(context, null, "Loading...");
		}
		
		// Until the response arrives, the route is empty and both totals are zero.
		mPathPoints.clear();
		mTotalDistanceInMeter = 0;
		mTotalDistanceInUserUnit = 0;
		
		String apiRoot = "http://maps.googleapis.com/maps/api/directions/json";
		String waypoints_str = null;
		// Builds "optimize:true|lat,lng|lat,lng..." with six decimals per value. Locale.ENGLISH
		// keeps the decimal point a dot on any device, since the comma already separates latitude
		// from longitude.
		for (LatLng coord : waypoints) {
			if (waypoints_str == null) {
				waypoints_str = "optimize:true";
			}
			waypoints_str = String.format(Locale.ENGLISH, "%s|%f,%f", waypoints_str, coord.latitude, coord.longitude);
			
		}
		
		RequestParams params = new RequestParams();
		params.put("origin", String.format(Locale.ENGLISH, "%f,%f", origin.latitude, origin.longitude));
		params.put("destination", String.format(Locale.ENGLISH, "%f,%f", destination.latitude, destination.longitude));
		params.put("mode", "walking");
		if (waypoints_str != null)
		  params.put("waypoints", waypoints_str);
		params.put("sensor", "false");
		AsyncHttpClient client = new AsyncHttpClient();
		params.toString();
		
		client.get(apiRoot, params, new  JsonHttpResponseHandler(){
			  @Override
			    public void onSuccess(JSONObject jsonObject) {
				  try {
					// Only the status "ok" (in any case) is processed, and only from the first
					// route; any other status shows "No route found".
					if (jsonObject.getString("status").equalsIgnoreCase("ok")) {
						JSONArray routes = jsonObject.getJSONArray("routes");
						if (routes.length() > 0) {
							JSONObject route = routes.getJSONObject(0);
							JSONArray legs = route.getJSONArray("legs");
							if (legs.length() > 0) {
								// trace polylines for elevation again
								ArrayList<LatLng> poly_lines = new ArrayList<LatLng>();
								// Points from every step of every leg are appended in order, so a
								// route through several waypoints becomes one continuous path.
								for (int leg_index = 0; leg_index < legs.length(); leg_index++) {
									JSONObject leg = legs.getJSONObject(leg_index);
									JSONArray steps = leg.getJSONArray("steps");
									int stepLength = steps.length();
									
									for (int i = 0; i < stepLength; i++) {
										JSONObject step = steps.getJSONObject(i);
										JSONObject polyline = step.getJSONObject("polyline");
										String polylineString = polyline.getString("points");
										List<ADPathPoint> points = decodePolylines(polylineString);
										mPathPoints.addAll(points);
										
										// for elevation
										if ( ((leg_index + i) != 0) ) {
											// append start point of every step to poly_lines except the first step
											poly_lines.add(points.get(0).getLatLng());
										}
									}
								}
		
								// Point 0 gets distance 0, and point i+1 gets the sum of the
								// segment lengths up to it; e.g. segments of 30 m and 45 m give 0,
								// 30 and 75. Each bearing points to the next point, and the last
								// point reuses the bearing from its predecessor.
								double distance_sum_in_meter = 0;
								int path_point_size = mPathPoints.size();
								mPathPoints.get(0).setDistance(0);
								for (int i=0; i<path_point_size; i++ ) {
									LatLng coordinate_curr = mPathPoints.get(i).getLatLng();
									
									if (i == path_point_size-1) {
										// last point
										LatLng coordinate_prev = mPathPoints.get(i-1).getLatLng();
					          double degree = calculateBearing(coordinate_prev, coordinate_curr);
					          mPathPoints.get(i).setDegree(degree);
									} else {
										LatLng coordinate_next = mPathPoints.get(i+1).getLatLng();
					          double distance = calculateDistance(coordinate_curr, coordinate_next);					
					          distance_sum_in_meter += distance;
					          mPathPoints.get(i + 1).setDistance(distance_sum_in_meter);
					          double degree = calculateBearing(coordinate_curr, coordinate_next);
					          mPathPoints.get(i).setDegree(degree);
									}
								}
							
								// Converts the route length to kilometres, then to miles when not
								// metric; e.g. 5000 m gives 5.0 km or about 3.11 miles.
								double distance_in_user_unit = distance_sum_in_meter / 1000.0;

								if (!ph.isMetric()) {
									distance_in_user_unit = distance_in_user_unit * 0.6213712096214294;
								}
		
								// Over the limit, only a toast is shown: the path points stay
								// filled, but the totals stay zero and the listener is not called.
								if (distance_in_user_unit > 99.9) {
									String unit_name = ph.isMetric() ? "kilometres" : "miles";
									Toast.makeText(context, String.format("The distance limit is 99 %s", unit_name), Toast.LENGTH_SHORT).show();
								}
								else if (mListener != null) {
									Log.e("FFG", "FFG");
									ArrayList<LatLng> new_poly_lines = new ArrayList<LatLng>();
									for (ADPathPoint point: mPathPoints) {
										new_poly_lines.add(point.getLatLng());
									}
									Log.e("FFG", "FFG");
			
									mTotalDistanceInMeter = distance_sum_in_meter;
									mTotalDistanceInUserUnit = distance_in_user_unit;
									mListener.onMapUtilityGetDirectionPath(distance_in_user_unit, new_poly_lines);
									mADAltitudeView = view;
									
									// request the elevation profile on the handler
									Message msg = new Message();
									Bundle b = new Bundle();
									b.putString(
											"URL",
											makeElevationURL(origin, destination,
											poly_lines, (int) (mTotalDistanceInUserUnit * 10)));
									msg.setData(b);
									elevationHandler.sendMessage(msg);
								}
							}
						}
					}
					else {
						Toast.makeText(context, "No route found", Toast.LENGTH_SHORT).show();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				
				// This runs after the try block, so the dialog closes on success, on "No route
				// found" and after JSON errors.
				if (mProgressDialog != null) {
					if (mProgressDialog.isShowing()) {
						mProgressDialog.dismiss();
					}
					mProgressDialog = null;
				}
			  }
			  
	  // On failure, the JSON body is appended to a text file on the external card and the dialog
	  // is closed; the route stays cleared and the totals stay zero.
	  @Override
      public void onFailure(Throwable e, JSONObject jsonObject)
      {
          // save log
          try{
              FileWriter fw = new FileWriter("/storage/extSdCard/output.txt", true);        
              BufferedWriter bw = new BufferedWriter(fw);
              bw.write("jsonObject,"+jsonObject.toString()+" ");
              bw.newLine();
              bw.close();
          }catch(IOException e1){
              e1.printStackTrace();
          }
          
          e.printStackTrace();
          if (mProgressDialog != null) {
             if (mProgressDialog.isShowing()) {
                    mProgressDialog.dismiss();
            }
             mProgressDialog = null;
          }
      }
	  	
	  
		});
	}
 
	
	/**
	 * Gate for getStreetViewRequset; while it is false, requests are ignored.
	 */
	public void shouldRequestStreetView(boolean bShould){
		this.bShouldRequestStreetView = bShould;
	}
	
	boolean bShouldRequestStreetView = false;
	/**
	 * Builds a Street View image URL for the position, using the heading in degrees and the size
	 * from the constructor or setSize, and starts a MyAsyncTask to download it. The image arrives
	 * through onMapUtilityGetStreetView. The key parameter is read from a string resource through
	 * mAppContext.
	 */
	public void getStreetViewRequset( LatLng latLng, double degree ){
		// street view size(w x h) -> at most 640 on the longer side
		// location
		// degree as heading
		if(bShouldRequestStreetView){
			// The class lock and the static bRequesting cover only building the URL and starting
			// the task; finally clears the flag as soon as execute returns, while the download
			// continues in the background.
			synchronized(ADMapUtility.class){
				if(bRequesting == false){
					bRequesting = true;
					List<NameValuePair> nameValuePair = new ArrayList<NameValuePair>(); 
					nameValuePair.add( new BasicNameValuePair( "size", String.format(Locale.ENGLISH, "%dx%d", mStreetViewWidth, mStreetViewHeight)) );
					nameValuePair.add( new BasicNameValuePair( "location", String.format(Locale.ENGLISH,"%f,%f", latLng.latitude, latLng.longitude)) );
					nameValuePair.add( new BasicNameValuePair( "heading", String.format(Locale.ENGLISH,"%f", degree) ) );
					nameValuePair.add( new BasicNameValuePair( "sensor", "false") );
					nameValuePair.add( new BasicNameValuePair( "key", mAppContext.getResources().getString(R.string.nsdk_string_dl_state_waiting_update)) );
			
					// URLEncodedUtils.format percent-encodes each name and value (e.g. the comma
					// in location becomes %2C) and joins the pairs with '&'.
					String mStrsUrl = URLEncodedUtils.format(nameValuePair, "utf-8");
					try{
						String mStrUrl = "http://maps.googleapis.com/maps/api/streetview?";
						mStrUrl += mStrsUrl;

						// Only the newest task is kept in streetViewTask; earlier tasks keep
						// running.
						streetViewTask = new MyAsyncTask();
						streetViewTask.execute(mStrUrl);	
					}catch(Exception e){
						
					}finally{
						bRequesting = false;
					}
				}
			}
		}
	}
	
	MyAsyncTask streetViewTask;
	/**
	 * Downloads the bytes of the URL passed to execute on a background thread, then decodes them
	 * on the UI thread and passes the Bitmap to the listener.
	 */
	public class MyAsyncTask extends AsyncTask<String, Integer, byte[]> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}
	
		@Override
		protected byte[] doInBackground(String... params) {
			// HttpConnection Time Out
			HttpParams httpParameters = new BasicHttpParams();
			int timeoutConnection = 10000;		// 接続が確率されるか、例外が発生するまでの待ち時間
			HttpConnectionParams.setConnectionTimeout(httpParameters, timeoutConnection);
			int timeoutSocket = 6000;			// ソケットからのデータの到着を待つ時間
			HttpConnectionParams.setSoTimeout(httpParameters, timeoutSocket);
			
			// Create Client
			HttpClient httpClient = new DefaultHttpClient(httpParameters);
			HttpGet httpGet = new HttpGet(params[0]);
			
			// Stays empty unless the response has status 200 and a body; a timeout or network
			// error also returns the empty array.
			byte[] image = new byte[0];
			
			try {
				// Request URL
				HttpResponse httpResponse = httpClient.execute(httpGet);
				HttpEntity httpEntity = httpResponse.getEntity();
				if( httpEntity != null && httpResponse.getStatusLine().getStatusCode() == 200){
					// Load Image
					image = EntityUtils.toByteArray(httpEntity);
				}
			} catch (Exception e) {
				e.printStackTrace();
				bRequesting = false;
			} finally {
				// A new client is made for each request, so its connection manager is shut down on
				// every path.
				httpClient.getConnectionManager().shutdown();
			}
			
			return image;
		}
	
		@Override
		protected void onProgressUpdate(Integer... values) {
			super.onProgressUpdate(values);
		}
	
		@Override
		protected void onPostExecute(byte[] result) {
			super.onPostExecute(result);
			try{
				// decodeByteArray returns null for an empty or undecodable array, so the listener
				// can receive null. Exceptions here, such as a null listener, are swallowed after
				// bRequesting is cleared.
				Bitmap bitmap = BitmapFactory.decodeByteArray(result, 0, result.length);
				mListener.onMapUtilityGetStreetView(bitmap);
			}catch(Exception e){
				bRequesting = false;
			}
		}
	}
	
	/**
	 * Straight-line distance in metres from Location.distanceTo, which computes on the WGS84
	 * ellipsoid; the float result is widened to double.
	 */
	private static double calculateDistance(LatLng latLng1, LatLng latLng2) {
		Location startLocation = new Location("");
		startLocation.setLatitude(latLng1.latitude);
		startLocation.setLongitude(latLng1.longitude);

		Location endLocation = new Location("");
		endLocation.setLatitude(latLng2.latitude);
		endLocation.setLongitude(latLng2.longitude);

		return startLocation.distanceTo(endLocation);

	}
	
	
	 /**
	  * Initial bearing from the first point to the second, in degrees east of true north, from
	  * Location.bearingTo.
	  */
	 private static double calculateBearing(LatLng latLng1, LatLng latLng2) {
	    Location start_location = new Location("");
	    start_location.setLatitude(latLng1.latitude);
	    start_location.setLongitude(latLng1.longitude);
	    
	    Location end_location = new Location("");
	    end_location.setLatitude(latLng2.latitude);
	    end_location.setLongitude(latLng2.longitude);
	    
	    return start_location.bearingTo(end_location);
	 }
	 
	 /**
	  * Returns the index i whose segment contains the distance in metres, that is, distance of i ≤
	  * distance < distance of i+1. When no segment matches, the last index is returned; this
	  * covers distances past the end and negative ones too. It returns -1 only for an empty route.
	  * E.g. with 0, 50 and 120: 70 gives 1, 120 gives 2, and 200 gives 2.
	  */
	 public int getBasePathPointIndex(double distance) {
		
		 int path_point_size = mPathPoints.size();
		 for (int i = 0; i < path_point_size; i++) {
			 if (i == path_point_size-1 || (mPathPoints.get(i).getDistance() <= distance && mPathPoints.get(i+1).getDistance() > distance)) {
				 // find the base index
				 return i;
			 }
		 }
		 
		 // no base index
		 return -1;
	 }
	 
	 /**
	  * Interpolates latitude and longitude linearly between base_index and the next point, by the
	  * fraction (distance - dist1)/(dist2 - dist1); e.g. dist1 50, dist2 120 and distance 85 give
	  * the midpoint. On the last index, the last point itself is returned. When the distance lies
	  * outside the segment, the result is null. base_index must be a valid index, such as one from
	  * getBasePathPointIndex.
	  */
	 public LatLng getRunnerLocation(int base_index, double distance) {
		 LatLng coord = null;
		 int path_point_size = mPathPoints.size();
		 if (base_index == path_point_size-1) {
			 // on the last point of the route
			 coord = mPathPoints.get(base_index).getLatLng();
		 } else if (mPathPoints.get(base_index).getDistance() <= distance && mPathPoints.get(base_index+1).getDistance() > distance) {
			 double dist1 = mPathPoints.get(base_index).getDistance();
			 double dist2 = mPathPoints.get(base_index+1).getDistance();
			 LatLng coord1 = mPathPoints.get(base_index).getLatLng();
			 LatLng coord2 = mPathPoints.get(base_index+1).getLatLng();
			 
			 double lat = coord1.latitude +  (distance - dist1) * (coord2.latitude - coord1.latitude) / (dist2 - dist1);
			 double lng = coord1.longitude + (distance - dist1) * (coord2.longitude - coord1.longitude) / (dist2 - dist1);
			 
			 coord = new LatLng(lat, lng);
		 }
		 
		 return coord;
	 }
	 
	 
	 double speed = 0;
	 double travelledDistance = 0;
	 double travelledDistance01 = 0;
	 double travelledDistance02 = 0;
	 double travelledDistance03 = 0;
	 /**
	  * Return marker position interpolated from the accumulated speed
	  * */
	 public LatLng getInterpolatedRunnerLocation(int base_index, double distance) {
		 LatLng coord = null;
			
		// Each call adds ADSportData.Speed × 1000 / 3600 to the accumulators (e.g. 18 adds 5), so
		// the result depends on how many times this method has been called.
		speed = ADSportData.Speed;
		
		travelledDistance += (speed*1000)/3600;
		travelledDistance02 += (speed*1000)/3600;
		 
		 int path_point_size = mPathPoints.size();
		 if (base_index == path_point_size-1) {
			 // on the last point of the route
			 coord = mPathPoints.get(base_index).getLatLng();
		 } else if (mPathPoints.get(base_index).getDistance() <= distance && mPathPoints.get(base_index+1).getDistance() > distance) {
			 double dist1 = mPathPoints.get(base_index).getDistance();
			 double dist2 = mPathPoints.get(base_index+1).getDistance();
			 LatLng coord1 = mPathPoints.get(base_index).getLatLng();
			 LatLng coord2 = mPathPoints.get(base_index+1).getLatLng();
			 
			 double lat = coord1.latitude +  (travelledDistance02 - dist1) * (coord2.latitude - coord1.latitude) / (dist2 - dist1);
			 double lng = coord1.longitude + (travelledDistance02 - dist1) * (coord2.longitude - coord1.longitude) / (dist2 - dist1);
			 
			 coord = new LatLng(lat, lng);
		 }
		 
		 return coord;
	 }
	 
	 /**
	  * Metres at the last trail rebuild in updateCurrentDistance.
	  */
	 double mLastUpdateDistance = 0;
	 /**
	  * Converts the workout distance to metres (getMetricDistance's result is multiplied by 1000),
	  * places the runner, and sends the listener the current position plus the route stretch
	  * covered since the last rebuild. It needs a loaded route, because the final path point is
	  * read unconditionally.
	  */
	 public void updateCurrentDistance(double dist_in_user_unit) {
	    PreferenceHelper ph = PreferenceHelper.getInstance();
	    double distance_in_meter = ph.getMetricDistance(dist_in_user_unit) * 1000;		// meter
	    
	    int base_index = getBasePathPointIndex(distance_in_meter);
	    LatLng current_location = getRunnerLocation(base_index, distance_in_meter);
	    
	    // A distance below the last rebuild, such as a workout restarting at zero, makes the trail
	    // start again from the route start.
	    if (mLastUpdateDistance > distance_in_meter) {
	    	mLastUpdateDistance = 0;
	    }
	    
	    ADPathPoint final_point = mPathPoints.get(mPathPoints.size()-1);
	    List<LatLng> poly_lines = new ArrayList<LatLng>();
	    // Rebuilds when more than MIN_UPDATE_DISTANCE metres have passed, or within 1 m of the end
	    // so the trail reaches the finish. E.g. with the last rebuild at 100 m, the list stays
	    // empty at 102 m; at 104 m it runs from the start of the 100 m segment, through each path
	    // point up to the current segment, and ends at the exact position.
	    if ((distance_in_meter - mLastUpdateDistance) > MIN_UPDATE_DISTANCE || distance_in_meter >= (final_point.getDistance()-1.0)) {
	    	int base_index_of_last = getBasePathPointIndex(mLastUpdateDistance);
		    ADPathPoint last_point = mPathPoints.get(base_index_of_last);
		    LatLng last_location = last_point.getLatLng();
		    
		    poly_lines.add(last_location);
		    
		    for (int i=base_index_of_last+1; i<=base_index; i++) {
		    	ADPathPoint pp = mPathPoints.get(i);
		    	poly_lines.add(pp.getLatLng());
		    }
		    poly_lines.add(current_location);
		    
		    mLastUpdateDistance = distance_in_meter;
	    }
	    
	    // The listener gets the position on every call, with an empty list when nothing was
	    // rebuilt; current_location can be null when getRunnerLocation finds no segment.
	    if (mListener != null) {
	    	mListener.onMapUtilityGetLocation(current_location, poly_lines);
	    }
	 }
	 
	 public double getTotalDistance() {
		 return mTotalDistanceInUserUnit;
	 }
	 
	 /**
	  * Moves the chart marker to the distance in metres; like the altitude getters below, it needs
	  * mADAltitudeView to be set by a loaded route.
	  */
	 public void setInclineDot(double dist_in_user_unit) {
	    PreferenceHelper ph = PreferenceHelper.getInstance();
	    double distance_in_meter = ph.getMetricDistance(dist_in_user_unit) * 1000;		// meter
	    
	    mADAltitudeView.setCurrentDistance(distance_in_meter);
	 }
	 
	 public int getAltitude(){
		return mADAltitudeView.getAltitude();
	 }
	 
	 
	 public int getPrevAltitude(){
			return mADAltitudeView.getPrevAltitude();
	 }
	 
	 private double mLastUpdateLoadDistance = 0;
	 /**
	  * Returns a load level from the elevation gradient ahead of the runner. It returns -1,
	  * meaning keep the current load, when the runner has moved less than 0.9 × slope_distance
	  * metres since the last computed value; e.g. 45 m for a slope_distance of 50, which also
	  * delays the first value. slope_distance is in metres, and slope_climb is the rise per
	  * slope_distance that adds one load step.
	  */
	 public int calcCurrentLoad(double dist_in_user_unit, int max_load, int min_load, double slope_distance, double slope_climb) {
		 int result = min_load;
		 
		 PreferenceHelper ph = PreferenceHelper.getInstance();
		 double distance_in_meter = ph.getMetricDistance(dist_in_user_unit) * 1000;		// meter
		 // Moving backward sets the -1 marker; the next check treats it as having no previous
		 // value, so a value is computed at once.
		 if (distance_in_meter < mLastUpdateLoadDistance) {
			 mLastUpdateLoadDistance = -1;
		 }
		 if (mLastUpdateLoadDistance >= 0 && distance_in_meter - mLastUpdateLoadDistance < 0.9*slope_distance) {
			 // don't update too often
			 return -1;
		 } else {
			 mLastUpdateLoadDistance = distance_in_meter;
		 }
		 
		 ADElevationPoint curr_elevation_point = null;
		 ADElevationPoint next_elevation_point = null;
		 
		 ADElevationPoint prev_elevation_point = null;
		 // After this loop, prev is the last sample before the runner, and curr is the first
		 // sample at or past the runner, or the last sample when all samples are behind.
		 for (ADElevationPoint elevationPoint : mElevationPoints) {
			 if (elevationPoint.getDistance() < distance_in_meter) {
				 prev_elevation_point = elevationPoint;
				 curr_elevation_point = elevationPoint;
			 } else {
				 curr_elevation_point = elevationPoint;
				 break;
			 }
		 }
		 
		 // next is the first sample at least slope_distance metres ahead, or the last sample when
		 // none lies that far.
		 for (ADElevationPoint elevationPoint : mElevationPoints) {
			 if (elevationPoint.getDistance() < distance_in_meter+slope_distance) {
				 next_elevation_point = elevationPoint;
			 } else {
				 next_elevation_point = elevationPoint;
				 break;
			 }
		 }
		 
		 // A falling or flat stretch from the sample before curr to next gives min_load. On an
		 // empty list, indexOf(null) returns -1, so neither branch runs and prev stays null.
		 if (mElevationPoints.indexOf(curr_elevation_point) > 0) {
		 	int index = mElevationPoints.indexOf(curr_elevation_point) - 1;
		 	ADElevationPoint before_elevation_point = mElevationPoints.get(index);
		 	if(before_elevation_point.getElevation() >= next_elevation_point.getElevation()){
				// down slope..
				return min_load;
			}
		} else if (mElevationPoints.indexOf(curr_elevation_point) == 0) {
			
			// When curr is the first sample, the first two samples decide: falling or flat gives
			// min_load, and rising uses the first sample as prev.
			if (mElevationPoints.size() >= 2) {
				ADElevationPoint ColledFirstElevation = curr_elevation_point;
				ADElevationPoint nseElevation = mElevationPoints.get(1);
				
				if (ColledFirstElevation.getElevation() >= nseElevation.getElevation()) {
					// down slope..
					return min_load;
				} else {
					
					prev_elevation_point = curr_elevation_point;
				}
				
			}
		}
		 
		 // prev_elevation_point is dereferenced here, so at least one earlier elevation point, or
		 // the rising first-point case, must have set it; otherwise min_load is returned.
		 if (prev_elevation_point == null) {
			 return result;
		 }
		 // Scales the rise to slope_distance. E.g. prev at 40 m and 10 m high, next at 140 m and
		 // 14 m high, and slope_distance 50 give a factor of 2 and a slope of 2. With slope_climb
		 // 0.5, the load is (int)(4 + 1) = 5, which is then clamped to the range min_load to
		 // max_load.
		 double distance_between_point = Math.abs(prev_elevation_point.getDistance() - next_elevation_point.getDistance());
		 double distance_factor = distance_between_point / slope_distance;
		 
		 // A factor of zero means prev and next sit at the same distance, and the result stays
		 // min_load.
		 if (distance_factor != 0) {
			 double height = next_elevation_point.getElevation() - prev_elevation_point.getElevation();
			 double slope = height/distance_factor;

			 int slope_result = 0;
			  slope_result = (int) (slope/slope_climb + 1);
			 
			 if (slope_result > max_load) {
				 slope_result = max_load;
			 }
			 
			 if (slope_result < min_load) {
				 slope_result = min_load;
			 }
			 
			 result = slope_result;
		 }
		 
		
		 return result;
	 }
	 
	 public int getRange(){
		 return mADAltitudeView.getRange();
	 }
	 
	 public int getMinValue(){
		 return  mADAltitudeView.getMinValue();
	 }
	 
	 public int getAltitudeListSize(){
		 return mADAltitudeView.getListSize();
	 }

	 
	 /**
	  * Keeps the unit in mUserUnit and sends the display text to the chart, so mADAltitudeView
	  * must already be set.
	  */
	 public void setUnit(String unittext, String unit) {
		 mUserUnit = unit;
		 mADAltitudeView.setUnit(unittext);
	 }
	 
	 /**
	  * Packs the loaded route: the total distance in metres, the minimum and maximum elevation
	  * from the chart, the path points and the elevation points.
	  */
	 public RouteFavorite packCurrentPath() {
		 RouteFavorite fav = new RouteFavorite();
		 fav.setTotalDistance(mTotalDistanceInMeter);
		 fav.setMaxElevation(mADAltitudeView.getMaxElevation());
		 fav.setMinElevation(mADAltitudeView.getMinElevation());
		 fav.setPathPoints(mPathPoints);
		 fav.setElevationPoints(mElevationPoints);
		 
		 return fav;
	 }
	 
	 /**
	  * Replaces the route with a saved one, deriving the user-unit total from the stored metres;
	  * e.g. 8000 m gives 8.0 km or about 4.97 miles. Start and finish go to the listener only when
	  * there are at least two points. The altitude view is taken and filled only inside the
	  * listener check, so without a listener mADAltitudeView keeps its previous value.
	  */
	 public void applyFavoriteRoute(RouteFavorite fav, ADAltitudeView altitudeView) {
	 	PreferenceHelper ph = PreferenceHelper.getInstance();

		 mPathPoints.clear();
		 mElevationPoints.clear();
		 mPathPoints.addAll(fav.getPathPoints());
		 mElevationPoints.addAll(fav.getElevationPoints());
		 mTotalDistanceInMeter = fav.getTotalDistance();
		 
		mTotalDistanceInUserUnit = mTotalDistanceInMeter / 1000;
		if (!ph.isMetric()) {
			mTotalDistanceInUserUnit = mTotalDistanceInUserUnit * 0.621371192;
		}
		
		LatLng start_position = new LatLng(0, 0);
		LatLng finish_position = new LatLng(0, 0);
		if (mPathPoints.size() >= 2) {
			ADPathPoint point_start = mPathPoints.get(0);
			ADPathPoint point_stop  = mPathPoints.get(mPathPoints.size()-1);
			start_position = point_start.getLatLng();
			finish_position = point_stop.getLatLng();
			if (mListener != null) {
				mListener.onMaputilityApplyStartStopLocation(start_position, finish_position);
			}
		}
		
	 	if (mListener != null) {
	    	List<LatLng> pathLatLng = new ArrayList<LatLng>();
	    	for (ADPathPoint pathPoint : mPathPoints) {
	    		pathLatLng.add(pathPoint.getLatLng());
	    	}
	    mListener.onMapUtilityGetDirectionPath(mTotalDistanceInUserUnit, pathLatLng);

		 mADAltitudeView = altitudeView;
		 mADAltitudeView.setAltitudeList(mElevationPoints);
		 }
	 }
	 
		ProgressDialog mProgressDialog = null;
	 /**
	  * Loads an MMDK route by id. It opens a dialog, clears both lists and sets the altitude view
	  * now, then asks the route manager. Its callback passes the data or the error to
	  * handleMmfData, which fills the lists and closes the dialog.
	  */
	 public void applyMmfRoute(final Activity activity, MmdkRoute route, ADAltitudeView view) {
		 mProgressDialog = ProgressDialog.show(activity, null, "Loading...");
		 
			mPathPoints.clear();
			mElevationPoints.clear();
			mADAltitudeView = view;
		 
		 MmdkRouteManager routeManager = Mmdk.getFactory().getRouteManager();
		 routeManager.getRoute(route.getRouteId(), new MmdkRouteManager.MmdkRouteDataCallback(){

			@Override
			public void onCallback(MmdkRouteData routeData, MmdkError errors) {
				handleMmfData(routeData, errors);
			}});
	 }
	
		/**
		 * Turns MMDK location points into path points, computing cumulative distance and bearing
		 * as for the Directions response; null data only logs the error. At least two locations
		 * are needed, since both the first and the previous point are read.
		 */
		private void handleMmfData(MmdkRouteData data, MmdkError error) {
			if (data != null) {
				List<Location> locations = data.getLocationPoints();
				for (Location loc : locations) {
					LatLng latlng = new LatLng(loc.getLatitude(), loc.getLongitude());
					ADPathPoint pathPoint = new ADPathPoint();
					pathPoint.setLatLng(latlng);
					mPathPoints.add(pathPoint);
				}
				
				double distance_sum_in_meter = 0;
				int path_point_size = mPathPoints.size();
				mPathPoints.get(0).setDistance(0);
				for (int i=0; i<path_point_size; i++ ) {
					LatLng coordinate_curr = mPathPoints.get(i).getLatLng();
					
					if (i == path_point_size-1) {
						// last point
						LatLng coordinate_prev = mPathPoints.get(i-1).getLatLng();
	          double degree = calculateBearing(coordinate_prev, coordinate_curr);
	          mPathPoints.get(i).setDegree(degree);
					} else {
						LatLng coordinate_next = mPathPoints.get(i+1).getLatLng();
	          double distance = calculateDistance(coordinate_curr, coordinate_next);					
	          distance_sum_in_meter += distance;
	          mPathPoints.get(i + 1).setDistance(distance_sum_in_meter);
	          double degree = calculateBearing(coordinate_curr, coordinate_next);
	          mPathPoints.get(i).setDegree(degree);
					}
				}
				mTotalDistanceInMeter = distance_sum_in_meter;
				
				// The route distance reported by the MMDK data replaces the summed value for both
				// totals; the value in kilometres is passed to getDistance to get the user-unit
				// total.
				mTotalDistanceInMeter = data.getRouteDistance();
				PreferenceHelper ph = PreferenceHelper.getInstance();
				mTotalDistanceInUserUnit = ph.getDistance(mTotalDistanceInMeter / 1000.0);
			
				LatLng start_position = new LatLng(0, 0);
				LatLng finish_position = new LatLng(0, 0);
				if (mPathPoints.size() >= 2) {
					ADPathPoint point_start = mPathPoints.get(0);
					ADPathPoint point_stop  = mPathPoints.get(mPathPoints.size()-1);
					start_position = point_start.getLatLng();
					finish_position = point_stop.getLatLng();
					if (mListener != null) {
						mListener.onMaputilityApplyStartStopLocation(start_position, finish_position);
					}
				}
				
				// select up to 7 evenly spaced intermediate points
				List<LatLng> poly_lines = new ArrayList<LatLng>();

				// E.g. 100 points give a to_take of 7 and a gap of 100/9 = 11, so indices 11, 22 …
				// 77; 5 points give a to_take of 3, a gap of 1 and indices 1 to 3; 2 points take
				// none.
				int to_take = 7;
				if (mPathPoints.size() < 9) {
					to_take = mPathPoints.size() - 2;
				}

				int gap = (int) (mPathPoints.size() / (to_take+2)) ;
				for (int i = 1; i <= to_take; i++) {
					int pos = gap * i;
					LatLng latlng = mPathPoints.get(pos).getLatLng();
					poly_lines.add(latlng);
				}
				
				// The path and the chart are updated only when there is a listener; drawchartMmf
				// takes elevations from the location altitudes, so these routes make no Elevation
				// API call.
				if (mListener != null) {
					List<LatLng> pathLatLng = new ArrayList<LatLng>();
					for (ADPathPoint point: mPathPoints) {
						pathLatLng.add(point.getLatLng());
					}
					mListener.onMapUtilityGetDirectionPath(mTotalDistanceInUserUnit, pathLatLng);
						drawchartMmf(data);
				}
			} else {
				Log.e("ADMapUtility", "Route data unavailable: " + error);
			}
				
				// Runs for both outcomes, so the dialog opened in applyMmfRoute is closed here.
				if (mProgressDialog != null) {
					if (mProgressDialog.isShowing()) {
						mProgressDialog.dismiss();
					}
					mProgressDialog = null;
				}
		}
	 
	 /**
	  * Builds the tail of an elevation query: a path "lat,lng%7Clat,lng..." from the origin,
	  * through the given points, to the destination, followed by "&samples=" and "&sensor=false".
	  * %7C is the percent-encoded '|' separator, and Double.toString does not depend on the
	  * locale, so decimals always use a dot. JSONParser puts the Elevation API address and
	  * "?path=" in front of it.
	  */
	 private String makeElevationURL(LatLng origin, LatLng destination, List<LatLng> polylines, int samples) {
			StringBuilder urlString = new StringBuilder();
			urlString.append("");
			urlString.append(Double.toString(origin.latitude));
			urlString.append(",");
			urlString.append(Double.toString(origin.longitude));

			for (LatLng latlng : polylines) {
				urlString.append("%7C");
				urlString.append(Double.toString(latlng.latitude));
				urlString.append(",");
				urlString.append(Double.toString(latlng.longitude));
			}

			urlString.append("%7C");
			urlString.append(Double.toString(destination.latitude));
			urlString.append(",");
			urlString.append(Double.toString(destination.longitude));
			
			
			// make paramsQQ
			paramsQQ.add( new BasicNameValuePair( "path", urlString.toString()) );
			paramsQQ.add( new BasicNameValuePair( "samples", String.valueOf(samples)) );
			paramsQQ.add( new BasicNameValuePair( "sensor", "false") );
			
			urlString.append("&samples=" + String.valueOf(samples));
			urlString.append("&sensor=false");
			System.out.println(urlString.toString());
			
			nValuePairs.add( new BasicNameValuePair( "path", urlString.toString()) );
			nValuePairs.add( new BasicNameValuePair( "samples", String.valueOf(samples)) );
			nValuePairs.add( new BasicNameValuePair( "sensor", "false") );
			
			return urlString.toString();
		}
		
		List<NameValuePair> paramsQQ = new ArrayList<NameValuePair>();
		List<NameValuePair> nValuePairs = new ArrayList<NameValuePair>();
	 @SuppressLint("HandlerLeak")
	 class MyHandler extends Handler {
		 @SuppressLint("NewApi")
		@Override
		public void handleMessage(Message msg) {
			String url = "";
			url = msg.getData().getString("URL", "");
			
			JSONParser jParser = new JSONParser();

			// Getting JSON from URL
			final String json = jParser.getJSONFromUrl(url);
			
			Log.e( "FFG", json );
		}

	}
	 
	 
	 /////////////get result from google map elevation/////////
	 
	 public class JSONParser {

			 InputStream is = null;
			    JSONObject jObj = null;
			    String json = "";
			     
			    // constructor
			    public JSONParser() {
			 
			    }
			    
			    /**
			     * Starts a thread that fetches the elevation JSON for url, stores it in the outer
			     * result field, invalidates the altitude view and signals handler, whose
			     * handleMessage parses result through drawchart. The method itself does not wait:
			     * it calls drawchart with, and returns, the value result had before the new reply,
			     * e.g. an empty string on the first call.
			     */
			    public String getJSONFromUrl(final  String url) {
			    	Thread t = new Thread(new Runnable() {
                      public void run() {
                           HttpClient client = new DefaultHttpClient();  
                           try {            
                              HttpGet get = new HttpGet("http://maps.googleapis.com/maps/api/elevation/json?path="+url);
                              HttpResponse response = client.execute(get);  
                              HttpEntity resEntity = response.getEntity(); 
                   
                              // Written to the outer result field that the handler later reads; on
                              // a parse or IO error, result becomes the empty string, which
                              // drawchart rejects with a JSONException.
                              result = EntityUtils.toString(resEntity);
                             

                           } catch (ParseException e) {
                              e.printStackTrace();
                              result = "";
                           } catch (IOException e) {
                              e.printStackTrace();
                              result = "";
                           } finally {
                              client.getConnectionManager().shutdown();
                           }
                           // postInvalidate is used because this runs on the background thread.
                           mADAltitudeView.postInvalidate();

                                   
	                        Log.e("QQQQQQQ", result);
	                        // The empty message only wakes handler, which reads result itself.
	                        Message m = new Message();
	                        handler.sendMessage(m);
                      }
                 });
                 t.start();
                 drawchart(result);	
               return result;    
			 	}
	 }
			    
			    	String result = "";
			        /**
			         * Created with the constructing thread's Looper, so drawchart runs on that
			         * thread after each fetch.
			         */
			        Handler handler = new Handler(){
			         @Override
			         public void handleMessage(Message msg) {
			          drawchart(result);	
			          super.handleMessage(msg);
			         }
			        };
			    
			        /**
			         * Parses an Elevation API reply into mElevationPoints and hands them to the
			         * chart. Both lists are cleared first, so an unparseable reply or a status
			         * other than "OK" leaves them empty. Each sample's distance is the running sum
			         * of straight-line distances between consecutive samples; e.g. gaps of 40 m
			         * and 50 m give 0, 40 and 90.
			         */
			        private void drawchart(String result) {
							mADAltitudeView.clearList();
						 	mElevationPoints.clear();
						 	
						JSONObject json;
						try {
							json = new JSONObject(result);
							System.out.println("SATUS: " + json.getString("status").equals("OK"));
						 	
							if (json.getString("status").equals("OK")) {
								double distance = 0;
								JSONArray routeArray = json.getJSONArray("results");
								for (int j=0; j<routeArray.length(); j++) {
						          JSONObject json_point = routeArray.getJSONObject(j);
						          ADElevationPoint point = new ADElevationPoint();
						          point.setElevation((double)json_point.getDouble("elevation"));
						          JSONObject json_location = json_point.getJSONObject("location");
						          point.setLat(json_location.getDouble("lat"));
						          point.setLng(json_location.getDouble("lng"));
		
						          mElevationPoints.add(point);
						          
						          
						          if (j == 0) {
						          	point.setDistance(0);
						          } else {
						          	// j equals the list index after the clear, so j-1 is the
						          	// sample added just before.
						          	ADElevationPoint prev = mElevationPoints.get(j-1);
						          	distance += calculateDistance(point.getLatLng(), prev.getLatLng());
						          	point.setDistance(distance);
						          	
						          }
			          		}
		
						 	mADAltitudeView.setAltitudeList(mElevationPoints);
						}
						}catch (JSONException e) {
							e.printStackTrace();
						}
						
			}
			        
			        /**
			         * Works like drawchart, but takes elevation, latitude and longitude from the
			         * MMDK location points. Exceptions such as null data are printed, and the
			         * lists keep whatever was added before the failure.
			         */
			        private void drawchartMmf(MmdkRouteData data) {
							mADAltitudeView.clearList();
						 	mElevationPoints.clear();
						 	
						 	try {
								double distance = 0;
								List<Location> locationswq = data.getLocationPoints();
								for (int j=0; j<locationswq.size(); j++) {
						          
						          ADElevationPoint point = new ADElevationPoint();
						          point.setElevation((double)locationswq.get(j).getAltitude());
						          point.setLat(locationswq.get(j).getLatitude());
						          point.setLng(locationswq.get(j).getLongitude());
		
						          mElevationPoints.add(point);
						          
						          
						          if (j == 0) {
						          	point.setDistance(0);
						          } else {
						          	ADElevationPoint prev = mElevationPoints.get(j-1);
						          	distance += calculateDistance(point.getLatLng(), prev.getLatLng());
						          	point.setDistance(distance);
						          	
						          }
			          		}
		
						 	mADAltitudeView.setAltitudeList(mElevationPoints);
						}catch(Exception e) {
						e.printStackTrace();
						}
			}

}
