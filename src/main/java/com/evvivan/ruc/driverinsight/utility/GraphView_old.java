/*
 * Draws a three-value ring chart at fixed canvas positions. Each onDraw rebuilds the paints, sums
 * the values into total and converts that sum into degrees per unit. It then layers a filled disc,
 * a full outer ring, two overlapping arcs and an inner disc, and finally prints the total.
 */
package com.evvivan.ruc.driverinsight.utility;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.View;

/**
 * Draws a ring chart of three values with their total in the center.
 */
public class GraphView_old extends View {

    private RectF arcBounds = new RectF();

    private Paint outerRingPaint;
    private Paint firstArcPaint;
    private Paint secondArcPaint;

    private Paint fillPaint;
    private Paint innerFillPaint;
    private Paint textPaint;

    /**
     * Each value defaults to 50. The third value has no arc of its own; it shows as the part of
     * the outer ring that the two arcs leave uncovered.
     */
    private int firstValue = 50;
    private int secondValue = 50;
    private int thirdValue = 50;

    private float total = 0;
    private float degreesPerUnit = 0;

    public GraphView_old(Context context) {
        super(context);
    }

    /*
     * (non-Javadoc)
     *
     * @see android.view.View#onDraw(android.graphics.Canvas)
     */
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // Center circle
        fillPaint = new Paint();
        fillPaint.setColor(0xaaff0000);
        fillPaint.setAntiAlias(true);
        fillPaint.setStyle(Paint.Style.FILL);
        fillPaint.setStrokeWidth(3);

        // Outer ring paint
        outerRingPaint = new Paint();
        outerRingPaint.setColor(0xaa0000ff);
        outerRingPaint.setAntiAlias(true);
        outerRingPaint.setStyle(Paint.Style.STROKE);
        outerRingPaint.setStrokeWidth(28);

        // First arc paint
        firstArcPaint = new Paint();
        firstArcPaint.setColor(0xaa000000);
        firstArcPaint.setAntiAlias(true);
        firstArcPaint.setStyle(Paint.Style.STROKE);
        firstArcPaint.setStrokeWidth(28);

        // Second arc paint
        secondArcPaint = new Paint();
        secondArcPaint.setColor(0xaa00ffff);
        secondArcPaint.setAntiAlias(true);
        secondArcPaint.setStyle(Paint.Style.STROKE);
        secondArcPaint.setStrokeWidth(28);

        // Inner fill paint
        innerFillPaint = new Paint();
        innerFillPaint.setColor(0xaaffffff);
        innerFillPaint.setAntiAlias(true);
        innerFillPaint.setStyle(Paint.Style.FILL);

        // Text paint
        textPaint = new Paint();
        textPaint.setColor(0xaa000000);
        textPaint.setAntiAlias(true);
        textPaint.setStyle(Paint.Style.FILL);
        textPaint.setTextSize(40);

        // With the defaults, total is 150 and degreesPerUnit is 360 / 150 = 2.4.
        total = firstValue + secondValue + thirdValue;
        degreesPerUnit = 360f / total;

        // Filled background circle
        canvas.drawCircle(200, 200, 120, fillPaint);

        // The arc box has radius 90 around (200, 200), so the 28-pixel stroke spans radii 76 to
        // 104. The inner disc of radius 72 drawn later therefore leaves the ring visible.
        arcBounds.left = 200 - 90;
        arcBounds.top = 200 - 90;
        arcBounds.right = 200 + 90;
        arcBounds.bottom = 200 + 90;

        // Outer ring
        canvas.drawArc(arcBounds, 0, 360, false, outerRingPaint);
        // Drawing order matters here. This arc spans first plus second (240 degrees by default),
        // and the next arc overdraws its first 120 degrees with the first value's share.
        canvas.drawArc(arcBounds, 0, Math.round(firstValue * degreesPerUnit + secondValue * degreesPerUnit), false, firstArcPaint);
        canvas.drawArc(arcBounds, 0, Math.round(firstValue * degreesPerUnit), false, secondArcPaint);

        //Inner circle
        canvas.drawCircle(200, 200, 72, innerFillPaint);

        // total is a float, so the defaults print as 150.0.
        canvas.drawText(String.valueOf(total), 160, 190, textPaint);

    }
}
