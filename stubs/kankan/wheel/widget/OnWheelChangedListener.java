// Stand-in for the kankan wheel picker library's change listener (kankan.wheel.widget.
// OnWheelChangedListener): told whenever a WheelView's current item changes.
package kankan.wheel.widget;

public interface OnWheelChangedListener {
	void onChanged(WheelView wheel, int oldValue, int newValue);
}
