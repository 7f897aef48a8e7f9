/*
 * Describes a store entry as a title, a price and the activity class that handles it, built
 * through chained setters. defaultItems builds the catalogue for the current locale, and
 * purchasedItems filters that catalogue through PreferenceHelper.isPurchased. getKey derives each
 * item's lookup key from its title.
 */
package com.cynovia.iconsoleplus.iroute;

import android.util.Base64;

import com.cynovia.iconsoleplusforphone.ADGymiRouteActivity;
import com.cynovia.iconsoleplusforphone.PreferenceHelper;
import com.cynovia.iconsoleplusforphone.baidu.ADGymBaiduActivity;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Locale;

public class StoreItem {
	String mTitle = "";
	String mPrice = "";
	Class<?> mHandler = null;

	/*default items*/
	public static ArrayList<StoreItem> defaultItems() {
		ArrayList<StoreItem> list = new ArrayList<StoreItem>();

		Locale locale = Locale.getDefault();
		// The iRoute entry is added unless the default locale equals Canada, Canada French or US
		// exactly; Locale.equals compares language, country and variant, so en_US yields one item
		// and en_GB yields two.
		if (locale.equals(Locale.CANADA) == false
				&& locale.equals(Locale.CANADA_FRENCH) == false
				&& locale.equals(Locale.US) == false) {

			list.add(new StoreItem().setTitle("iRoute").setPrice("FREE")
					.setHandler(ADGymiRouteActivity.class));

		}

		// This entry is added in every locale, so the list is never empty.
		list.add(new StoreItem().setTitle("百度").setPrice("FREE")
				.setHandler(ADGymBaiduActivity.class));

		return list;
	}
	
	/*purchased items*/
	public static ArrayList<StoreItem> purchasedItems() {
		PreferenceHelper ph = PreferenceHelper.getInstance();
		ArrayList<StoreItem> all = defaultItems();
		ArrayList<StoreItem> list = new ArrayList<StoreItem>();

		for (StoreItem si : all) {
			// Keeps catalogue order; only items whose key is reported as purchased remain.
			if (ph.isPurchased(si.getKey())) {
				list.add(si);
			}
		}
		return list;
	}

	/*set title*/
	public StoreItem setTitle(String title) {
		// Null is stored as an empty string, so getKey always has a string to encode.
		if (title == null) {
			mTitle = "";
		} else {
			mTitle = title;
		}
		return this;
	}

	/*get title*/
	public String getTitle() {
		return mTitle;
	}

	/*set price*/
	public StoreItem setPrice(String price) {
		if (price == null) {
			mPrice = "";
		} else {
			mPrice = price;
		}
		return this;
	}

	/*get price*/
	public String getPrice() {
		return mPrice;
	}

	/*set handler*/
	public StoreItem setHandler(Class<?> handler) {
		mHandler = handler;
		return this;
	}

	/*get handler*/
	public Class<?> getHandler() {
		return mHandler;
	}

	/*get key*/
	public String getKey() {
		byte[] data = null;
		String base64 = null;
		try {
			// Every Java platform must support UTF-8, so this catch is not expected to run.
			data = mTitle.getBytes("UTF-8");
		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
		}
		// Base64.DEFAULT appends a line break, so the title "iRoute" encodes to "aVJvdXRl"
		// followed by a newline.
		base64 = Base64.encodeToString(data, Base64.DEFAULT);

		return base64;
	}

}
