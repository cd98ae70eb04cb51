/*
 * Date picker dialog. It starts at the date already shown in the target TextView when that text
 * looks like year-month-day, and the complete button writes the chosen date back in the same form.
 */
package com.ralsadex.xiaohuaidan.widget;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.DatePicker;
import android.widget.TextView;

import com.ralsadex.xiaohuaidan.R;

/**
 * 日期选择对话框：选好的日期按yyyy-MM-dd写入目标控件。
 */
public class DateDialog extends Dialog {
	private final TextView target;

	public DateDialog(Context context, int theme, TextView target) {
		super(context, theme);
		this.target = target;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_date);
		final DatePicker picker = (DatePicker) findViewById(R.id.date_picker);
		String[] shown = target.getText().toString().split("-");
		if (shown.length == 3 && shown[0].matches("\\d{4}")) {
			// DatePicker months start at 0, so a shown month of 02 becomes index 1.
			picker.updateDate(Integer.parseInt(shown[0]), Integer.parseInt(shown[1]) - 1, Integer.parseInt(shown[2]));
		}
		findViewById(R.id.cancel).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				dismiss();
			}
		});
		findViewById(R.id.complete).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// The month goes back up by one and each field is zero-padded, so month index 1
				// with day 3 writes "-02-03" after the four-digit year.
				target.setText(String.format("%04d-%02d-%02d", picker.getYear(), picker.getMonth() + 1, picker.getDayOfMonth()));
				dismiss();
			}
		});
	}
}
