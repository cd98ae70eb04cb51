/*
 * Same network image cells as HomePostPicsAdapter, but sized for a grid: full cell width and 100
 * dp tall, converted with the screen density.
 */
package com.ralsadex.xiaohuaidan.adapter.home;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.AbsListView;

/**
 * 图片网格：每格显示一张网络图片。
 */
public class HomePicsGridViewAdapter extends HomePostPicsAdapter {

	public HomePicsGridViewAdapter(Context context) {
		super(context);
	}

	@Override
	protected ViewGroup.LayoutParams layoutParams() {
		int size = (int) (100 * mContext.getResources().getDisplayMetrics().density);
		return new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, size);
	}
}
