/*
 * Draws a three-value pie chart over a logo bitmap. init builds the paints and sizes arcBounds
 * from the logo's width. onDraw draws the logo, then, if the total is nonzero, layers a full red
 * disc, a blue wedge and a yellow wedge, so each colour shows its value's share. Boundary lines
 * are added unless only one value is nonzero. The setters only store values, so callers must
 * invalidate the view to redraw.
 */
package com.evvivan.ruc.driverinsight.utility;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;
import android.view.View;

import com.evvivan.ruc.R;

public class TODPiChart extends View {

    private BitmapDrawable logoDrawable;
    private Bitmap logoBitmap;
    private Context context;
    /** 赤色ペイント */
    private Paint redPaint;
    /** 黄色ペイント */
    private Paint yellowPaint;
    /** 青色ペイント */
    private Paint bluePaint;
    /** line */
    private Paint linePaint;
    private RectF arcBounds = new RectF();
    /** Value 1 */
    private double value1;
    /** Value 2 */
    private double value2;
    /** Value 3 */
    private double value3;
    /** 合計*/
    private double total;
    /** 円グラフベース */
    private double degreesPerUnit;

    /**
     * Setting up the basics.
     */
    private void init() {
        linePaint = new Paint();
        linePaint.setColor(getContext().getResources().getColor(R.color.tod_risk_hr_text_color));
        linePaint.setAntiAlias(true);
        linePaint.setStyle(Paint.Style.FILL);
        linePaint.setStrokeWidth(3);

        redPaint = new Paint();
        redPaint.setColor(getContext().getResources().getColor(R.color.tod_pichart_red));
        redPaint.setAntiAlias(true);
        redPaint.setStyle(Paint.Style.FILL);
        redPaint.setStrokeWidth(28);

        yellowPaint = new Paint();
        yellowPaint.setColor(getContext().getResources().getColor(R.color.tod_pichart_yellow));
        yellowPaint.setAntiAlias(true);
        yellowPaint.setStyle(Paint.Style.FILL);
        yellowPaint.setStrokeWidth(28);

        bluePaint = new Paint();
        bluePaint.setColor(getContext().getResources().getColor(R.color.tod_pichart_blue));
        bluePaint.setAntiAlias(true);
        bluePaint.setStyle(Paint.Style.FILL);
        bluePaint.setStrokeWidth(28);
        // arcBounds uses the logo bitmap's width for its right and bottom edges, so logoDrawable
        // must be non-null when init runs.
        arcBounds.left = DriverInsightUtils.scaleForDensity(context, 12);
        arcBounds.top = DriverInsightUtils.scaleForDensity(context, 5);
        arcBounds.right = logoDrawable.getBitmap().getWidth() + DriverInsightUtils.scaleForDensity(context, 3);
        arcBounds.bottom = logoDrawable.getBitmap().getWidth() - DriverInsightUtils.scaleForDensity(context, 5);
        int arccenterY = (logoDrawable.getBitmap().getWidth() + DriverInsightUtils.scaleForDensity(context, 3) - DriverInsightUtils.scaleForDensity(context, 12)) / 2;
    }

    /**
     * (overriding method)
     * @see android.view.View#onDraw(android.graphics.Canvas)
     */
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float centerX = arcBounds.centerX(), centerY = arcBounds.centerY();

        // The first separator line starts at 0 degrees, which is three o'clock.
        double radius = arcBounds.width() / 2, degree = 0;
        int xPosOuter = (int) (radius * Math.cos(Math.toRadians(degree)));
        int yPosOuter = (int) (radius * Math.sin(Math.toRadians(degree)));

        total = value1 + value2 + value3;
        // With values 1, 2 and 3, the total is 6, giving 60 degrees per unit. A zero total gives
        // infinity here, but the early return below stops it from being used.
        degreesPerUnit = 360 / total;
        canvas.drawBitmap(logoBitmap, DriverInsightUtils.scaleForDensity(context, 8), 0, redPaint);

        // When all values are zero, only the logo is drawn.
        if (value1 + value2 + value3 == 0.0) {
            return;
        }

        // The wedges are layered from 0 degrees. With values 1, 2 and 3, red covers 360, blue
        // covers 0 to 300 (120 + 180), and yellow covers 0 to 120, leaving red visible from 300 to
        // 360, which is value1's 60.
        canvas.drawArc(arcBounds, 0, 360, true, redPaint);
        canvas.drawArc(arcBounds, 0, Math.round(value2 * degreesPerUnit) + Math.round(value3 * degreesPerUnit), true, bluePaint);
        canvas.drawArc(arcBounds, 0, Math.round(value2 * degreesPerUnit), true, yellowPaint);

        // A chart with a single coloured segment gets no separator lines.
        if (hasSingleSegment()) {
            return;
        }

        canvas.drawLine(centerX, centerY, centerX + xPosOuter, centerY + yPosOuter, linePaint);

        // This angle is not rounded, unlike the wedge sweep, so the line can sit up to half a
        // degree off the yellow edge.
        xPosOuter = (int) (radius * Math.cos(Math.toRadians(value2 * degreesPerUnit)));
        yPosOuter = (int) (radius * Math.sin(Math.toRadians(value2 * degreesPerUnit)));

        canvas.drawLine(centerX, centerY, centerX + xPosOuter, centerY + yPosOuter, linePaint);

        // Marks the blue–red boundary at the same rounded sum used for the blue sweep.
        xPosOuter = (int) (radius * Math.cos(Math.toRadians(Math.round(value2 * degreesPerUnit) + Math.round(value3 * degreesPerUnit))));
        yPosOuter = (int) (radius * Math.sin(Math.toRadians(Math.round(value2 * degreesPerUnit) + Math.round(value3 * degreesPerUnit))));
        canvas.drawLine(centerX, centerY, centerX + xPosOuter, centerY + yPosOuter, linePaint);
    }

    /**
     * TODデータ存在確認
     * @return boolean
     */
    public boolean hasSingleSegment() {

        // Returns true when at least two values are zero, including all three. For example, (5, 0,
        // 0) matches on the second pair.
        if (getVal1() + getVal2() == 0 || getVal1() + getVal3() == 0 || getVal2() + getVal3() == 0) {
            return true;
        }

        return false;
    }

    public double getVal1() {
        return value1;
    }
    public double getVal2() {
        return value2;
    }
    public double getVal3() {
        return value3;
    }

    public void setVal3(double val3) {
        this.value3 = val3;
    }

    public void setVal1(double val1) {
        this.value1 = val1;
    }

    public void setVal2(double val2) {
        this.value2 = val2;
    }

    public TODPiChart(Context context, AttributeSet attrs) {
        super(context, attrs);
        // context is stored before init, which uses it for density scaling.
        this.context = context;
        init();
    }
    public TODPiChart(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
        init();
    }
    public TODPiChart(Context context) {
        super(context);
        this.context = context;
        init();
    }
}
