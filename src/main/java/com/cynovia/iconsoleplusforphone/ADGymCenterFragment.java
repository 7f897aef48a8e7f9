/*
 * Shows the gym-center store tab as a list of two named entries, each paired by index with a price
 * label, and opens the matching activity when an entry is tapped. Building the view sets the
 * iRoute value in ADSettings to 1 and saves it. The item-click checks that value, and
 * ADGymCenterPurchasedFragment reads it to decide what to list. The purchased button here and that
 * fragment's store button each replace the other in the tabGymCenter container.
 */
package com.cynovia.iconsoleplusforphone;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.cynovia.cyapi.ADFunction;
import com.cynovia.iconsoleplusforphone.baidu.ADGymBaiduActivity;

import java.util.ArrayList;

public class ADGymCenterFragment extends Fragment
{
    private Context mContext = null;

    private Button mButtonPrice;
    private View mButtonPurchased;
    private View mImageView;
    private TextView mTextViewiRoute;

    private int mClickTimes = 0;
    private ListView mListView = null;

    private ArrayList<String> mArrayListName = new ArrayList<String>();
    private ArrayList<String> mArrayListPrice = new ArrayList<String>();

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View view = inflater.inflate(R.layout.phone_fragment_gymcenter, container, false);
        mContext = view.getContext();

        mButtonPurchased = view.findViewById(R.id.button_purchased);
        mListView = (ListView)view.findViewById(R.id.listView);

        Log.e("mADFunction.getServiceState() == ServiceState.StateConnected", ADFunction.ServiceState.StateConnected + "  ");

        mButtonPurchased.setEnabled(true);
        mButtonPurchased.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // The replace has no addToBackStack, so the back key does not bring this fragment
                // back; the purchased fragment's store button builds a fresh instance instead.
                getFragmentManager().beginTransaction().replace(R.id.tabGymCenter, new ADGymCenterPurchasedFragment()).commit();
            }
        });

        // The lists are fields that outlive the view, so a second onCreateView on the same
        // instance would append duplicate entries without these clears.
        mArrayListName.clear();
        mArrayListPrice.clear();
        mArrayListName.add("iRoute");
        mArrayListName.add("百度");


        // Must stay the same length and order as the name list, since ADStoreAdapter is given both
        // and pairs them by index.
        mArrayListPrice.add("Purchased");
        mArrayListPrice.add("Purchased");

        // Set before any click can happen, so the getiRoute() != 0 checks below pass unless the
        // value is changed elsewhere first.
        ADSettings.getInstance().setiRoute(1);
        ADSettings.getInstance().save(mContext, null);

        mListView.setAdapter(new ADStoreAdapter(mContext, mArrayListName, mArrayListPrice, container));
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            @Override
            public void onItemClick(AdapterView<?> parent, View itemView, int position, long id)
            {
                System.out.println("mArrayListName.get(arg2):" + mArrayListName.get(position));

                System.out.println("ADSettings.getInstance().getiRoute():" + ADSettings.getInstance().getiRoute());

                // Rows are matched by their name string rather than by position, so reordering the
                // lists keeps each row tied to its activity; a name matching neither branch does
                // nothing.
                if (mArrayListName.get(position).equals("iRoute") && ADSettings.getInstance().getiRoute() != 0)
                {
                    Intent intent = new Intent(mContext, ADGymiRouteActivity.class);
                    startActivity(intent);

                }
                else if (mArrayListName.get(position).equals("百度") && ADSettings.getInstance().getiRoute() != 0)
                {
                    Intent intent = new Intent(mContext, ADGymBaiduActivity.class);
                    startActivity(intent);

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

    private void ShowMsgDialog()
    {
        AlertDialog.Builder MyAlertDialog = new AlertDialog.Builder(getActivity());
        MyAlertDialog.setTitle(R.string.warning);
        MyAlertDialog.setMessage(R.string.please_connect_a_device);
        DialogInterface.OnClickListener OkClick = new DialogInterface.OnClickListener()
        {
            public void onClick(DialogInterface dialog, int which)
            {
                // Go to Menu Page
                Intent intent = new Intent( getActivity(), ADMainActivity.class);
                // FLAG_ACTIVITY_CLEAR_TOP brings an existing ADMainActivity in the task forward
                // and closes every activity above it, rather than stacking a new copy.
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);

                getActivity().finish();

                System.gc();
            }
        };
        MyAlertDialog.setNeutralButton(R.string.ok, OkClick);
        // Not cancelable, so neither the back key nor an outside touch dismisses it, and OK is the
        // only way out.
        MyAlertDialog.setCancelable(false);
        MyAlertDialog.show();
    }

}
