/*
 * Image view that draws its normal image and then covers it with a white filled rectangle inset 10
 * pixels from each edge of the view.
 */
package com.evvivan.ruc.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.Style;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.ImageView;

public class BatteryImageView extends ImageView {

	Paint paint = new Paint();
	Context context;
	String score;
	String title;
	boolean isLocked;
	boolean isSecret;

	public BatteryImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		// Requests a first draw once the view is built.
		invalidate();

	}

	@Override
	public void onDraw(Canvas canvas) {
		super.onDraw(canvas);

		// A new Paint on each draw, separate from the paint field.
		Paint paint = new Paint(Paint.LINEAR_TEXT_FLAG);
		paint.setStyle(Style.FILL);
		paint.setColor(Color.WHITE);
		// 15sp converted to pixels for the display, e.g. 30 px when the scaled density is 2.
		int mTextHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 15, getResources()
				.getDisplayMetrics());
		paint.setTextSize(mTextHeight);

		/*LL,LT, RL, RT*/
		canvas.drawRect(10, 10, this.getWidth() - 10, this.getHeight() - 10, paint);

	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);

	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}

}
