/*
 * Loads network images into ImageViews in three steps: a memory map shared by all loaders, then a
 * file in the cache directory named by the URL's hashCode, then an HTTP download that fills that
 * file. DisplayImage records which URL each view last asked for and runs load on a three-thread
 * pool shared by all instances. It posts the result to the main thread only if the view still
 * wants that URL. Subclasses change the bitmap through process before it is cached.
 */
package com.ralsadex.xiaohuaidan.utils.image.cache;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.widget.ImageView;

import com.ralsadex.xiaohuaidan.PetPlanetApplication;
import com.ralsadex.xiaohuaidan.R;
import com.ralsadex.xiaohuaidan.utils.Logger;
import com.ralsadex.xiaohuaidan.utils.image.util.FileManager;

import java.io.File;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 网络图片加载：先查内存缓存，再查SD卡缓存(文件名为地址的hashCode)，最后从网络下载，
 * 下载在后台线程进行，显示在主线程。
 */
public class ImageLoader {
	private static final String TAG = ImageLoader.class.getSimpleName();
	/**
	 * Keys are the loader's class name plus the URL, so a subclass that processes bitmaps never
	 * receives another class's version of the same URL.
	 */
	private static final Map<String, Bitmap> memoryCache = Collections.synchronizedMap(new HashMap<String, Bitmap>());
	private static final ExecutorService executor = Executors.newFixedThreadPool(3);
	/** 每个ImageView最后一次要显示的地址 */
	private final Map<ImageView, String> views = Collections.synchronizedMap(new WeakHashMap<ImageView, String>());
	/**
	 * Results computed on pool threads reach the views on the main thread by being posted through
	 * this handler.
	 */
	private final Handler handler = new Handler(Looper.getMainLooper());
	private final File cacheDir;

	public ImageLoader(Context context) {
		cacheDir = new File(FileManager.getSaveFilePath());
		cacheDir.mkdirs();
	}

	/** 全局图片缓存使用：按PetPlanetApplication.setDefaultImg先显示默认图 */
	public void get(String url, ImageView imageView) {
		if (PetPlanetApplication.setDefaultImg) {
			imageView.setImageResource(R.drawable.default_img_300);
		}
		DisplayImage(url, imageView, false);
	}

	public void DisplayImage(String url, ImageView imageView, boolean onlyFromCache) {
		DisplayImage(url, imageView, onlyFromCache, false);
	}

	/**
	 * @param onlyFromCache 只从缓存取，不下载
	 * @param background 图片作为控件的背景显示
	 */
	public void DisplayImage(final String url, final ImageView imageView, final boolean onlyFromCache, final boolean background) {
		if (TextUtils.isEmpty(url)) {
			return;
		}
		// This is recorded before any lookup, so a later request for the same view replaces this
		// one, and the check in the posted runnable then drops the stale bitmap.
		views.put(imageView, url);
		Bitmap cached = memoryCache.get(getClass().getName() + url);
		if (cached != null) {
			show(imageView, cached, background);
			return;
		}
		executor.execute(new Runnable() {
			public void run() {
				final Bitmap bitmap = load(url, onlyFromCache);
				if (bitmap == null) {
					return;
				}
				handler.post(new Runnable() {
					public void run() {
						// Views in scrolling lists get reused. If the view was given a different
						// URL in the meantime, this bitmap is discarded.
						if (url.equals(views.get(imageView))) {
							show(imageView, bitmap, background);
						}
					}
				});
			}
		});
	}

	/** 子类可以在显示前处理图片 */
	protected Bitmap process(Bitmap bitmap) {
		return bitmap;
	}

	private void show(ImageView imageView, Bitmap bitmap, boolean background) {
		if (background) {
			imageView.setBackgroundDrawable(new BitmapDrawable(imageView.getResources(), bitmap));
		} else {
			imageView.setImageBitmap(bitmap);
		}
	}

	private Bitmap load(String url, boolean onlyFromCache) {
		File file = new File(cacheDir, String.valueOf(url.hashCode()));
		try {
			// With onlyFromCache set, a missing file is never fetched and the method falls through
			// to return null.
			if (!file.exists() && !onlyFromCache) {
				HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
				connection.setConnectTimeout(10000);
				connection.setReadTimeout(10000);
				// The download goes to a per-thread temporary name and is renamed afterwards.
				// Concurrent loads of one URL then don't write into the same file, and a
				// half-written file never carries the final name.
				File part = new File(cacheDir, file.getName() + "." + Thread.currentThread().getId());
				FileManager.save(connection.getInputStream(), part);
				part.renameTo(file);
			}
			Bitmap bitmap = file.exists() ? BitmapFactory.decodeFile(file.getAbsolutePath()) : null;
			// A file that doesn't decode is deleted, so the next request downloads it again
			// instead of failing on it each time.
			if (bitmap == null) {
				file.delete();
				return null;
			}
			bitmap = process(bitmap);
			// The processed bitmap is what gets cached, so memory hits skip process.
			memoryCache.put(getClass().getName() + url, bitmap);
			return bitmap;
		} catch (Exception e) {
			Logger.d(TAG, "图片加载失败：" + url + " " + e);
			// Any failure, including the 10-second connect or read timeouts, also deletes the file
			// so the next request starts over.
			file.delete();
			return null;
		}
	}
}
