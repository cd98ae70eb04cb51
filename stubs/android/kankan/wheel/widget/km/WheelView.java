package kankan.wheel.widget.km;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the kankan wheel picker (a widget that no registry here serves): it shows the
 * current item with its label; a swipe up or a tap on its lower half moves to the next item, a
 * swipe down or a tap on its upper half to the previous one, wrapping round when cyclic.
 */
public class WheelView extends TextView {
	private NumericWheelAdapter adapter;
	private String label = "";
	private boolean cyclic;
	private int current;
	private float downY;
	private final List<OnWheelChangedListener> listeners = new ArrayList<OnWheelChangedListener>();

	public WheelView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setGravity(Gravity.CENTER);
	}

	public void setAdapter(NumericWheelAdapter adapter) {
		this.adapter = adapter;
		current = 0;
		show();
	}

	public void setLabel(String label) {
		this.label = label;
		show();
	}

	public void setCyclic(boolean cyclic) {
		this.cyclic = cyclic;
	}

	public void addChangingListener(OnWheelChangedListener listener) {
		listeners.add(listener);
	}

	public int getCurrentItem() {
		return current;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			downY = event.getY();
		} else if (event.getAction() == MotionEvent.ACTION_UP && adapter != null) {
			float moved = event.getY() - downY;
			boolean next = Math.abs(moved) > 10 ? moved < 0 : event.getY() > getHeight() / 2f;
			move(next ? 1 : -1);
		}
		return true;
	}

	private void move(int step) {
		int count = adapter.getItemsCount();
		int item = current + step;
		if (cyclic) {
			item = (item + count) % count;
		} else {
			item = Math.max(0, Math.min(count - 1, item));
		}
		if (item != current) {
			int old = current;
			current = item;
			show();
			for (OnWheelChangedListener listener : listeners) {
				listener.onChanged(this, old, current);
			}
		}
	}

	private void show() {
		setText(adapter == null ? "" : adapter.getItem(current) + label);
	}
}
