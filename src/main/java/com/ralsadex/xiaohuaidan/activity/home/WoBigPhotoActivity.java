/*
 * Shows a single image, given by URL through launch, in a zoomable PhotoView with a progress
 * spinner. onCreate reads the URL, configures the Universal Image Loader singleton and display
 * options, and then builds the view. The view builder starts the load with a listener that shows
 * the spinner while loading. The listener hides the spinner on success or failure, and a failure
 * also shows a toast. The back key and the left button both close the screen.
 */
package com.ralsadex.xiaohuaidan.activity.home;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.core.assist.SimpleImageLoadingListener;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.ralsadex.xiaohuaidan.PetPlanetApplication;
import com.ralsadex.xiaohuaidan.R;
import com.ralsadex.xiaohuaidan.activity.home.photoView.PhotoView;

/**
 * 窝大图
 */
public class WoBigPhotoActivity extends Activity {
	private String url;
	/**
	 * The loader is the library's process-wide singleton, so the configuration applied in
	 * initImageLoader affects every user of it.
	 */
	protected ImageLoader imageLoader = ImageLoader.getInstance();
	private DisplayImageOptions options;

	public static void launch(Context c, String url) {
		Intent intent = new Intent(c, WoBigPhotoActivity.class);
		intent.putExtra("url", url);
		c.startActivity(intent);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.home_wo_big_photo);
		PetPlanetApplication.getInstance().addActivity(this);
		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			url = bundle.getString("url");
		}
		// Must run before initView, because initView passes options to displayImage and the loader
		// has to be configured first.
		initImageLoader(this);
		initView();
	}

	/**
	 * 异步回去图片，缓存异步下载的图片
	 * 
	 * @param context
	 */
	public void initImageLoader(Context context) {
		// Loads run on threads below normal priority, and the newest request is processed first.
		// Disc cache file names are MD5 hashes of the URL, and only one size per image is kept in
		// memory.
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(context).threadPriority(Thread.NORM_PRIORITY - 2)
				.denyCacheImageMultipleSizesInMemory().discCacheFileNameGenerator(new Md5FileNameGenerator())
				.tasksProcessingOrder(QueueProcessingType.LIFO).writeDebugLogs().build();
		ImageLoader.getInstance().init(config);
		// An empty URL or a failed load shows default_img_300. The view is cleared before loading,
		// the result is cached on disc, scaled exactly and faded in over 300 ms.
		options = new DisplayImageOptions.Builder().showImageForEmptyUri(R.drawable.default_img_300).showImageOnFail(R.drawable.default_img_300)
				.resetViewBeforeLoading(true).cacheOnDisc(true).imageScaleType(ImageScaleType.EXACTLY).bitmapConfig(Bitmap.Config.ARGB_8888)
				.displayer(new FadeInBitmapDisplayer(300)).build();
	}

	private void initView() {
		ImageButton left = (ImageButton) findViewById(R.id.left);
		left.setVisibility(View.VISIBLE);
		left.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		TextView center = (TextView) findViewById(R.id.center);
		center.setVisibility(View.GONE);
		center.setText("");

		PhotoView imageView = (PhotoView) findViewById(R.id.image);
		final ProgressBar spinner = (ProgressBar) findViewById(R.id.loading);
		// url may be null when the activity was started without extras; the empty-URI image from
		// options covers that case.
		imageLoader.displayImage(url, imageView, options, new SimpleImageLoadingListener() {
			@Override
			public void onLoadingStarted(String imageUri, View view) {
				spinner.setVisibility(View.VISIBLE);
			}

			@Override
			public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
				String message = null;
				// Maps the loader's failure type to a short English message for the toast.
				switch (failReason.getType()) {
				case IO_ERROR:
					message = "Input/Output error";
					break;
				case DECODING_ERROR:
					message = "Image can't be decoded";
					break;
				case NETWORK_DENIED:
					message = "Downloads are denied";
					break;
				case OUT_OF_MEMORY:
					message = "Out Of Memory error";
					break;
				case UNKNOWN:
					message = "Unknown error";
					break;
				}
				Toast.makeText(WoBigPhotoActivity.this, message, Toast.LENGTH_SHORT).show();
				// Both failure and completion hide the spinner, so it never stays visible after a
				// load finishes.
				spinner.setVisibility(View.GONE);
			}

			@Override
			public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
				spinner.setVisibility(View.GONE);
			}
		});
	}

	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the first press finishes the activity; auto-repeated back events go to the default
		// handling.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			finish();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
