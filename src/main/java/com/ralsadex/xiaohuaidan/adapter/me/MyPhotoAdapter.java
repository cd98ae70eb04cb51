/*
 * Adds nothing to HomePicsGridViewAdapter: the same 100 dp tall grid cells of network images.
 */
package com.ralsadex.xiaohuaidan.adapter.me;

import android.content.Context;

import com.ralsadex.xiaohuaidan.adapter.home.HomePicsGridViewAdapter;

/**
 * 照片墙：用户帖子里的图片。
 */
public class MyPhotoAdapter extends HomePicsGridViewAdapter {

	public MyPhotoAdapter(Context context) {
		super(context);
	}
}
