/*
 * Shows one selected bitmap from Bimp.bmp, chosen by the "ID" intent extra, under a title such as
 * "3/3". Its delete button drops that entry from the shared Bimp state and closes the screen.
 */
package com.ralsadex.xiaohuaidan.photo;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;

import com.ralsadex.xiaohuaidan.PetPlanetApplication;
import com.ralsadex.xiaohuaidan.R;
import com.ralsadex.xiaohuaidan.utils.Utils;

/**
 * 预览发帖选中的第ID张图片，可以把它去掉。
 */
public class PhotoActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.photo_preview);
		PetPlanetApplication.getInstance().addActivity(this);
		// A missing extra gives index 0. An index at or beyond Bimp.bmp.size() makes the get below
		// throw IndexOutOfBoundsException. Example: ID 2 with three bitmaps gives the title "3/3".
		final int index = getIntent().getIntExtra("ID", 0);
		Utils.initTitle(this, (index + 1) + "/" + Bimp.bmp.size());
		((ImageView) findViewById(R.id.photo)).setImageBitmap(Bimp.bmp.get(index));
		ImageButton delete = (ImageButton) findViewById(R.id.right);
		delete.setVisibility(View.VISIBLE);
		delete.setBackgroundResource(R.drawable.photo_delete);
		delete.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// The same index is removed from drr and bmp, and max is lowered by one, so that
				// the entries sharing this index are removed together; index was captured when the
				// screen was created.
				Bimp.drr.remove(index);
				Bimp.bmp.remove(index);
				Bimp.max--;
				finish();
			}
		});
	}
}
