/*
 * Draws a row of filled bars on top of the BaseGraph drawing, one for each slot in highRiskPoints.
 * onSizeChanged computes each bar's origin from the slice width, the paddings and the matching
 * topStack value scaled to the drawing-area height. onDraw then paints each bar from that origin
 * toward the bottom of the drawing area. Its colour is resolved from a resource id on every draw.
 */
package com.evvivan.ruc.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;

import com.evvivan.ruc.R;
import com.evvivan.ruc.driverinsight.utility.BaseGraph;

import java.util.Random;

public class RUCBarGraph extends BaseGraph {
	
	private static final int OFF_SETFACTOR = 3;
	private Paint riskRectangle;
	private GraphPoint [] highRiskPoints = new GraphPoint[6];
	Integer []topStack = {0,0,0,0,0,0};
	/**
	 * Holds a colour resource id, not a colour value; onDraw resolves it through getResources each
	 * time.
	 */
	int colorTopStackDark;

	public RUCBarGraph(Context context) {
		super(context);
		colorTopStackDark =(R.color.graph_yellow_light);
		init();
	}

	public RUCBarGraph(Context context, AttributeSet attrs) {
		super(context,attrs);
		colorTopStackDark =(R.color.graph_yellow_light);
		init();
	}

	public RUCBarGraph(Context context, AttributeSet attrs,int defStyle) {
		super(context,attrs);
		colorTopStackDark =(R.color.graph_yellow_light);
		init();
	}

	private void init() {
		riskRectangle=new Paint(Paint.ANTI_ALIAS_FLAG);
		riskRectangle.setColor(0xFFFF0000);
		riskRectangle.setStyle(Paint.Style.FILL);
		Random ran=new Random();

		int dummyArray[]=new int[] {0,50,100,150,200,250,300};
		// dummyArray has seven entries and highRiskPoints has six, so six placeholder points are
		// created. This gives onDraw non-null entries before the first size change.
		for(int i=0;i<dummyArray.length && i<highRiskPoints.length;i++) {
			highRiskPoints[i]=new GraphPoint();
		}

	}

	private void updateState() {
		int segmentWidth = getSliceHor();

		for (int i = 0; i < parameters.length; i++) {

			GraphPoint point = new GraphPoint();

			// Each bar starts a third of a slice into its slot. With a 90 px slice and a left pad
			// of 20, slot 2 begins at 20 + 180 + 30 = 230.
			point.originX = getLeftPad()+ (segmentWidth* i)+ (segmentWidth/OFF_SETFACTOR);

			// The y origin rises above the bottom boundary in proportion to topStack[i] within the
			// vertical label range.
			point.originY = mHeight - getLowerPad() - outerInnerRectPadding -  (topStack[i]/(verLabelMax - verLabelMin))*getDrawingAreaHeight();

			highRiskPoints[i] = point;   	
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		for(int i=0;i<highRiskPoints.length;i++)
		{
			GraphPoint point = highRiskPoints[i];


			// This is the distance from the bar's top to the bottom of the drawing area; it is
			// scaled by redRegionFactor to get the bar's lower edge.
			float yellowRegionFactor = mHeight - getLowerPad() - outerInnerRectPadding - point.originY ;

			float maxRedFloat = topStack[i];

			float redRegionFactor = (float)topStack[i]/maxRedFloat;

			float verticalheightY =  point.originY +  yellowRegionFactor *  redRegionFactor ;

			float topStackDarkvalue = point.originY;
			riskRectangle.setColor((getContext()).getResources().getColor(colorTopStackDark));
			canvas.drawRect(point.originX,  topStackDarkvalue ,point.originX+getSliceHor()/ 6,  verticalheightY ,riskRectangle);

		}
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh)
	{
		super.onSizeChanged(w,h,oldw,oldh);

		// Origins depend on the new width and height, so they are recomputed here rather than in
		// the constructors.
		updateState();

	}

}
