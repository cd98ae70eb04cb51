package com.ralsadex.xiaohuaidan.photo;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralsadex.xiaohuaidan.PetPlanetApplication;
import com.ralsadex.xiaohuaidan.R;

/**
 * 预览发帖选中的第ID张图片，可以把它去掉。
 */
public class PhotoActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.photo_preview);
		PetPlanetApplication.getInstance().addActivity(this);
		final int index = getIntent().getIntExtra("ID", 0);
		ImageButton left = (ImageButton) findViewById(R.id.left);
		left.setVisibility(View.VISIBLE);
		left.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
		((TextView) findViewById(R.id.center)).setText((index + 1) + "/" + Bimp.bmp.size());
		((ImageView) findViewById(R.id.photo)).setImageBitmap(Bimp.bmp.get(index));
		ImageButton delete = (ImageButton) findViewById(R.id.right);
		delete.setVisibility(View.VISIBLE);
		delete.setBackgroundResource(R.drawable.photo_delete);
		delete.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Bimp.drr.remove(index);
				Bimp.bmp.remove(index);
				Bimp.max--;
				finish();
			}
		});
	}
}
