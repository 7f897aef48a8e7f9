package com.cynovia.iconsoleplusforphone;

import com.google.android.gms.maps.model.LatLng;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Place search for the route planner, through the Places web service: searchPlace asks the
 * autocomplete endpoint for places matching the typed text, getPlaceLatLng asks the details
 * endpoint for the position of one of them (by the "reference" it came with). Answers arrive on
 * the thread that made the request (the UI thread).
 */
public class ADPlaceUtility {

	private static final String PLACE_AUTOCOMPLETE_URL = "http://maps.googleapis.com/maps/api/place/autocomplete/json";
	private static final String PLACE_DETAILS_URL = "http://maps.googleapis.com/maps/api/place/details/json";
	private static final String API_KEY = "YOUR_GOOGLE_API_KEY";

	public interface ADPlaceUtilitySearchPlacesListener {
		/**
		 * Each map holds "placeName", "placeDescription" and "reference"; null when the search
		 * failed or the text was empty.
		 */
		public void onADPlaceUtilityGetPlaces(List<Map<String, String>> places);
	}

	public interface ADPlaceUtilityGetLocationListener {
		/**
		 * The place's position, or null when it could not be found.
		 */
		public void onADPlaceUtilityGetLocation(LatLng location);
	}

	private AsyncHttpClient mAsyncHttpClient = null;

	public ADPlaceUtility() {
		mAsyncHttpClient = new AsyncHttpClient();
	}

	public void searchPlace(String input, final ADPlaceUtilitySearchPlacesListener listener) {
		// Clearing the search field calls this with empty text: answer at once, without a request.
		if (input == null || input.length() == 0) {
			listener.onADPlaceUtilityGetPlaces(null);
			return;
		}

		RequestParams params = new RequestParams();
		params.put("input", input);
		params.put("sensor", "false");
		params.put("key", API_KEY);

		mAsyncHttpClient.get(PLACE_AUTOCOMPLETE_URL, params, new JsonHttpResponseHandler() {
			@Override
			public void onSuccess(JSONObject jsonObject) {
				List<Map<String, String>> places = new ArrayList<Map<String, String>>();
				try {
					String status = jsonObject.getString("status");
					if (status.equalsIgnoreCase("ok")) {
						JSONArray predictions = jsonObject.getJSONArray("predictions");
						for (int i = 0; i < predictions.length(); ++i) {
							JSONObject prediction = predictions.getJSONObject(i);
							String description = prediction.getString("description");

							// The first term is the place's own name; the description is the full
							// name with its region.
							String name = description;
							JSONArray terms = prediction.optJSONArray("terms");
							if (terms != null && terms.length() > 0) {
								name = terms.getJSONObject(0).getString("value");
							}

							Map<String, String> place = new HashMap<String, String>();
							place.put("placeName", name);
							place.put("placeDescription", description);
							place.put("reference", prediction.getString("reference"));
							places.add(place);
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
					places = null;
				}
				listener.onADPlaceUtilityGetPlaces(places);
			}

			@Override
			public void onFailure(Throwable e, JSONObject errorResponse) {
				e.printStackTrace();
				listener.onADPlaceUtilityGetPlaces(null);
			}

			@Override
			public void onFailure(Throwable e, String content) {
				e.printStackTrace();
				listener.onADPlaceUtilityGetPlaces(null);
			}
		});
	}

	public void getPlaceLatLng(String reference, final ADPlaceUtilityGetLocationListener listener) {
		RequestParams params = new RequestParams();
		params.put("reference", reference);
		params.put("sensor", "false");
		params.put("key", API_KEY);

		mAsyncHttpClient.get(PLACE_DETAILS_URL, params, new JsonHttpResponseHandler() {
			@Override
			public void onSuccess(JSONObject jsonObject) {
				LatLng location = null;
				try {
					String status = jsonObject.getString("status");
					if (status.equalsIgnoreCase("ok")) {
						JSONObject json_location = jsonObject.getJSONObject("result")
								.getJSONObject("geometry").getJSONObject("location");
						location = new LatLng(json_location.getDouble("lat"), json_location.getDouble("lng"));
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				listener.onADPlaceUtilityGetLocation(location);
			}

			@Override
			public void onFailure(Throwable e, JSONObject errorResponse) {
				e.printStackTrace();
				listener.onADPlaceUtilityGetLocation(null);
			}

			@Override
			public void onFailure(Throwable e, String content) {
				e.printStackTrace();
				listener.onADPlaceUtilityGetLocation(null);
			}
		});
	}
}
