/*
 * Loads each URL in the list into a center-cropped ImageView. Subclasses change only the cell
 * size, by overriding layoutParams, which getView calls for every view it returns.
 */
package com.ralsadex.xiaohuaidan.adapter.home;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Gallery;
import android.widget.ImageView;

import com.ralsadex.xiaohuaidan.adapter.ArrayListAdapter;
import com.ralsadex.xiaohuaidan.utils.image.cache.ImageLoader;

/**
 * 帖子详情的图片画廊：每项显示一张网络图片。
 */
@SuppressWarnings("deprecation")
public class HomePostPicsAdapter extends ArrayListAdapter<String> {
	private final ImageLoader mImageLoader;

	public HomePostPicsAdapter(Context context) {
		super(context);
		mImageLoader = new ImageLoader(context);
	}

	/** 图片在容器中的大小 */
	protected ViewGroup.LayoutParams layoutParams() {
		return new Gallery.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ImageView view = convertView == null ? new ImageView(mContext) : (ImageView) convertView;
		// Set on every call, so a subclass's size also applies to recycled views.
		view.setLayoutParams(layoutParams());
		view.setScaleType(ImageView.ScaleType.CENTER_CROP);
		view.setContentDescription("图片" + (position + 1));
		// Loads the URL at this position through this adapter's own loader, not the application's
		// shared cache.
		mImageLoader.DisplayImage(mList.get(position), view, false);
		return view;
	}
}
