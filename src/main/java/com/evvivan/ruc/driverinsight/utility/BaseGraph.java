/*
 * Base view for the graphs. It lays out a label column on the left and a label row at the bottom,
 * works out the plotting area and column width from the view size and paddings, and draws the
 * vertical axis labels from top to bottom. setData supplies the horizontal labels, the values and
 * an ascending vertical scale. It reverses that scale for drawing, records its min and max, and
 * measures the label sizes that the padding getters use. onSizeChanged stores the size and
 * rebuilds the area rectangles, and a tap is mapped to a column index that is stored before a
 * redraw.
 */
package com.evvivan.ruc.driverinsight.utility;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.evvivan.ruc.R;

public class BaseGraph extends View {

    private static final String TAG = "BaseGraph";

    private Context context;
    /**
     * Width and height of the view
     */
    protected int mWidth, mHeight;

    /**
     * Column chosen by the last accepted tap in onTouchEvent.
     */
    protected int annotationIndex;
    /**
     * The string placed temporarily
     */
    protected String tempString;

    /**
     * Labels of horizontal axis
     */
    protected String[] horLabels = { "", "", "", "", "", "" };

    /**
     * Parameter value to be shown in the graph
     */
    protected Float[] parameters = new Float[horLabels.length];
    Bitmap bitmapBackGround;

    /**
     * Combinations will be placed in vertical axis labels
     */
    protected String verLabelStrings[] = { "100", "200", "300", "400", "500", "600" };

    /**
     * Label's Maximum and minimum value of vertical Values
     */
    protected float verLabelMin, verLabelMax;

    /**
     * Label's X and Y offset from the left edge of the canvas And X offset for
     * the line segments
     */
    protected int labelYPadding = 10;
    protected int labelXPadding = 20;

    /**
     * Box of the graph
     */
    private RectF graphAreaOuterRect;

    /**
     * Paint for the box of the graph
     */
    private Paint graphAreaOuterRectPaint;

    /**
     * Box where the values are shown
     */
    private RectF graphAreaInnerRect;

    /**
     * Paint for the box where the values are shown
     */
    private Paint graphAreaInnerRectPaint;

    /**
     * Padding for inner and outer rect
     */
    protected int outerInnerRectPadding = 21;

    /**
     * this is the padding of the view the content is drawn in
     */
    protected int paddingTop = 0;
    protected int paddingBottom = 0;
    protected int paddingLeft = 0;
    protected int paddingRight = 0;

    /**
     * Paint for text of labels and graph points
     */
    private Paint labelTextPaint;

    /**
     * Height in pixels of the tallest measured label, set only by setData and zero until then;
     * getLowerPad adds it to the bottom row.
     */
    private int labelTextSize;
    /**
     * Paint for drawing the horizontal grid lines
     */
    private Paint horizontalLinesPaint;
    /**
     * Annotation point
     */
    protected GraphPoint annotationPointF;

    /**
     * Annotation border and area paints
     */
    private Paint annotationAreaPaint;
    private Paint annotationBorderPaint;
    private Paint annotationTextPaint;

    protected boolean drawAnnotation = false;

    /**
     * Width of the widest vertical label measured so far; it only grows.
     */
    private int verLabelOffset;

    public BaseGraph(Context context) {
        super(context);
        this.context = context;
        initM();
    }

    public BaseGraph(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initM();
    }

    public BaseGraph(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
        initM();
    }

    private void initM() {
        // These density-scaled values replace the field defaults.
        outerInnerRectPadding = DriverInsightUtils.scaleForDensity(context, 10);
        labelYPadding = DriverInsightUtils.scaleForDensity(context, 4);
        labelXPadding = DriverInsightUtils.scaleForDensity(context, 8);

        // View padding is read once, during construction, so padding changed later does not move
        // the graph.
        paddingTop = getPaddingTop();
        paddingBottom = getPaddingBottom();
        paddingLeft = getPaddingLeft();
        paddingRight = getPaddingRight();

        labelTextPaint = new Paint();
        labelTextPaint.setColor(Color.rgb(158, 172, 181));
        labelTextPaint.setStyle(Paint.Style.FILL);
        labelTextPaint.setTextSize(getContext().getResources().getDimension(R.dimen.grabh_label_text_size));

        horizontalLinesPaint = new Paint();
        horizontalLinesPaint.setColor(Color.GRAY);

        graphAreaOuterRectPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        graphAreaOuterRectPaint.setColor(0xFF00FFFF);

        graphAreaInnerRectPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        graphAreaInnerRectPaint.setColor(0);

        annotationAreaPaint = new Paint();
        annotationAreaPaint.setColor(Color.BLACK);
        annotationAreaPaint.setStyle(Paint.Style.FILL);

        annotationBorderPaint = new Paint();
        annotationBorderPaint.setColor(Color.WHITE);
        annotationBorderPaint.setStyle(Paint.Style.STROKE);

        annotationTextPaint = new Paint();
        annotationTextPaint.setColor(Color.WHITE);
        annotationTextPaint.setTextSize(labelTextSize);
        annotationTextPaint.setAntiAlias(true);

        graphAreaOuterRect = new RectF();

        graphAreaInnerRect = new RectF();

        annotationPointF = new GraphPoint();
    }

    private void updateSize() {
        graphAreaOuterRect.top = paddingTop;
        graphAreaOuterRect.left = paddingLeft;
        graphAreaOuterRect.bottom = mHeight - getLowerPad();
        graphAreaOuterRect.right = mWidth - paddingRight;

        graphAreaInnerRect.top = paddingTop;
        graphAreaInnerRect.left = getLeftPad();
        // The inner rectangle starts after the label column and ends outerInnerRectPadding above
        // the bottom of the outer one.
        graphAreaInnerRect.bottom = mHeight - getLowerPad() - outerInnerRectPadding;
        graphAreaInnerRect.right = mWidth - paddingRight;
    }

    protected int getDrawingAreaHeight() {
        // For example, height 400, paddingTop 0, labelYPadding 8, lower pad 40 and inner padding
        // 20 leave 332 px.
        return mHeight - (paddingTop + labelYPadding + getLowerPad() + outerInnerRectPadding);
    }

    /**
     * The same width that getSliceHor splits into columns.
     */
    protected int getDrawingAreaWidth() {
        return mWidth - (getLeftPad() + paddingRight);
    }

    /**
     * Label column width: the widest vertical label plus labelXPadding on each side. labelXPadding
     * is used horizontally here, and labelYPadding vertically in getLowerPad.
     */
    protected int getLeftPad() {
        return paddingLeft + verLabelOffset + labelXPadding * 2;
    }

    /**
     * Bottom label row: the text height plus labelYPadding above and below it.
     */
    protected int getLowerPad() {
        return paddingBottom + labelTextSize + labelYPadding * 2;
    }

    /**
     * Integer division; e.g. width 720, left pad 60, right padding 0 and six labels give 110 px
     * per column.
     */
    protected int getSliceHor() {
        return (mWidth - (getLeftPad() + paddingRight)) / horLabels.length;
    }

    protected float getSliceVer() {
        // The int height is divided by an int before it widens to float, so the spacing is
        // truncated: 332 over five gaps gives 66, not 66.4.
        return (mHeight - (paddingTop + labelYPadding + getLowerPad() + outerInnerRectPadding)) / (verLabelStrings.length - 1) ;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        for (int index = 0; index < horLabels.length; index++) {
            tempString = horLabels[index];
            labelTextPaint.measureText(tempString);
            getSliceHor();
        }

        // Labels run down from the top of the drawing area, one sliceVer apart; setData stored
        // them largest first, so the maximum sits at the top.
        float sliceVer = getSliceVer();
        float initialHeight = paddingTop + labelYPadding;
        /**
         * Draw the vertical labels
         */
        for (int i = 0; i < verLabelStrings.length - 1; i++) {
            tempString = verLabelStrings[i];
            // The baseline is moved down by half the text height.
            canvas.drawText(tempString, paddingLeft + labelXPadding, initialHeight + labelTextSize / 2, labelTextPaint);
            initialHeight += sliceVer;
        }

        // After the loop this last label lands length - 1 slices below the first one, at the
        // bottom of the drawing area.
        int lastItemIndex = verLabelStrings.length - 1;
        tempString = verLabelStrings[lastItemIndex];
        canvas.drawText(tempString, paddingLeft + labelXPadding, initialHeight + labelTextSize / 2, labelTextPaint);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // The size must be stored before updateSize, which reads it.
        mHeight = h;
        mWidth = w;
        updateSize();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {

        // calculate the tap point on the graph
        int tapX = (int) (Math.round(event.getX()) - getLeftPad());

        if (tapX < 0) {
            return super.onTouchEvent(event);
        }

        // E.g. a tap at x 300 with left pad 60 and slice 110 gives 240 / 110 = column 2.
        int index = tapX / getSliceHor();

        // Taps left of the columns or past the last parameter fall back to the default View
        // handling.
        if (index >= parameters.length) {
            return super.onTouchEvent(event);
        }

        drawAnnotation = true;

        annotationIndex = index;
        // Requests a redraw with the new index and flag.
        invalidate();

        return true;
    }

    /**
     * To set data
     */
    public void setData(String[] horLabels, Float[] parameters, float[] verLabelInts) {
        // A null or empty array leaves the current value in place; this holds for all three
        // arguments.
        if ((parameters != null) && (parameters.length != 0)) {
            this.parameters = parameters;
        }

        if ((horLabels != null) && (horLabels.length != 0)) {
            this.horLabels = horLabels;
        }

        if ((verLabelInts != null) && (verLabelInts.length != 0)) {
            verLabelStrings = new String[verLabelInts.length];
            for (int i = 0; i < verLabelInts.length; i++) {
                // Values are truncated to whole numbers for display, e.g. 2.9 becomes "2".
                verLabelStrings[i] = "" + new Float(verLabelInts[i]).intValue();
            }

            // Min and max come from the first and last entries, so the values must be ascending;
            // BarGraph scales its bar heights by this range.
            verLabelMin = verLabelInts[0];
            verLabelMax = verLabelInts[verLabelInts.length - 1];

            // Reverses the labels in place so that index 0 holds the maximum and is drawn at the
            // top; each swapped pair is measured to size the label column.
            int length = verLabelStrings.length;
            for (int i = 0; i < (length >> 1); i++) {
                String temp = verLabelStrings[i];
                int num = (length - i) - 1;
                verLabelStrings[i] = verLabelStrings[num];
                verLabelStrings[num] = temp;

                updateVerLabelOffset(verLabelStrings[i]);
                updateVerLabelOffset(verLabelStrings[num]);
            }

            Rect textBounds = new Rect();
            // The label height starts from the bounds of a sample three-letter string and is then
            // raised to the tallest horizontal label; this runs only when vertical values are
            // given.
            labelTextPaint.getTextBounds("JAN", 0, 3, textBounds);
            labelTextSize = textBounds.height();

            for(int i=0; i< this.horLabels.length; i++) {
                tempString = this.horLabels[i];
                labelTextPaint.getTextBounds(tempString, 0, tempString.length(), textBounds);
                if(textBounds.height() > labelTextSize) {
                    labelTextSize = textBounds.height();
                }
            }
        }

    }

    /**
     * Raises verLabelOffset to the label's rounded width; a narrower label leaves it unchanged.
     */
    public void updateVerLabelOffset(String label) {
        float width = labelTextPaint.measureText(label);
        if (verLabelOffset < width) {
            verLabelOffset = Math.round(width);
        }
    }

    /**
     * Mutable x/y pair; copyFrom copies both coordinates from another point.
     */
    public static class GraphPoint {
        public float originX;
        public float originY;

        public void copyFrom(GraphPoint orgPoint) {
            this.originX = orgPoint.originX;
            this.originY = orgPoint.originY;
        }
    }

}
