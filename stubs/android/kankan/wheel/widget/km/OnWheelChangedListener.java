package kankan.wheel.widget.km;

/** Stand-in for the kankan wheel picker's listener (a widget that no registry here serves). */
public interface OnWheelChangedListener {
	void onChanged(WheelView wheel, int oldValue, int newValue);
}
