/*
 * A ScaleGestureDetector gets every touch event and, on each pinch step, scales the image matrix
 * about the fingers' focus point while zoom keeps the total scale. The first pinch copies the
 * current image matrix and switches to matrix scaling, so zooming starts from what is shown.
 */
package com.evvivan.ruc.deq;

import android.content.Context;
import android.graphics.Matrix;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

/**
 * An ImageView the user can pinch to zoom in on (up to five times) and back out.
 */
public class ZoomImageview extends ImageView {

	private static final float MAX_ZOOM = 5f;
	private final Matrix zoomMatrix = new Matrix();
	private final ScaleGestureDetector scaleDetector;
	private float zoom = 1f;

	public ZoomImageview(Context context, AttributeSet attrs) {
		super(context, attrs);
		scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
			@Override
			public boolean onScale(ScaleGestureDetector detector) {
				// Clamps the step so the total stays within 1 to 5: at zoom 4 a step of 1.5 is cut
				// to 1.25, and at zoom 1.2 a step of 0.5 is raised to about 0.83.
				float factor = Math.max(1f / zoom, Math.min(detector.getScaleFactor(), MAX_ZOOM / zoom));
				if (getScaleType() != ScaleType.MATRIX) {
					zoomMatrix.set(getImageMatrix());
					setScaleType(ScaleType.MATRIX);
				}
				zoom *= factor;
				zoomMatrix.postScale(factor, factor, detector.getFocusX(), detector.getFocusY());
				setImageMatrix(zoomMatrix);
				return true;
			}
		});
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		scaleDetector.onTouchEvent(event);
		return true;
	}
}
