/*
 * Shows thumbnails of picked images held in Bimp's static lists. update decodes only the paths
 * from index Bimp.max onward into Bimp.bmp, moves Bimp.max to the end of the list, and points the
 * adapter at Bimp.bmp itself.
 */
package com.ralsadex.xiaohuaidan.adapter.home;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Gallery;
import android.widget.ImageView;

import com.ralsadex.xiaohuaidan.R;
import com.ralsadex.xiaohuaidan.adapter.ArrayListAdapter;
import com.ralsadex.xiaohuaidan.photo.Bimp;

/**
 * 发帖选中的图片：update读出新选图片的缩略图后显示Bimp中的全部图片。
 */
@SuppressWarnings("deprecation")
public class HomeAddNewPostAdapter extends ArrayListAdapter<Bitmap> {
	private static final int THUMB_SIZE = 300;

	public HomeAddNewPostAdapter(Context context) {
		super(context);
	}

	public void update() {
		for (int i = Bimp.max; i < Bimp.drr.size(); i++) {
			Bimp.bmp.add(thumbnail(Bimp.drr.get(i)));
		}
		Bimp.max = Bimp.drr.size();
		setList(Bimp.bmp);
		notifyDataSetChanged();
	}

	private Bitmap thumbnail(String path) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		// The first pass reads only the image dimensions, without allocating pixels.
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, options);
		// The sample size comes from the longer side: a 1200x900 image gives 1200/300 = 4 and
		// decodes at 300x225, while an image whose longer side is under 600 pixels gets 1.
		options.inSampleSize = Math.max(1, Math.max(options.outWidth, options.outHeight) / THUMB_SIZE);
		options.inJustDecodeBounds = false;
		return BitmapFactory.decodeFile(path, options);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ImageView view = convertView == null ? new ImageView(mContext) : (ImageView) convertView;
		// A 90 dp square, converted to pixels with the screen density.
		int size = (int) (90 * mContext.getResources().getDisplayMetrics().density);
		view.setLayoutParams(new Gallery.LayoutParams(size, size));
		view.setScaleType(ImageView.ScaleType.CENTER_CROP);
		// Rows whose bitmap is null show the default image instead.
		if (mList.get(position) != null) {
			view.setImageBitmap(mList.get(position));
		} else {
			view.setImageResource(R.drawable.default_img_300);
		}
		return view;
	}
}
