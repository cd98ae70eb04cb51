/*
 * Image view that passes every touch to a pinch detector and a double-tap detector. Both call
 * zoomTo, which clamps the scale to the range 1 to 4 and scales a private matrix about the touch
 * point by the ratio of the new scale to the old one. It then posts a runnable that applies the
 * matrix, using FIT_CENTER at scale 1 and MATRIX otherwise.
 */
package com.ralsadex.xiaohuaidan.activity.home.photoView;

import android.content.Context;
import android.graphics.Matrix;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

/**
 * 可缩放的图片：两指缩放，双击在原大与两倍之间切换。
 */
public class PhotoView extends ImageView {
	private static final float MAX_SCALE = 4f;
	private final Matrix zoom = new Matrix();
	private float scale = 1f;
	private final ScaleGestureDetector scaleDetector;
	private final GestureDetector gestureDetector;

	public PhotoView(Context context, AttributeSet attrs) {
		super(context, attrs);
		scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
			@Override
			public boolean onScale(ScaleGestureDetector detector) {
				zoomTo(scale * detector.getScaleFactor(), detector.getFocusX(), detector.getFocusY());
				return true;
			}
		});
		gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onDoubleTap(MotionEvent e) {
				// Double tap toggles the zoom: any scale above 1 returns to 1, and scale 1 goes to
				// 2.
				zoomTo(scale > 1f ? 1f : 2f, e.getX(), e.getY());
				return true;
			}
		});
	}

	private void zoomTo(float newScale, final float x, final float y) {
		newScale = Math.max(1f, Math.min(MAX_SCALE, newScale));
		if (scale == 1f) {
			// When starting from scale 1, the matrix is seeded from the current image matrix, so
			// zooming begins from what is already shown.
			zoom.set(getImageMatrix());
		}
		// The factor is relative: going from 2 to 3 posts 1.5, so the matrix ends at the absolute
		// new scale.
		zoom.postScale(newScale / scale, newScale / scale, x, y);
		scale = newScale;
		SDK16.postOnAnimation(this, new Runnable() {
			public void run() {
				setScaleType(scale == 1f ? ScaleType.FIT_CENTER : ScaleType.MATRIX);
				setImageMatrix(zoom);
			}
		});
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		scaleDetector.onTouchEvent(event);
		gestureDetector.onTouchEvent(event);
		// Always returns true, so the view keeps receiving the rest of the gesture.
		return true;
	}
}
