// Stand-in for the kankan wheel picker library's number adapter (kankan.wheel.widget.adapters.
// NumericWheelAdapter): items minValue..maxValue, each shown through a String.format pattern.
package kankan.wheel.widget.adapters;

import android.content.Context;

public class NumericWheelAdapter extends AbstractWheelTextAdapter {

	private int mMinValue;
	private int mMaxValue;
	private String mFormat;

	public NumericWheelAdapter(Context context, int minValue, int maxValue, String format) {
		super(context, NO_RESOURCE, NO_RESOURCE);
		mMinValue = minValue;
		mMaxValue = maxValue;
		mFormat = format;
	}

	@Override
	public int getItemsCount() {
		return mMaxValue - mMinValue + 1;
	}

	@Override
	protected CharSequence getItemText(int index) {
		return String.format(mFormat, mMinValue + index);
	}
}
