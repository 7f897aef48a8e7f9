/*
 * Fills a list from StoreItem.purchasedItems() and, when a row is tapped, starts the activity
 * class that the tapped item's getHandler() returns; the store button only finishes this activity.
 */
package com.cynovia.iconsoleplus;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.cynovia.iconsoleplus.iroute.StoreAdapter;
import com.cynovia.iconsoleplus.iroute.StoreItem;
import com.cynovia.iconsoleplusforphone.R;

import java.util.ArrayList;

/**
 * Purchased items of the gym center, opened from ADGymCenterPage's purchased button. An item
 * opens its own activity; the store button and Back return to ADGymCenterPage, which stays
 * underneath.
 */
public class ADGymCenterPurchasedActivity extends Activity {
	private ListView mListView = null;
	/**
	 * Backs both the StoreAdapter and the click handler, so a row position read in onItemClick
	 * indexes the same list the adapter was given.
	 */
	private ArrayList<StoreItem> mPurchasedItems = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_adgymcenter_purchased);

		mPurchasedItems = StoreItem.purchasedItems();

		View button_store = findViewById(R.id.button_store);
		button_store.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});

		mListView = (ListView) findViewById(R.id.listView);
		mListView.setAdapter(new StoreAdapter(this, mPurchasedItems));
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> a, View v, int position, long id) {
				// The position is used directly as an index, which holds only while
				// mPurchasedItems is not changed after the adapter is set.
				StoreItem si = mPurchasedItems.get(position);
				Intent intent = new Intent(ADGymCenterPurchasedActivity.this, si.getHandler());
				startActivity(intent);
				// Finishing here means Back from the item's activity skips this list.
				finish();
			}
		});
	}
}
