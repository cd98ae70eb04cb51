/*
 * Dialog with a cyclic wheel of kilometre values from 1 to 20. The complete button writes the
 * picked value, such as "5km", into the TextView passed in and then closes; cancel only closes.
 * View lookups run in onCreate, so the wheel exists only after the dialog is first shown.
 */
package com.ralsadex.xiaohuaidan.widget;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.TextView;

import com.ralsadex.xiaohuaidan.R;
import com.ralsadex.xiaohuaidan.utils.Logger;

import kankan.wheel.widget.km.NumericWheelAdapter;
import kankan.wheel.widget.km.OnWheelChangedListener;
import kankan.wheel.widget.km.WheelView;

public class KmDialog extends Dialog {

	private TextView cancel,complete;
	private Context mContext;
	private WheelView km_wv;
	private TextView textView;
	private final String tag=KmDialog.class.getSimpleName();
	private final static int SHOW_KM=1;
	
	public KmDialog(Context context) {
		super(context);
		this.setCanceledOnTouchOutside(true);
		// The cast means the context must be an Activity, otherwise construction throws
		// ClassCastException.
		this.setOwnerActivity((Activity) context);
		this.mContext = context;
	}
	
	/**
	 * Only this constructor sets textView; with the other one, complete just dismisses.
	 */
	public KmDialog(Context context, int theme,TextView tv) {
		super(context, theme);
		this.setCanceledOnTouchOutside(true);
		this.setOwnerActivity((Activity) context);
		this.mContext = context;
		this.textView = tv;
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.me_screening_km);
		 initView();
	}
	
	
	private View.OnClickListener btnOnClickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.cancel:
				dismiss();
				break;
			case R.id.complete:
				Message msg = new Message();
				msg.what = SHOW_KM;
				// handleMessage is called directly, so the update runs synchronously inside the
				// click rather than through the message queue.
				handler.handleMessage(msg);
				break;
			}
		}
	};
	
	
	private Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			switch(msg.what){
				case SHOW_KM:
					// Items are zero-based while the adapter starts at 1: item 4 gives i = 5 and
					// the text "5km", with the trailing space removed by trim.
					int i = km_wv.getCurrentItem()+1;
					String str =((i+"km ").toString()).trim();
					Logger.d(tag, ".."+str+"..");
					if (textView != null) {
						textView.setText(str);
					}
					dismiss();
					break;
			}
		}
	};
	
	private void initView() {
		cancel = (TextView) findViewById(R.id.cancel);
		cancel.setOnClickListener(btnOnClickListener);
		
		complete = (TextView) findViewById(R.id.complete);
		complete.setOnClickListener(btnOnClickListener);
		
		km_wv = (WheelView) findViewById(R.id.km_wv);
		km_wv.setAdapter(new NumericWheelAdapter(1, 20));
		km_wv.setLabel("  KM");
		km_wv.setCyclic(true);
		km_wv.addChangingListener(wheelListener);
		
	}
	
	OnWheelChangedListener wheelListener = new OnWheelChangedListener() {
		@Override
		public void onChanged(WheelView wheel, int oldValue, int newValue) {
			Logger.d(tag, km_wv.getCurrentItem());
			
		}
	};
}
