/*
 * Custom view that draws a sub score as a horizontal bar. It has a reference line that spans the
 * full width, a colored line over it whose length is proportional to a 0–100 score, and the
 * rounded score text on the right. setScore stores the value, picks the bar color by band and
 * redraws. The paints get their widths, colors and typeface only once the view is attached.
 */
package com.evvivan.ruc.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.view.View;

import com.evvivan.ruc.R;

public class ScoreBar extends View {

	private Paint barPaint= new Paint();
	private Paint barRefPaint= new Paint();
	private TextPaint myTextPaint = new TextPaint();
	/**
	 * Null draws na and -99.0 draws --, and both leave the colored line at zero length.
	 */
	private Double score;
	/**
	 * Kept for the FontManager typeface lookup in setup.
	 */
	private Context context;
	
	
	public ScoreBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context =context;
    }
	
	public ScoreBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context =context;
    }
	
	public ScoreBar(Context context) {
        super(context);
        this.context =context;
    }

	private void setup() {

		barPaint.setAntiAlias(true);
		barPaint.setStyle(Paint.Style.STROKE);
		barPaint.setStrokeCap(Paint.Cap.SQUARE);
		barPaint.setStrokeWidth(getResources().getDimension(R.dimen.score_sub_bar_height));
		barPaint.setColor(getResources().getColor(R.color.score_sub_color_foreground));
		 
		barRefPaint.setAntiAlias(true);
		barRefPaint.setStyle(Paint.Style.STROKE);
		barRefPaint.setStrokeCap(Paint.Cap.SQUARE);
		barRefPaint.setStrokeWidth(getResources().getDimension(R.dimen.score_sub_bar_ref_height));
		barRefPaint.setColor(getResources().getColor(R.color.score_sub_color_background));
		
		myTextPaint.setAntiAlias(true);
		myTextPaint.setStyle(Paint.Style.FILL);
		myTextPaint.setTextSize(getResources().getDimension(R.dimen.score_sub_bar_text_size));
		myTextPaint.setColor(getResources().getColor(R.color.score_text_color));
		myTextPaint.setTypeface(FontManager.getTypeface(context, FontManager.TypeFaceEnum.PROXIMANOVA_SEMI_BOLD));
	}


	@Override
	public void onAttachedToWindow() {
		super.onAttachedToWindow();
		// Paints are configured here, not in the constructors. This resets barPaint's color, so the
		// color for a score set before attaching is applied again afterwards.
		setup();
		if(score!=null){
			setScore(score);
		}
	}
	
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		 // Space on the right is reserved for the score text.
		 float textMeasurement = myTextPaint.measureText("  100");
		 float refEndPointX = getWidth()-textMeasurement;
		 
		  canvas.drawLine(0, getHeight()/2,refEndPointX, getHeight()/2,barRefPaint);
		 float scoreEndPoint = 0;
		 if(score!=null && score > 0){
			 // Example: a width of 500 and a text width of 60 give refEndPointX 440. A score of
			 // 73.6 rounds to 74 and ends the line at 4.4 × 74 = 325.6.
			 scoreEndPoint = (refEndPointX/100)*Math.round(score);
		 }
		 canvas.drawLine(0, getHeight()/2,scoreEndPoint, getHeight()/2,barPaint);
		 if(score ==null){
			// Since ascent() is negative, this baseline lands half the ascent below the middle,
			// which centers the text's ascent height on the view.
			canvas.drawText("  na",refEndPointX, (getHeight() - myTextPaint.ascent()) / 2, myTextPaint); 
		 }else{
			 if(score!=null){
				 if(score == -99.0){
					 // The dash text is drawn 5 pixels lower than the numeric text.
					 canvas.drawText(" --",  refEndPointX, (getHeight() - myTextPaint.ascent()) / 2 + 5, myTextPaint);
				 }
				 else{
					 canvas.drawText("  "+Math.round(score),  refEndPointX, (getHeight() - myTextPaint.ascent()) / 2, myTextPaint);
				 }
			 }
		 }
	}
	
	
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
	{
		int w = 0;
		// Height is the larger of bar height and text size, plus padding, truncated to int, so 8,
		// 14 and 6 give 20. Width takes the spec size whatever its mode.
		int h = (int) ((int) Math.max(getResources().getDimension(R.dimen.score_sub_bar_height), getResources().getDimension(R.dimen.score_sub_bar_text_size)) + getResources().getDimension(R.dimen.score_sub_bar_padding));
		w = MeasureSpec.getSize(widthMeasureSpec);
		setMeasuredDimension(w, h);
	}
	
	public void setScore(Double score){
		this.score = score;
		// Bands are below 50, above 79, and the rest. The test uses the raw value, so 49.7 gets
		// the below-50 color while the text shows 50, and 79.5 gets the top color. For -99.0 the
		// earlier color is kept.
		if(this.score!=-99.0){
		if(this.score < 50){
			barPaint.setColor(getResources().getColor(R.color.score_less_than_fifty));
		}else if(this.score > 79){
			barPaint.setColor(getResources().getColor(R.color.score_more_than_eighty));
		}else {
			barPaint.setColor(getResources().getColor(R.color.score_fifty_to_eighty));
		}
		}
		invalidate();
	}
}
