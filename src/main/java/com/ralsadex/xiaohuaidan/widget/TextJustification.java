/*
 * Widens spaces with ScaleXSpan so that wrapped lines reach contentWidth. It needs a TextView that
 * has already been laid out, and it replaces the view's text with a spanned copy.
 */
package com.ralsadex.xiaohuaidan.widget;

import android.text.Layout;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ScaleXSpan;
import android.widget.TextView;

/**
 * 两端对齐：把每段中除最后一行外的各行的空格拉宽，使行宽等于contentWidth。
 */
public class TextJustification {

	public static void justify(TextView textView, float contentWidth) {
		Layout layout = textView.getLayout();
		CharSequence text = textView.getText();
		// Before the first layout pass there is no layout, and with empty text there is nothing to
		// stretch, so the view is left untouched.
		if (layout == null || text.length() == 0) {
			return;
		}
		float spaceWidth = textView.getPaint().measureText(" ");
		SpannableStringBuilder builder = new SpannableStringBuilder(text);
		// The final line of the layout and lines ending in a newline stay ragged, as the last line
		// of a paragraph should.
		for (int line = 0; line < layout.getLineCount() - 1; line++) {
			int start = layout.getLineStart(line), end = layout.getLineEnd(line);
			if (text.charAt(end - 1) == '\n') {
				continue;
			}
			int spaces = 0;
			// The line's last character is left out, so a trailing space at a wrap point is not
			// widened.
			for (int i = start; i < end - 1; i++) {
				spaces += text.charAt(i) == ' ' ? 1 : 0;
			}
			float extra = contentWidth - layout.getLineWidth(line);
			if (spaces == 0 || extra <= 0) {
				continue;
			}
			// Example: spaces 5 px wide, 20 px missing and 4 spaces give (5 + 20 / 4) / 5 = 2,
			// doubling each space.
			float scale = (spaceWidth + extra / spaces) / spaceWidth;
			for (int i = start; i < end - 1; i++) {
				if (text.charAt(i) == ' ') {
					builder.setSpan(new ScaleXSpan(scale), i, i + 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
				}
			}
		}
		textView.setText(builder);
	}
}
