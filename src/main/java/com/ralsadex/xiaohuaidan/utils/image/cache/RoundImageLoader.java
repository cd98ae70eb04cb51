/*
 * ImageLoader whose process hook makes each bitmap round before it is cached and shown. Its cache
 * entries are kept apart from plain ones by class name.
 */
package com.ralsadex.xiaohuaidan.utils.image.cache;

import android.content.Context;
import android.graphics.Bitmap;

import com.ralsadex.xiaohuaidan.utils.Utils;

/** 显示为圆形的网络图片加载 */
public class RoundImageLoader extends ImageLoader {

	public RoundImageLoader(Context context) {
		super(context);
	}

	@Override
	protected Bitmap process(Bitmap bitmap) {
		return Utils.toRoundBitmap(bitmap);
	}
}
