/*
 * Adapts a list of route briefs to rows. Both setItems overloads replace the held list with a new
 * one, so filtering never changes the caller's list. getView reuses recycled rows through a
 * ViewHolder tag and converts each brief's stored metres for display, reading the unit setting
 * when the row is bound.
 */
package com.cynovia.iconsoleplusforphone.utils;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.cynovia.iconsoleplusforphone.ADSettings;
import com.cynovia.iconsoleplusforphone.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Rows of saved routes: the name and the length in the user's unit (km or miles, as the list
 * header says). setItems with a filter keeps only the routes whose name contains it, ignoring
 * case.
 */
public class FavoriteListViewAdapter extends BaseAdapter {

	private LayoutInflater mInflater;
	private List<RouteBrief> mItems = new ArrayList<RouteBrief>();

	public FavoriteListViewAdapter(Context context) {
		mInflater = LayoutInflater.from(context);
	}

	public void setItems(List<RouteBrief> items) {
		// The list is copied, so later changes to the caller's list do not reach the rows until
		// setItems is called again.
		mItems = new ArrayList<RouteBrief>(items);
	}

	public void setItems(List<RouteBrief> items, String filter) {
		// A null or empty filter shows every route, including unnamed ones.
		if (filter == null || filter.length() == 0) {
			setItems(items);
			return;
		}

		String key = filter.toLowerCase(Locale.getDefault());
		List<RouteBrief> filtered = new ArrayList<RouteBrief>();
		for (RouteBrief brief : items) {
			String name = brief.getName();
			// Routes with no name never match a filter. With the filter "park", a route named
			// "Central PARK" is kept because both sides are lowercased.
			if (name != null && name.toLowerCase(Locale.getDefault()).contains(key)) {
				filtered.add(brief);
			}
		}
		mItems = filtered;
	}

	private static class ViewHolder {
		public TextView mTextViewName;
		public TextView mTextViewDistance;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;

		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.phone_route_list_row, parent, false);

			holder = new ViewHolder();
			holder.mTextViewName = (TextView) convertView.findViewById(R.id.route_row_name);
			holder.mTextViewDistance = (TextView) convertView.findViewById(R.id.route_row_distance);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		RouteBrief brief = mItems.get(position);

		// Metres to km, then to miles when the user's unit is not km.
		double distance = brief.getTotalDistance() / 1000;
		// For example, 5000 m gives 5.0 km, and in miles 5.0 × 0.6213712 ≈ 3.107, shown as 3.11.
		if (ADSettings.getInstance().getDistanceUnit() != ADSettings.DistanceUnitKM) {
			distance *= 0.6213712096214294;
		}

		holder.mTextViewName.setText(brief.getName());
		// Locale.ENGLISH keeps a dot as the decimal mark whatever the phone's locale.
		holder.mTextViewDistance.setText(String.format(Locale.ENGLISH, "%.2f", distance));

		return convertView;
	}

	@Override
	public int getCount() {
		return mItems.size();
	}

	@Override
	public Object getItem(int position) {
		// Out-of-range positions give null instead of throwing.
		if (position >= 0 && position < mItems.size()) {
			return mItems.get(position);
		}
		return null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
}
