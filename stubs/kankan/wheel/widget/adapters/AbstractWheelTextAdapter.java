// Stand-in for the kankan wheel picker library's text adapter (kankan.wheel.widget.adapters.
// AbstractWheelTextAdapter): gives a WheelView its item count and one view per item, made from an
// item layout whose text view shows getItemText(index).
package kankan.wheel.widget.adapters;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

public abstract class AbstractWheelTextAdapter {

	/** No layout (a plain TextView is made) or no text view id (the item view is the TextView). */
	public static final int NO_RESOURCE = 0;

	private Context mContext;
	private LayoutInflater mInflater;
	private int mItemResourceId;
	private int mItemTextResourceId;

	protected AbstractWheelTextAdapter(Context context, int itemResource, int itemTextResource) {
		mContext = context;
		mInflater = LayoutInflater.from(context);
		mItemResourceId = itemResource;
		mItemTextResourceId = itemTextResource;
	}

	public void setItemResource(int itemResourceId) {
		mItemResourceId = itemResourceId;
	}

	public void setItemTextResource(int itemTextResourceId) {
		mItemTextResourceId = itemTextResourceId;
	}

	public abstract int getItemsCount();

	protected abstract CharSequence getItemText(int index);

	/**
	 * The view of item index: convertView when given, otherwise a new one from the item layout,
	 * with its text view set to the item's text.
	 */
	public View getItem(int index, View convertView, ViewGroup parent) {
		View view = convertView;
		if (view == null) {
			if (mItemResourceId == NO_RESOURCE) {
				TextView textView = new TextView(mContext);
				textView.setGravity(Gravity.CENTER);
				textView.setTextSize(20);
				view = textView;
			} else {
				view = mInflater.inflate(mItemResourceId, parent, false);
			}
		}

		TextView textView;
		if (mItemTextResourceId == NO_RESOURCE) {
			textView = (TextView) view;
		} else {
			textView = (TextView) view.findViewById(mItemTextResourceId);
		}
		textView.setText(getItemText(index));
		return view;
	}
}
