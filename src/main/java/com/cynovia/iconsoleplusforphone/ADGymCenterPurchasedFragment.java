/*
 * Lists the purchased items for the gym-center tab. The single entry "iRoute" appears only while
 * the iRoute value in ADSettings is nonzero; otherwise the list is empty. Tapping that entry opens
 * ADGymiRouteActivity and finishes the host activity. The store button swaps a new
 * ADGymCenterFragment back into the tabGymCenter container.
 */
package com.cynovia.iconsoleplusforphone;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;

public class ADGymCenterPurchasedFragment extends Fragment {

	private Context mContext = null;

	private View mButtonStore;
	private TextView mTextViewiRoute;
	
	private ArrayList<String> mArrayListName = new ArrayList<String>();
	
	private ListView mListView = null;
	
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) 
	{
		View view = inflater.inflate(R.layout.phone_fragment_gymcenter_purchased, container, false); 
		mContext = view.getContext();
		
		mButtonStore = view.findViewById(R.id.button_store);
		mListView = (ListView)view.findViewById(R.id.listView);
		// Cleared so a repeated onCreateView on the same instance does not list "iRoute" twice.
		mArrayListName.clear();
		
		if (ADSettings.getInstance().getiRoute() != 0) {
			
			mArrayListName.add("iRoute");
		}
		
		mListView.setAdapter(new ADPurchasedAdapter(mContext, mArrayListName, container));
		
		mButtonStore.setOnClickListener(new View.OnClickListener()
		{
			@Override
            public void onClick(View v)
            {
				FragmentManager fragmentManager = getFragmentManager();
	   			FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();

	   			// The new store fragment runs its own onCreateView, which sets the iRoute value
	   			// back to 1.
	   			ADGymCenterFragment fragment = new ADGymCenterFragment();
	   			fragmentTransaction.replace(R.id.tabGymCenter ,fragment);
	   			fragmentTransaction.commit();
            }
		});
		
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View itemView, int position, long id) 
            {	
            	Intent intent;

            	// endsWith matches any name ending in "iRoute"; with the list built above, that is
            	// the one possible entry.
            	if (mArrayListName.get(position).endsWith("iRoute")) {

	        		intent = new Intent(mContext, ADGymiRouteActivity.class);
	        		startActivity(intent);
	        		// The host activity is finished, so backing out of ADGymiRouteActivity does
	        		// not return to it.
	        		ADGymCenterPurchasedFragment.this.getActivity().finish();
	        		
	        		System.gc();
            	}
            }
        });
		
		return view;
	}
	
	@Override
	public void onResume()
	{
		super.onResume();
		
	}
	
	@Override
	public void onPause()
	{
		super.onPause();
	}
	
	
}
