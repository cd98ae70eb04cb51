/*
 * Full-screen image viewer. It reads the serializable list of URLs under "images", builds one
 * zoomable PhotoView per page through an anonymous PagerAdapter, and keeps an "n/total" indicator
 * in step with the selected page. It creates its own ImageLoader instead of using the
 * application's shared cache.
 */
package com.ralsadex.xiaohuaidan.activity.home;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ralsadex.xiaohuaidan.PetPlanetApplication;
import com.ralsadex.xiaohuaidan.R;
import com.ralsadex.xiaohuaidan.activity.home.photoView.HackyViewPager;
import com.ralsadex.xiaohuaidan.activity.home.photoView.PhotoView;
import com.ralsadex.xiaohuaidan.utils.image.cache.ImageLoader;

import java.util.ArrayList;

/**
 * 看帖子的大图：extras "images"是图片地址，"image_index"是先显示的一张；可左右翻页、缩放。
 */
public class ImagePagerActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.home_image_pager);
		PetPlanetApplication.getInstance().addActivity(this);
		@SuppressWarnings("unchecked")
		final ArrayList<String> images = (ArrayList<String>) getIntent().getSerializableExtra("images");
		final ImageLoader imageLoader = new ImageLoader(this);
		final TextView indicator = (TextView) findViewById(R.id.indicator);
		HackyViewPager pager = (HackyViewPager) findViewById(R.id.pager);
		pager.setAdapter(new PagerAdapter() {
			@Override
			public int getCount() {
				return images.size();
			}

			@Override
			public boolean isViewFromObject(View view, Object object) {
				// Pages are the PhotoView objects themselves, as returned by instantiateItem.
				return view == object;
			}

			@Override
			public Object instantiateItem(ViewGroup container, int position) {
				PhotoView photo = new PhotoView(ImagePagerActivity.this, null);
				imageLoader.DisplayImage(images.get(position), photo, false);
				// The page is added to the container before it is returned, because the pager
				// expects instantiateItem to do so; destroyItem removes it again.
				container.addView(photo, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
				return photo;
			}

			@Override
			public void destroyItem(ViewGroup container, int position, Object object) {
				container.removeView((View) object);
			}
		});
		pager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				// Positions are zero-based, so page 0 of 3 shows "1/3".
				indicator.setText((position + 1) + "/" + images.size());
			}
		});
		// Defaults to the first image; for example, image_index 2 opens the third image and shows
		// "3/n".
		int index = getIntent().getIntExtra("image_index", 0);
		pager.setCurrentItem(index);
		// Set directly because onPageSelected does not fire when the start index is already the
		// current page, as with index 0.
		indicator.setText((index + 1) + "/" + images.size());
	}
}
