/*
 * Draws a line graph on top of BaseGraph, using the inherited parameters array, label range and
 * padding helpers. init builds the paints and allocates one GraphPoint per entry in parameters,
 * then hands fixed vertical label values to setData. After each size change, updateState turns
 * every non-null parameter into a pixel position centred in its horizontal slice, and joins those
 * positions into a single path. onDraw strokes that path and draws a ringed dot at each point.
 * When BaseGraph accepts a touch, the selected point is copied into annotationPointF.
 */
package com.evvivan.ruc.driverinsight.utility;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.MotionEvent;


/**
 * パフォーマンスグラフ(Line)画面クラス
 */
public class LineGraph extends BaseGraph {

    /** パス */
    private Path linePath;
    /** ペイント */
    private Paint linePaint;
    /** ペイント */
    private Paint outerDotPaint;
    /** ペイント */
    private Paint innerDotPaint;
    /** ペイント */
    private Paint fadePaint;
    /** ポイント */
    private GraphPoint[] points;
    /** 線幅 */
    private int lineWidth = 5;
    /** 半径 */
    private int outerDotRadius = 9;
    /** 半径 */
    private int innerDotRadius = 5;

    /**
     * 各種設定
     */
    private void init() {
        linePath = new Path();

        linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        linePaint.setColor(Color.WHITE);
        linePaint.setStyle(Paint.Style.STROKE);
        linePaint.setStrokeWidth(lineWidth);

        innerDotPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        innerDotPaint.setColor(Color.BLACK);
        innerDotPaint.setStyle(Paint.Style.FILL);

        outerDotPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        outerDotPaint.setColor(Color.WHITE);
        outerDotPaint.setStyle(Paint.Style.FILL);

        fadePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        fadePaint.setAlpha(125);

        // points gets one slot per entry of parameters as it stands when init runs. updateState
        // and onTouchEvent index points with the same indices, so the two arrays must keep the
        // same length.
        points = new GraphPoint[parameters.length];

        // Seven ascending values from 0 to 100, passed as the third argument to setData.
        float[] testFloats = new float[7];

        testFloats[0] = 0f;
        testFloats[1] = 5f;
        testFloats[2] = 20f;
        testFloats[3] = 40f;
        testFloats[4] = 60f;
        testFloats[5] = 80f;
        testFloats[6] = 100f;

        // All six elements stay null when passed to setData.
        Float[] newVals = new Float[6];

        // Every slot gets an object, so updateState can write coordinates without a null check.
        for (int i = 0; i < parameters.length; i++) {
            points[i] = new GraphPoint();

        }

        setData(null, newVals, testFloats);
    }

    /**
     * 状況を更新する
     */
    private void updateState() {
        // Each entry owns one horizontal slice of horScale pixels, and adding horScale >> 1
        // centres the point in it. For example, with a left pad of 40 and a slice of 100, i = 2
        // gives x = 40 + 200 + 50 = 290.
        int horScale = getSliceHor();

        // The path is rebuilt from scratch, so each size change does not add a second copy of the
        // line.
        linePath.reset();
        boolean isFirst = true;

        for (int i = 0; i < parameters.length; i++) {

            // Null entries get no point or vertex, so the line runs straight from the previous
            // non-null value to the next one.
            if (parameters[i] != null) {
                if (isFirst) {
                    isFirst = false;

                    // The first non-null value moves the pen without drawing, so the line does not
                    // start at the canvas origin. The lineTo below then adds a zero-length segment
                    // at the same spot.
                    linePath.moveTo(getLeftPad() + (i * horScale) + (horScale >> 1), mHeight - getLowerPad() - outerInnerRectPadding - ((parameters[i] / (verLabelMax - verLabelMin)) * getDrawingAreaHeight()));
                }
                points[i].originX = getLeftPad() + (i * horScale) + (horScale >> 1);
                // y is the value's share of the label range times the drawing height, measured up
                // from the bottom padding. For example, value 50, range 0 to 100 and height 400
                // place the point 200 px above the base.
                points[i].originY = mHeight - getLowerPad() - outerInnerRectPadding - ((parameters[i] / (verLabelMax - verLabelMin)) * getDrawingAreaHeight());
                linePath.lineTo(getLeftPad() + (i * horScale) + (horScale >> 1), points[i].originY);
            }
        }

    }

    /**
     * (overriding method)
     * @see android.view.View#onDraw(android.graphics.Canvas)
     */
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.drawPath(linePath, linePaint);

        for (int i = 0; i < points.length; i++) {
            // Dots are drawn only where both coordinates are positive, which skips slots that
            // updateState never positioned.
            if (points[i] != null && points[i].originX > 0 && points[i].originY > 0) {
                // The white outer circle is drawn first and the smaller black one on top, so each
                // point shows as a ring; reversing the order would hide the inner dot.
                canvas.drawCircle(points[i].originX, points[i].originY, outerDotRadius, outerDotPaint);
                canvas.drawCircle(points[i].originX, points[i].originY, innerDotRadius, innerDotPaint);
            }
        }
    }

    /**
     * (overriding method)
     * @see com.evvivan.ruc.driverinsight.utility.BaseGraph#onSizeChanged(int, int, int, int)
     */
    @Override
    protected void onSizeChanged(int width, int height, int oldw, int oldh) {
        super.onSizeChanged(width, height, oldw, oldh);
        // Positions depend on the new size, so they are recomputed after the superclass has
        // processed it.
        updateState();
    }

    /**
     * (overriding method)
     * @see android.view.View#onTouchEvent(android.view.MotionEvent)
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {

        boolean result = super.onTouchEvent(event);
        if (result) {
            // Uses annotationIndex as chosen by the superclass during the touch; it must fall
            // within points.
            annotationPointF.copyFrom(points[annotationIndex]);
        }

        return result;
    }

    /**
     * コンストラクタ
     * @param context Context
     * @param attrs AttributeSet
     */
    public LineGraph(Context context, AttributeSet attrs) {
        super(context, attrs);

        // init runs after the superclass constructor, so inherited fields such as parameters
        // already exist.
        init();
    }

    /**
     * コンストラクタ
     * @param context Context
     */
    public LineGraph(Context context) {
        super(context);

        init();
    }

    /**
     * コンストラクタ
     * @param context Context
     * @param attrs AttributeSet
     * @param defStyle int
     */
    public LineGraph(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        init();
    }

}
