/*
 * Shows each RollPost's picture URL in a center-cropped ImageView, reusing the recycled view when
 * one is passed in.
 */
package com.ralsadex.xiaohuaidan.adapter.home;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.ralsadex.xiaohuaidan.adapter.ArrayListAdapter;
import com.ralsadex.xiaohuaidan.model.RollPost;
import com.ralsadex.xiaohuaidan.utils.image.cache.ImageLoader;

/**
 * 滚动活动：每项显示活动的图片。
 */
public class RollPostAdapter extends ArrayListAdapter<RollPost> {
	private final ImageLoader mImageLoader;

	public RollPostAdapter(Context context) {
		super(context);
		// Each adapter has its own loader instance, separate from
		// PetPlanetApplication.IMAGE_CACHE.
		mImageLoader = new ImageLoader(context);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ImageView view = convertView == null ? new ImageView(mContext) : (ImageView) convertView;
		view.setScaleType(ImageView.ScaleType.CENTER_CROP);
		mImageLoader.DisplayImage(mList.get(position).getPicUrl(), view, false);
		return view;
	}
}
