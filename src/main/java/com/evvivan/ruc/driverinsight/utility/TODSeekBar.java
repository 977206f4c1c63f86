/*
 * A SeekBar that draws a marker bitmap and the current progress number at the thumb's horizontal
 * position, and that stays disabled whatever is passed to setEnabled.
 */
package com.evvivan.ruc.driverinsight.utility;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.SeekBar;

import com.evvivan.ruc.R;

/**
 * seekbar custumビュー
 */
public class TODSeekBar extends SeekBar {
    /** ペイント */
    protected Paint textPaint;
    /** コンテキスト */
    Context context;
    /** marker bitmap */
    private Bitmap markerBitmap;

    /**
     * (overriding method)
     * @see android.view.View#onDraw(android.graphics.Canvas)
     */
    @Override
    protected synchronized void onDraw(Canvas canvas) {

        int l = getRight() - getLeft();
        // Integer position along the view. For example, width 600, progress 5 and max 10 give 300.
        // getMax() must be nonzero.
        int dist = (l * getProgress()) / getMax();
        textPaint.setTextSize(getContext().getResources().getDimension(R.dimen.seekbar_text_size));

        super.onDraw(canvas);

        int w = markerBitmap.getWidth() / 2;
        // Below 9, the marker is drawn to the right of dist; from 9 up, it is drawn to the left,
        // and the centred text follows its middle.
        if (getProgress() < 9) {
            canvas.drawBitmap(markerBitmap, dist, 0, textPaint);
            canvas.drawText(String.valueOf(getProgress()), dist + w, DriverInsightUtils.scaleForDensity(context, 18), textPaint);
        } else {
            canvas.drawBitmap(markerBitmap, dist - 2 * w, 0, textPaint);
            canvas.drawText(String.valueOf(getProgress()), dist - w, DriverInsightUtils.scaleForDensity(context, 18), textPaint);
        }
    }

    /**
     * (overriding method)
     * @see android.view.View#setEnabled(boolean)
     */
    @Override
    public void setEnabled(boolean s) {
        // Ignores the argument, so the bar can never be enabled.
        super.setEnabled(false);
    }

    /**
     * コンストラクタ
     * @param context Context
     */
    public TODSeekBar(Context context) {
        // Delegates so that the text paint is set up in one place.
        this(context, null);
    }

    /**
     * コンストラクタ
     * @param context Context
     * @param attr AttributeSet
     */
    public TODSeekBar(Context context, AttributeSet attr) {
        super(context, attr);
        this.context = context;

        textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        textPaint.setTypeface(Typeface.DEFAULT_BOLD);
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setColor(getContext().getResources().getColor(R.color.tod_seek_bar_text_color));
    }
}
