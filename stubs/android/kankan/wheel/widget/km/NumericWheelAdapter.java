package kankan.wheel.widget.km;

/** Stand-in for the kankan wheel picker's numbers from min to max (a widget no registry here serves). */
public class NumericWheelAdapter {
	private final int min, max;

	public NumericWheelAdapter(int min, int max) {
		this.min = min;
		this.max = max;
	}

	public int getItemsCount() {
		return max - min + 1;
	}

	public String getItem(int index) {
		return String.valueOf(min + index);
	}
}
