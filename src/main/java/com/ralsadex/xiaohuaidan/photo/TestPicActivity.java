/*
 * Lists every image path from MediaStore, newest first, in a grid, and lets the user toggle picks
 * into a local list. The title shows the picks kept in Bimp.drr plus the local picks, out of
 * Bimp.number. Only the "完成" button appends the local picks to Bimp.drr. Leaving any other way,
 * including the title's back button, drops them.
 */
package com.ralsadex.xiaohuaidan.photo;

import android.app.Activity;
import android.database.Cursor;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.ralsadex.xiaohuaidan.PetPlanetApplication;
import com.ralsadex.xiaohuaidan.R;
import com.ralsadex.xiaohuaidan.utils.Utils;

import java.util.ArrayList;

/**
 * 从相册选图：列出设备上的图片，点选的图片加入Bimp.drr，最多Bimp.number张，完成后返回。
 */
public class TestPicActivity extends Activity {
	/**
	 * Holds this screen's picks only, in tap order; they reach Bimp.drr only when the save button
	 * is pressed.
	 */
	private final ArrayList<String> chosen = new ArrayList<String>();
	private TextView center;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.photo_album);
		PetPlanetApplication.getInstance().addActivity(this);
		Utils.initTitle(this, "相册");
		center = (TextView) findViewById(R.id.center);
		TextView save = (TextView) findViewById(R.id.save);
		save.setText("完成");
		save.setVisibility(View.VISIBLE);
		save.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Picks are appended after the entries already in Bimp.drr, so earlier selections
				// keep their positions.
				Bimp.drr.addAll(chosen);
				finish();
			}
		});
		final ArrayList<String> paths = new ArrayList<String>();
		// Only the DATA column is requested, sorted by DATE_ADDED descending, so position 0 is the
		// most recently added image. query may return null, hence the check.
		Cursor cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
				new String[] { MediaStore.Images.Media.DATA }, null, null, MediaStore.Images.Media.DATE_ADDED + " DESC");
		if (cursor != null) {
			while (cursor.moveToNext()) {
				// Column 0 is DATA, because it is the only column in the projection.
				paths.add(cursor.getString(0));
			}
			cursor.close();
		}
		GridView grid = (GridView) findViewById(R.id.album);
		// Resource id 0 is never inflated, because getView is overridden and builds each ImageView
		// itself.
		grid.setAdapter(new ArrayAdapter<String>(this, 0, paths) {
			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				ImageView view = convertView == null ? new ImageView(TestPicActivity.this) : (ImageView) convertView;
				view.setLayoutParams(new GridView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 200));
				view.setScaleType(ImageView.ScaleType.CENTER_CROP);
				BitmapFactory.Options options = new BitmapFactory.Options();
				// A sample size of 8 decodes at one-eighth width and height, or 1/64 of the
				// pixels; for example, a 4000x3000 file decodes to about 500x375.
				options.inSampleSize = 8;
				view.setImageBitmap(BitmapFactory.decodeFile(paths.get(position), options));
				// Recycled views may carry another row's alpha, so alpha is set on every bind: 0.4
				// for picked images and 1 otherwise.
				view.setAlpha(chosen.contains(paths.get(position)) ? 0.4f : 1f);
				return view;
			}
		});
		grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				String path = paths.get(position);
				// A tap on a picked path always unpicks it. A new pick is allowed only while the
				// total stays below number. Example: with 7 in drr, 2 picked and number 9, the
				// check 9 < 9 fails and the toast is shown instead.
				if (chosen.contains(path)) {
					chosen.remove(path);
				} else if (Bimp.drr.size() + chosen.size() < Bimp.number) {
					chosen.add(path);
				} else {
					Utils.showToast(TestPicActivity.this, "最多选择" + Bimp.number + "张图片", Toast.LENGTH_SHORT);
				}
				// The tapped view is updated directly rather than through the adapter, and the
				// title count is refreshed after every tap.
				view.setAlpha(chosen.contains(path) ? 0.4f : 1f);
				showCount();
			}
		});
		// This sets the title count before any tap, counting only what Bimp.drr already holds.
		showCount();
	}

	private void showCount() {
		center.setText("相册 " + (Bimp.drr.size() + chosen.size()) + "/" + Bimp.number);
	}
}
