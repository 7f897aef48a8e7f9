package com.cynovia.iconsoleplusforphone;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Set;

/**
 * Lets the user pick the console link: the Tunelink wired adapter, a paired Bluetooth device, or
 * one found by a scan. The choice goes back to the caller of startActivityForResult with
 * RESULT_OK: EXTRA_USE_TUNELINK true for the wired adapter, otherwise EXTRA_USE_TUNELINK false and
 * the device's MAC address in EXTRA_DEVICE_ADDRESS. Back leaves RESULT_CANCELED.
 */
public class ADDeviceListActivity extends Activity {

	public static final String EXTRA_DEVICE_ADDRESS = "device_address";
	public static final String EXTRA_USE_TUNELINK = "use_tunelink";

	private BluetoothAdapter mBluetoothAdapter = null;
	private ArrayAdapter<String> mDevicesArrayAdapter = null;
	/** Address of each list row, in the same order; null for the Tunelink row. */
	private ArrayList<String> mAddresses = new ArrayList<String>();
	private TextView mTextViewTitle = null;
	private Button mScanButton = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.phone_activity_addevice_list);

		// Leaving with Back returns no device.
		setResult(Activity.RESULT_CANCELED);

		mTextViewTitle = (TextView) findViewById(R.id.textViewDeviceListTitle);
		mScanButton = (Button) findViewById(R.id.buttonDeviceListScan);
		mScanButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				doDiscovery();
			}
		});

		mDevicesArrayAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1);
		ListView mDeviceListView = (ListView) findViewById(R.id.listViewDevices);
		mDeviceListView.setAdapter(mDevicesArrayAdapter);
		mDeviceListView.setOnItemClickListener(mDeviceClickListener);

		// The wired adapter is always offered first.
		mDevicesArrayAdapter.add(getString(R.string.devicelist_tunelink));
		mAddresses.add(null);

		mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
		Set<BluetoothDevice> pairedDevices = mBluetoothAdapter.getBondedDevices();
		for (BluetoothDevice device : pairedDevices) {
			addDevice(device);
		}

		IntentFilter filter = new IntentFilter();
		filter.addAction(BluetoothDevice.ACTION_FOUND);
		filter.addAction(BluetoothAdapter.ACTION_DISCOVERY_FINISHED);
		registerReceiver(mReceiver, filter);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		mBluetoothAdapter.cancelDiscovery();
		unregisterReceiver(mReceiver);
	}

	/** Adds a row "name\naddress", once per address. */
	private void addDevice(BluetoothDevice device) {
		String address = device.getAddress();
		if (mAddresses.contains(address))
			return;
		String name = device.getName();
		if (name == null)
			name = getString(R.string.devicelist_unknown_device);
		mDevicesArrayAdapter.add(name + "\n" + address);
		mAddresses.add(address);
	}

	private void doDiscovery() {
		mTextViewTitle.setText(R.string.devicelist_scanning);
		mScanButton.setEnabled(false);

		if (mBluetoothAdapter.isDiscovering()) {
			mBluetoothAdapter.cancelDiscovery();
		}
		if (!mBluetoothAdapter.startDiscovery()) {
			mTextViewTitle.setText(R.string.devicelist_title);
			mScanButton.setEnabled(true);
		}
	}

	private final AdapterView.OnItemClickListener mDeviceClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// Discovery slows down the connection that follows.
			mBluetoothAdapter.cancelDiscovery();

			String address = mAddresses.get(position);
			Intent intent = new Intent();
			if (address == null) {
				intent.putExtra(EXTRA_USE_TUNELINK, true);
			} else {
				intent.putExtra(EXTRA_USE_TUNELINK, false);
				intent.putExtra(EXTRA_DEVICE_ADDRESS, address);
			}
			setResult(Activity.RESULT_OK, intent);
			finish();
		}
	};

	/** Adds devices found by the scan and ends the scan state. */
	private final BroadcastReceiver mReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (BluetoothDevice.ACTION_FOUND.equals(action)) {
				BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
				addDevice(device);
			} else if (BluetoothAdapter.ACTION_DISCOVERY_FINISHED.equals(action)) {
				mTextViewTitle.setText(R.string.devicelist_title);
				mScanButton.setEnabled(true);
			}
		}
	};
}
