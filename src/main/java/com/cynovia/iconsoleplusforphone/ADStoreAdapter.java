/*
 * Feeds a list of store entries, building one phone_store_block row for each entry from two lists
 * of names and prices that share the same index. Rows reuse inflated views through a ViewHolder
 * kept in the view tag. When the stored iRoute value in ADSettings is non-zero, the rows named
 * "iRoute" and "百度" show a disabled "Purchased" button. Tapping one of those rows' image then
 * starts the matching activity.
 */
package com.cynovia.iconsoleplusforphone;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.cynovia.iconsoleplusforphone.baidu.ADGymBaiduActivity;

import java.util.ArrayList;

public class ADStoreAdapter extends BaseAdapter {

	private ArrayList<String> mArrayListName = new ArrayList<String>();
	private ArrayList<String> mArrayListPrice = new ArrayList<String>();
	private LayoutInflater myLayoutInflater;
	private Context mContext;
	private int mClickTimes =0;
	private int mTarget = 0;

	private ViewGroup mViewGroup;
	/**
	 * Both lists are indexed by the same position, so the price list must be at least as long as
	 * the name list, whose size sets getCount.
	 */
	public ADStoreAdapter(Context context, ArrayList<String> arrayListName,ArrayList<String> arrayListPrice,ViewGroup v) {

		mContext = context;
		myLayoutInflater = LayoutInflater.from(context);
		mArrayListName = arrayListName;
		mArrayListPrice = arrayListPrice;

		mViewGroup = v;
	}

	private static class ViewHolder {
		public TextView mTextViewname;
		public Button mButtonPrice;
		public ImageView mImageView;

	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		ViewHolder holder = null;

		// A new view is inflated only when no recycled one is given; the holder saved in its tag
		// avoids repeating findViewById on reuse.
		if(convertView==null){

			convertView = myLayoutInflater.inflate(R.layout.phone_store_block, parent, false);

			holder = new ViewHolder();

			holder.mTextViewname = (TextView)convertView.findViewById(R.id.textView_name);

			holder.mButtonPrice = (Button)convertView.findViewById(R.id.button_price);

			holder.mImageView = (ImageView)convertView.findViewById(R.id.imageView2);

			convertView.setTag(holder);

		}

		else{

			holder = (ViewHolder)convertView.getTag();

		}

		holder.mTextViewname.setText(mArrayListName.get(position));

		// The font is loaded from assets on every bind, not once per adapter.
		holder.mTextViewname.setTypeface(Typeface.createFromAsset(mContext.getAssets(), "fonts/AndaleMono.ttf"));

		holder.mButtonPrice.setText(mArrayListPrice.get(position));

		// A non-zero iRoute value marks both named products as owned.
		if(ADSettings.getInstance().getiRoute()!=0){


			if(mArrayListName.get(position).equals("iRoute")){

				holder.mButtonPrice.setEnabled(false);

				String mPurchased = "Purchased";
				holder.mButtonPrice.setText(mPurchased);
				holder.mButtonPrice.setTextColor(Color.WHITE);

			}
			if(mArrayListName.get(position).equals("百度")){

				holder.mButtonPrice.setEnabled(false);
				String mPurchased = "Purchased";
				holder.mButtonPrice.setText(mPurchased);
				holder.mButtonPrice.setTextColor(Color.WHITE);

			}
		}

		// A fresh listener is set on every bind, so a recycled view always acts on its current
		// position.
		holder.mImageView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				if( (mArrayListName.get(position).equals("iRoute")) && (ADSettings.getInstance().getiRoute()!=0)){
					Intent intent  = new Intent(mContext, ADGymiRouteActivity.class);
					mContext.startActivity(intent);
					System.gc();

				}

				else if((mArrayListName.get(position).equals("百度"))&&(ADSettings.getInstance().getiRoute()!=0)){

					// This branch also finishes the hosting screen, so mContext must be an
					// Activity or the cast throws.
					Intent intent = new Intent(mContext,ADGymBaiduActivity.class);
					mContext.startActivity(intent);
					((Activity) mContext).finish();
					System.gc();

				}

			}
		});

		return convertView;
	}



	@Override
	public int getCount() {

		return mArrayListName.size();
	}



	@Override
	public Object getItem(int position) {
		// No item object is exposed; callers index by position, which getItemId also returns.
		return null;
	}



	@Override
	public long getItemId(int position) {
		return position;
	}

}
