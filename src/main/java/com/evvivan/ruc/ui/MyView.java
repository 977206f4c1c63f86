package com.evvivan.ruc.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.view.View;

import com.evvivan.framework.utils.Logger;
import com.evvivan.ruc.AppStyleables;
import com.evvivan.ruc.R;

/**
 * Draws the configured string centred over a grey rectangle, with one bitmap at the top-left, one
 * near the bottom and a blue vertical line between them.
 */
public class MyView extends View {
	private String mExampleString = "default";
	private int mExampleColor = Color.BLACK;
	private float mExampleDimension = 0;
	private Drawable mExampleDrawable;

	private TextPaint mTextPaint;
	private float mTextWidth;
	private float mTextHeight;
	private Context context;

	public MyView(Context context) {
		super(context);
		this.context = context;
		init(null, 0);
	}

	public MyView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		init(attrs, 0);
	}

	public MyView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.context = context;
		init(attrs, defStyle);
	}

	/**
	 * All three constructors end here, so attributes from XML and the default style are read the
	 * same way; with null attrs every field keeps its initial value.
	 */
	private void init(AttributeSet attrs, int defStyle) {
		// Load attributes
		final TypedArray a = getContext().obtainStyledAttributes(
				attrs, AppStyleables.MyView, defStyle, 0);

		// Indices into the MyView styleable: 0 color, 1 dimension, 2 drawable, 3 string
		mExampleString = a.getString(3);
		// When the attribute is absent the current field value is kept as the fallback, so the
		// colour stays black.
		mExampleColor = a.getColor(
				0,
				mExampleColor);
		// Use getDimensionPixelSize or getDimensionPixelOffset when dealing with
		// values that should fall on pixel boundaries.
		mExampleDimension = a.getDimension(
				1,
				mExampleDimension);

		// A drawable is read only when one is set. Registering this view as its callback lets the
		// drawable ask for a redraw.
		if (a.hasValue(2)) {
			mExampleDrawable = a.getDrawable(
					2);
			mExampleDrawable.setCallback(this);
		}

		// Recycle only after the last read; the TypedArray must not be used after this.
		a.recycle();

		// Set up a default TextPaint object
		mTextPaint = new TextPaint();
		mTextPaint.setFlags(Paint.ANTI_ALIAS_FLAG);
		mTextPaint.setTextAlign(Paint.Align.LEFT);

		// Update TextPaint and text measurements from attributes
		invalidateTextPaintAndMeasurements();
	}

	/**
	 * Must run after any change to text, colour or size, since onDraw uses the cached width and
	 * height; it then requests a redraw. A null string becomes "default", so measuring and drawing
	 * never see null.
	 */
	private void invalidateTextPaintAndMeasurements() {
		mTextPaint.setTextSize(mExampleDimension);
		mTextPaint.setColor(mExampleColor);
		if(mExampleString == null) {
			mExampleString = "default";
		}

		mTextWidth = mTextPaint.measureText(mExampleString);

		Paint.FontMetrics fontMetrics = mTextPaint.getFontMetrics();
		// Only the descent below the baseline is kept, not the full line height.
		mTextHeight = fontMetrics.bottom;
		invalidate();
	}

	/**
	 * Gets the example string attribute value.
	 *
	 * @return The example string attribute value.
	 */
	public String getExampleString() {
		return mExampleString;
	}

	/**
	 * Sets the view's example string attribute value. In the example view, this string
	 * is the text to draw.
	 *
	 * @param exampleString The example string attribute value to use.
	 */
	public void setExampleString(String exampleString) {
		// A null argument is stored as "default", so the getter then returns "default", not null.
		mExampleString = exampleString;
		invalidateTextPaintAndMeasurements();
	}

	/**
	 * Gets the example color attribute value.
	 *
	 * @return The example color attribute value.
	 */
	public int getExampleColor() {
		return mExampleColor;
	}

	/**
	 * Sets the view's example color attribute value. In the example view, this color
	 * is the font color.
	 *
	 * @param exampleColor The example color attribute value to use.
	 */
	public void setExampleColor(int exampleColor) {
		mExampleColor = exampleColor;
		invalidateTextPaintAndMeasurements();
	}

	/**
	 * Gets the example dimension attribute value.
	 *
	 * @return The example dimension attribute value.
	 */
	public float getExampleDimension() {
		return mExampleDimension;
	}

	/**
	 * Sets the view's example dimension attribute value. In the example view, this dimension
	 * is the font size.
	 *
	 * @param exampleDimension The example dimension attribute value to use.
	 */
	public void setExampleDimension(float exampleDimension) {
		mExampleDimension = exampleDimension;
		invalidateTextPaintAndMeasurements();
	}

	/**
	 * Gets the example drawable attribute value.
	 *
	 * @return The example drawable attribute value.
	 */
	public Drawable getExampleDrawable() {
		return mExampleDrawable;
	}

	/**
	 * Sets the view's example drawable attribute value.
	 *
	 * @param exampleDrawable The example drawable attribute value to use.
	 */
	public void setExampleDrawable(Drawable exampleDrawable) {
		// Unlike the other setters, this neither re-measures nor requests a redraw.
		mExampleDrawable = exampleDrawable;
	}


	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);

		int paddingLeft = getPaddingLeft();
		int paddingTop = getPaddingTop();
		int paddingRight = getPaddingRight();
		int paddingBottom = getPaddingBottom();

		// The size inside the padding, e.g. a 300px width with 10px padding on each side gives
		// 280.
		int contentWidth = getWidth() - paddingLeft - paddingRight;
		int contentHeight = getHeight() - paddingTop - paddingBottom;


		Bitmap arrowHead = BitmapFactory.decodeResource(context.getResources(), R.drawable.trip_info_window_bg_blue);
		
		// Half the bitmap height, e.g. a 40px bitmap gives an offset of 20. The rectangle, second
		// bitmap and line are all placed from it.
		int offset = arrowHead.getHeight()/2;
		Paint paint1 = new Paint(Paint.FILTER_BITMAP_FLAG);

		Paint p2= new Paint();
		p2.setColor(Color.GRAY);
		p2.setStyle(Paint.Style.FILL);
		canvas.drawRect(offset, offset, contentWidth-(offset), contentHeight-offset, p2);
		
		// Centred within the padded area, e.g. contentWidth 280 and text width 100 put x at
		// paddingLeft + 90.
		canvas.drawText(mExampleString, paddingLeft+(contentWidth - mTextWidth)/2, paddingTop+(contentHeight + mTextHeight)/2,mTextPaint);

		canvas.drawBitmap(arrowHead, 0, 0, paint1);
		
		Bitmap arrowHead1 = BitmapFactory.decodeResource(context.getResources(), R.drawable.trip_info_window_bg_blue);
		
		
		// Top edge at contentHeight - 2*offset, so a bitmap of height 2*offset ends at
		// contentHeight.
		canvas.drawBitmap(arrowHead1, 0, contentHeight-offset-offset, paint1);
		
		Logger.debug("MyView", "height is "+ (contentHeight-offset));
		// The paint is changed only after both bitmaps are drawn, so only the line uses this
		// stroke style.
		paint1.setStyle(Paint.Style.STROKE);
		paint1.setColor(Color.BLUE);
		paint1.setStrokeWidth(offset/2);
		// Runs from the bottom of the first bitmap down to the top of the second, at x = offset.
		canvas.drawLine(offset, offset+offset, offset, contentHeight-offset-offset, paint1);
	}

}
