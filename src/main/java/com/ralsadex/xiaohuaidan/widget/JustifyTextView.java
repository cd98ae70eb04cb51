/*
 * TextView subclass that adds nothing; its constructor only passes the XML attributes through.
 */
package com.ralsadex.xiaohuaidan.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/** 两端对齐显示的帖子内容，由TextJustification排版 */
public class JustifyTextView extends TextView {

	public JustifyTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
