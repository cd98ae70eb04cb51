/*
 * ListView with a refresh header and a load-more footer. onTouchEvent measures the vertical
 * distance between finger down and finger up. A pull down at the top calls startRefresh, while a
 * pull up at the bottom or a footer click calls startLoadMore. Each start sets a busy flag and
 * notifies the listener, and further starts stay blocked until the owner calls stopRefresh or
 * stopLoadMore.
 */
package com.ralsadex.xiaohuaidan.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

/**
 * 下拉刷新、上拉加载更多的列表。数据前面固定有一个刷新头部行，所以数据的位置是position - 1；
 * 列表底部有一个加载更多的脚部，点击或在底部上拉时加载更多。
 */
public class XListView extends ListView {
	/** 拉动超过这个距离(像素)才刷新或加载 */
	private static final int PULL_DISTANCE = 60;
	private TextView header, footer;
	private IXListViewListener listener;
	private boolean pullRefresh = true, pullLoad = true, refreshing, loading;
	/**
	 * -1 means no ACTION_DOWN has been seen since the last release.
	 */
	private float downY = -1;

	public interface IXListViewListener {
		void onRefresh();

		void onLoadMore();
	}

	public XListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		header = new TextView(context);
		header.setGravity(Gravity.CENTER);
		header.setVisibility(View.GONE);
		// The header is added unselectable and is the first row, which shifts every data position
		// by one.
		addHeaderView(header, null, false);
		footer = new TextView(context);
		footer.setGravity(Gravity.CENTER);
		footer.setPadding(0, 30, 0, 30);
		footer.setText("查看更多");
		footer.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				startLoadMore();
			}
		});
		addFooterView(footer, null, false);
	}

	public void setPullRefreshEnable(boolean enable) {
		pullRefresh = enable;
	}

	public void setPullLoadEnable(boolean enable) {
		pullLoad = enable;
		// Hiding the footer also removes the only tap target for loading more.
		footer.setVisibility(enable ? View.VISIBLE : View.GONE);
	}

	public void setXListViewListener(IXListViewListener listener) {
		this.listener = listener;
	}

	public void stopRefresh() {
		refreshing = false;
		header.setVisibility(View.GONE);
	}

	public void stopLoadMore() {
		loading = false;
		footer.setText("查看更多");
	}

	private void startRefresh() {
		// A pull during a running refresh is ignored, so the listener is not notified twice.
		if (pullRefresh && !refreshing && listener != null) {
			refreshing = true;
			header.setText("正在刷新...");
			header.setPadding(0, 30, 0, 30);
			header.setVisibility(View.VISIBLE);
			listener.onRefresh();
		}
	}

	private void startLoadMore() {
		if (pullLoad && !loading && listener != null) {
			loading = true;
			footer.setText("正在加载...");
			listener.onLoadMore();
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			downY = ev.getY();
			break;
		case MotionEvent.ACTION_UP:
			// Example: down at y 100 and up at 180 gives 80, past the 60-pixel threshold, so a
			// refresh starts if the header row is the first visible one. Up at 20 gives -80 and
			// loads more when the last row is visible. A release without a recorded down counts as
			// no pull.
			float pulled = downY < 0 ? 0 : ev.getY() - downY;
			downY = -1;
			if (pulled > PULL_DISTANCE && getFirstVisiblePosition() == 0) {
				startRefresh();
			} else if (-pulled > PULL_DISTANCE && getLastVisiblePosition() >= getCount() - 1) {
				// getCount includes the header and footer, so the check passes once the footer row
				// is on screen.
				startLoadMore();
			}
			break;
		}
		// Every event is still passed on, so normal scrolling works alongside the pull detection.
		return super.onTouchEvent(ev);
	}
}
