/*
 * Draws up to six stacked bars on top of the axis labels that the base graph draws. Each bar is
 * split into top, middle and lower segments, and their sum sets the bar's height. On a size change
 * the base class stores the size, and updateState turns each column's stack total into a bar
 * origin. onDraw then paints the colored segments, records each bar's bounds and centers the
 * horizontal label under the bar. Heights use the base graph's vertical min and max, so setData
 * and the stack setters must run before the view is sized.
 */
package com.evvivan.ruc.driverinsight.utility;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.evvivan.ruc.R;

public class BarGraph extends BaseGraph {

    int mode;
    /**
     * Six slots, one per default horizontal label; updateState fills them and onDraw reads them,
     * stopping at the first empty slot.
     */
    private GraphPoint[] barPoints = new GraphPoint[6];
    /**
     * Hit rectangles of the drawn bars, rebuilt on every draw and scanned by onTouchEvent.
     */
    private Rect[] barBounds = new Rect[6];
    /**
     * Segment values per column; all zero until set, so bars have no height by default.
     */
    Float[] topStack = new Float[]{0f, 0f, 0f, 0f, 0f, 0f};
    Float[] middleStack = new Float[]{0f, 0f, 0f, 0f, 0f, 0f};
    Float[] lowerStack = new Float[]{0f, 0f, 0f, 0f, 0f, 0f};
    private Paint barPaint;
    /**
     * Color resource ids, not color values; onDraw resolves them on every draw.
     */
    int topColor = R.color.graph_red_dark;
    int middleColor = R.color.graph_middle_stack;
    int bottomColor = R.color.graph_bottom_stack;
    Paint labelPaint;
    Paint gridPaint;

    public BarGraph(Context context) {
        super(context);
        init();
    }

    public BarGraph(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public BarGraph(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs);
        init();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Runs after the base class has stored the new width and height, which updateState reads.
        updateState();
    }

    private void init() {
        barPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        barPaint.setColor(Color.RED);
        barPaint.setStyle(Paint.Style.FILL);

        labelPaint = new Paint();
        labelPaint.setColor(Color.rgb(158, 172, 181));
        labelPaint.setStyle(Paint.Style.FILL);
        labelPaint.setTextSize(getContext().getResources().getDimension(R.dimen.grabh_label_text_size));

        gridPaint = new Paint();
        gridPaint.setColor(Color.GRAY);
    }

    private void updateState() {
        int slice = getSliceHor();
        for(int i= 0; i<parameters.length; i++) {
            GraphPoint p = new GraphPoint();
            barPoints[i]= p;
            // Each column is one horizontal slice, and the bar starts a third of the way into it
            // and is a third wide, so it sits in the middle third; e.g. left pad 60 and slice 110
            // start bar 2 at 60 + 220 + 36 = 316.
            p.originX = getLeftPad() + (slice*i) + (slice/3);
            // Bar top is the baseline minus the stack total, as a share of the vertical range,
            // times the drawing height; e.g. total 300, range 0 to 600 and drawing height 332 put
            // the top 166 px above the baseline.
            p.originY =  mHeight - getLowerPad() - outerInnerRectPadding - ((topStack[i]+middleStack[i]+lowerStack[i])/(verLabelMax - verLabelMin) * getDrawingAreaHeight());
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        for(int i= 0; i<barPoints.length; i++) {
            GraphPoint barPoint = barPoints[i];
            // A missing point ends the whole draw, so no column after the first unset one is
            // painted.
            if(barPoint == null) {
                return;
            }
            int baseLine = mHeight - getLowerPad() - outerInnerRectPadding;
            float height = baseLine - barPoint.originY;
            float total = topStack[i] + middleStack[i] + lowerStack[i];
            // Segment boundaries split the bar height in proportion: with top 2, middle 3, lower 5
            // and height 100, topStart is 20 px and middleStart 50 px below the bar top.
            float topStart = barPoint.originY + (topStack[i]/total * height);
            barPaint.setColor(getContext().getResources().getColor(topColor));
            canvas.drawRect(barPoint.originX, barPoint.originY, barPoint.originX+getSliceHor()/3, topStart, barPaint);
            barPaint.setColor(getContext().getResources().getColor(middleColor));
            // The middle color fills down to the baseline, and the lower segment is then painted
            // over its bottom part, so this order of drawing matters.
            canvas.drawRect(barPoint.originX, topStart, barPoint.originX+getSliceHor()/3, baseLine, barPaint);
            float middleStart = barPoint.originY + (height*(topStack[i]+middleStack[i])/total);
            barPaint.setColor(getContext().getResources().getColor(bottomColor));
            canvas.drawRect(barPoint.originX, middleStart, barPoint.originX+getSliceHor()/3, baseLine, barPaint);
            // Stored for hit testing in onTouchEvent.
            barBounds[i] = new Rect((int)barPoint.originX, (int)barPoint.originY, ((int)barPoint.originX)+getSliceHor()/3, baseLine);
            tempString = horLabels[i];
            // Free width left in the bar after the label; half of it offsets the text so the label
            // is centered under the bar, one text size below the baseline.
            float space = barPoint.originX+getSliceHor()/3 - barPoint.originX - labelPaint.measureText(tempString);
            canvas.drawText(tempString, barPoint.originX + (space/2), baseLine + labelPaint.getTextSize(), labelPaint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Every path returns true, so the view consumes all touch events, and unlike the base
        // class it sets no annotation index.
        for(Rect rect :  barBounds) {
            if(rect == null ) {
                return true;
            }
            if(rect.contains((int)event.getX(), (int)event.getY())) {
                return true;
            }
        }
        return true;
    }

    /**
     * Only modes 1 to 6 change the colors, and any other value keeps the current ones; mode 5
     * assigns only the top and middle colors.
     */
    public void applyMode(){
        if(mode == 1) {
            topColor = R.color.graph_red_dark;
            middleColor = R.color.graph_middle_stack;
            bottomColor = R.color.graph_bottom_stack;
        }
        if(mode == 2) {
            topColor = R.color.graph_mileage_blue;
            middleColor = R.color.graph_middle_stack;
            bottomColor = R.color.graph_bottom_stack;
        }
        if(mode == 3) {
            topColor = R.color.graph_middle_stack;
            middleColor = R.color.graph_red_dark;
            bottomColor = R.color.graph_bottom_stack;
        }
        if(mode == 4){
            topColor = R.color.graph_high_speed;
            middleColor = R.color.graph_middle_stack;
            bottomColor = R.color.graph_bottom_stack;
        }
        if(mode == 5) {
            topColor = R.color.graph_middle_stack;
            middleColor = R.color.graph_top_stack;
        }
        if(mode == 6) {
            topColor = R.color.graph_mileage_blue;
            middleColor = R.color.graph_middle_stack;
            bottomColor = R.color.graph_bottom_stack;
        }
    }

    public Float[] getLowerStack() {
        return lowerStack;
    }

    public Float[] getMiddleStack() {
        return middleStack;
    }

    public Float[] getTopStack() {
        return topStack;
    }

    /**
     * Stores the caller's array reference; the bar heights change only on the next size change.
     */
    public void setLowerStack(Float[] lowerStack) {
        this.lowerStack = lowerStack;
    }

    public void setMiddleStack(Float[] middleStack) {
        this.middleStack = middleStack;
    }

    /**
     * applyMode does not invalidate, so the new colors appear on the next draw.
     */
    public void setMode(int mode) {
        this.mode = mode;
        applyMode();
    }

    public void setTopStack(Float[] topStack) {
        this.topStack = topStack;
    }

}
