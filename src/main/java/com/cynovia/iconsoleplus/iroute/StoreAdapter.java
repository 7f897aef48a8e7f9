/*
 * Binds a list of StoreItem entries to list rows, each showing a title and a price button. getView
 * reuses recycled rows through a ViewHolder kept in the view's tag, then sets the title font and
 * the price text. When PreferenceHelper reports the item's key as purchased, it disables the
 * button and relabels it. The list passed to the constructor is used directly rather than copied,
 * so the caller's later edits show up on the next bind.
 */
package com.cynovia.iconsoleplus.iroute;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.cynovia.iconsoleplus.adapi.Preference;
import com.cynovia.iconsoleplusforphone.PreferenceHelper;
import com.cynovia.iconsoleplusforphone.R;

import java.util.ArrayList;

public class StoreAdapter extends BaseAdapter {
	private Activity mContext;
	private ArrayList<StoreItem> mItems = new ArrayList<StoreItem>();
	Preference mPref = null;
	public StoreAdapter(Activity context, ArrayList<StoreItem> items) {
		super();
		mContext = context;
		mItems = items;
		mPref = new Preference(mContext.getApplicationContext());
	}
	/*get count*/
	@Override
	public int getCount() {
		return mItems.size();
	}
	/*get item*/
	@Override
	public Object getItem(int position) {
		// Positions at or past the end give null instead of throwing; a negative position still
		// reaches get and throws.
		if (position < mItems.size()) {
			return mItems.get(position);
		}

		return null;

	}
	/*get item id*/
	@Override
	public long getItemId(int position) {
		// The row position doubles as its id, so an id follows the position rather than the item
		// when the list changes.
		return position;
	}

	/*get view*/	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// Inflates only when no recycled row is offered; the stored holder spares the findViewById
		// lookups on later binds.
		if (convertView == null) {

			convertView = mContext.getLayoutInflater().inflate(
					R.layout.layout_store_block, parent, false);

			holder = new ViewHolder();
			holder.mTextViewname = (TextView) convertView
					.findViewById(R.id.textView_name);
			holder.mButtonPrice = (Button) convertView
					.findViewById(R.id.button_price);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		holder.mTextViewname.setText(mItems.get(position).getTitle());
		// The typeface is loaded from assets again on every bind.
		holder.mTextViewname.setTypeface(Typeface.createFromAsset(mContext.getAssets(), "fonts/AndaleMono.ttf"));

		holder.mButtonPrice.setText(mItems.get(position).getPrice());

		// Purchased rows get a disabled, non-focusable button with a white purchased label and a
		// highlighted background, which replaces the price text set just above.
		if (PreferenceHelper.getInstance().isPurchased(mItems.get(position).getKey())) {
			holder.mButtonPrice.setFocusable(false);
			holder.mButtonPrice.setEnabled(false);
			holder.mButtonPrice.setText(R.string.Purchased01);
			holder.mButtonPrice.setTextColor(Color.WHITE);
			holder.mButtonPrice.setBackgroundResource(R.drawable.purchase_button_purchase_highlighted);
		}
		return convertView;
	}
	private static class ViewHolder {
		public TextView mTextViewname;
		public Button mButtonPrice;

	}

}
