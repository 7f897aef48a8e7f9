package com.cynovia.iconsoleplusforphone.utils;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.cynovia.iconsoleplusforphone.ADSettings;
import com.cynovia.iconsoleplusforphone.R;
import com.mapmyfitness.mmdk.route.MmdkRoute;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Rows of MapMyFitness routes found near a place: the route name and its length in the user's
 * unit. setItems may be called off the UI thread (the route list callback); it swaps the list
 * reference in one step, and the caller notifies the list on the UI thread afterwards.
 */
public class MmfListViewAdapter extends BaseAdapter {

	private LayoutInflater mInflater;
	private volatile List<MmdkRoute> mItems = new ArrayList<MmdkRoute>();

	public MmfListViewAdapter(Context context) {
		mInflater = LayoutInflater.from(context);
	}

	public void setItems(List<MmdkRoute> items) {
		mItems = new ArrayList<MmdkRoute>(items);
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

		MmdkRoute route = mItems.get(position);

		// The route distance is in metres.
		double distance = route.getRouteDistance() / 1000;
		String unit;
		if (ADSettings.getInstance().getDistanceUnit() == ADSettings.DistanceUnitKM) {
			unit = "km";
		} else {
			distance *= 0.6213712096214294;
			unit = "mi";
		}

		holder.mTextViewName.setText(route.getRouteName());
		holder.mTextViewDistance.setText(String.format(Locale.ENGLISH, "%.2f %s", distance, unit));

		return convertView;
	}

	@Override
	public int getCount() {
		return mItems.size();
	}

	@Override
	public Object getItem(int position) {
		List<MmdkRoute> items = mItems;
		if (position >= 0 && position < items.size()) {
			return items.get(position);
		}
		return null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
}
