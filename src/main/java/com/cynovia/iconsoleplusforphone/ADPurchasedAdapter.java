/*
 * Binds a list of item names to rows. getView inflates a row only when the list offers no recycled
 * one, keeps its name view in a ViewHolder stored as the view's tag, and fills it from the list at
 * that position. getCount and getItem read the same list.
 */
package com.cynovia.iconsoleplusforphone;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * One row per purchased item, drawn with the store row layout but without its price button: the
 * row has no focusable child, so a tap reaches the list's item click listener.
 */
public class ADPurchasedAdapter extends BaseAdapter {

	private ArrayList<String> mArrayListName = new ArrayList<String>();
	private LayoutInflater myLayoutInflater;
	private Context mContext;

	private ViewGroup mViewGroup;

	public ADPurchasedAdapter(Context context, ArrayList<String> arrayListName, ViewGroup v) {

		mContext = context;
		myLayoutInflater = LayoutInflater.from(context);
		// The list is held by reference, not copied, so later changes to the caller's list show up
		// in the rows.
		mArrayListName = arrayListName;

		mViewGroup = v;
	}

	private static class ViewHolder {
		public TextView mTextViewname;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		ViewHolder holder = null;

		if (convertView == null) {

			convertView = myLayoutInflater.inflate(R.layout.phone_store_block, parent, false);

			holder = new ViewHolder();

			holder.mTextViewname = (TextView) convertView.findViewById(R.id.textView_name);

			Button price = (Button) convertView.findViewById(R.id.button_price);
			// The button is hidden once, when the row is inflated, and recycled rows keep it gone.
			price.setVisibility(View.GONE);

			convertView.setTag(holder);

		} else {

			holder = (ViewHolder) convertView.getTag();

		}

		holder.mTextViewname.setText(mArrayListName.get(position));

		// The font is read from the assets on every bind, recycled rows included.
		holder.mTextViewname.setTypeface(Typeface.createFromAsset(mContext.getAssets(), "fonts/AndaleMono.ttf"));

		return convertView;
	}

	@Override
	public int getCount() {

		return mArrayListName.size();
	}

	@Override
	public Object getItem(int position) {

		return mArrayListName.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the id.
		return position;
	}

}
