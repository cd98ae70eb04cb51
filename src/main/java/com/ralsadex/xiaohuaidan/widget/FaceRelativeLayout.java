/*
 * Comment bar layout whose face button shows or hides the emoji panel. The grid inside the panel
 * is built on the first click and inserts emoji into the message field. hideFaceView lets callers
 * close the panel from outside.
 */
package com.ralsadex.xiaohuaidan.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.RelativeLayout;

import com.ralsadex.xiaohuaidan.R;
import com.ralsadex.xiaohuaidan.utils.FaceConversionUtil;

/**
 * 评论输入框：表情按钮(btn_face)打开或收起表情面板(ll_facechoose)，点选的表情插入到et_send_message。
 */
public class FaceRelativeLayout extends RelativeLayout {
	private ViewGroup facePanel;

	public FaceRelativeLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		// Child views can only be found once inflation is done, which is why the lookups happen
		// here and not in the constructor.
		facePanel = (ViewGroup) findViewById(R.id.ll_facechoose);
		final EditText editText = (EditText) findViewById(R.id.et_send_message);
		findViewById(R.id.btn_face).setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				// The grid is added only while the panel is empty, so repeated clicks reuse it
				// instead of stacking copies.
				if (facePanel.getChildCount() == 0) {
					facePanel.addView(FaceConversionUtil.getInstace().createFaceGrid(getContext(), editText));
				}
				facePanel.setVisibility(facePanel.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
			}
		});
	}

	public void hideFaceView() {
		facePanel.setVisibility(View.GONE);
	}
}
