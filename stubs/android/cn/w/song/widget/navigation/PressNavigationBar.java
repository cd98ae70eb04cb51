package cn.w.song.widget.navigation;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.List;
import java.util.Map;

/**
 * Stand-in for the PressNavigationBar tab bar (a widget that no registry here serves): a row of
 * tabs, each an image over its text; a touch on a tab reaches the listener, and a press selects
 * the tab, which then shows its selected image.
 */
public class PressNavigationBar extends LinearLayout {
	private List<Map<String, Object>> children;
	private int selected;
	private PressNavigationBarListener listener;

	public interface PressNavigationBarListener {
		void onNavigationBarClick(int position, View view, MotionEvent e);
	}

	public PressNavigationBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(HORIZONTAL);
	}

	public void setSelectedChildViewPosition(int position) {
		selected = position;
		showSelection();
	}

	public void setPressNavigationBarListener(PressNavigationBarListener listener) {
		this.listener = listener;
	}

	public void addChild(List<Map<String, Object>> list) {
		children = list;
		removeAllViews();
		for (int i = 0; i < list.size(); i++) {
			final int position = i;
			TextView tab = new TextView(getContext());
			tab.setGravity(Gravity.CENTER);
			tab.setText((String) list.get(i).get("text"));
			tab.setTextSize((Integer) list.get(i).get("textSize"));
			tab.setTextColor((Integer) list.get(i).get("textColor"));
			tab.setOnTouchListener(new OnTouchListener() {
				public boolean onTouch(View v, MotionEvent e) {
					if (e.getAction() == MotionEvent.ACTION_DOWN) {
						setSelectedChildViewPosition(position);
					}
					if (listener != null) {
						listener.onNavigationBarClick(position, v, e);
					}
					return true;
				}
			});
			addView(tab, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
		}
		showSelection();
	}

	private void showSelection() {
		for (int i = 0; children != null && i < getChildCount(); i++) {
			int image = (Integer) children.get(i).get(i == selected ? "imageSelected" : "image");
			((TextView) getChildAt(i)).setCompoundDrawablesWithIntrinsicBounds(0, image, 0, 0);
		}
	}
}
