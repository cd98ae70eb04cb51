/*
 * Region picker dialog. onCreate fills a list from the regions string array, and tapping a row
 * writes that region's name into the TextView given to the constructor, then closes the dialog.
 * The cancel button closes it without touching the target.
 */
package com.ralsadex.xiaohuaidan.widget;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.ralsadex.xiaohuaidan.R;

/**
 * 地区选择对话框：选中的地区名写入目标控件。
 */
public class AddressDialog extends Dialog {
	private final TextView target;

	public AddressDialog(Context context, int theme, TextView target) {
		super(context, theme);
		this.target = target;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_address);
		final String[] regions = getContext().getResources().getStringArray(R.array.regions);
		ListView list = (ListView) findViewById(R.id.region_list);
		list.setAdapter(new ArrayAdapter<String>(getContext(), android.R.layout.simple_list_item_1, regions));
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The list has no header rows, so position indexes regions directly: row 2 writes
				// the third array entry.
				target.setText(regions[position]);
				dismiss();
			}
		});
		findViewById(R.id.cancel).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				dismiss();
			}
		});
	}
}
