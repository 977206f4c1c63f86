/*
 * Draws a comparison bar: a bar bitmap centered vertically, a marker for the own value below its
 * center line and, when showOther is set, a second marker above the line. Each marker is placed at
 * its value as a percentage, 0 to 100, of the bitmap width. Each marker also gets its number and a
 * name label beside it, and near the ends these positions are shifted or capped so they stay on
 * the bar. Sizes come from scaleDp, which picks a factor from the screen height and density. The
 * paints are set up when the view is attached, before its first draw.
 */
package com.evvivan.ruc.driverinsight.utility;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.View;

public class CompareBar extends View {
    private Context context;
    /**
     * Percent positions along the bar, 0 to 100; both start at 0.
     */
    private int myValue = 0;
    private int otherValue = 0;
    private BitmapDrawable barDrawable;
    private Bitmap barBitmap;
    private Bitmap otherMarker, myMarker;
    private Typeface typeface, boldTypeface;
    /**
     * When false, only the own marker and its texts are drawn.
     */
    private boolean showOther = false;

    private Paint bitmapPaint = new Paint();
    private Paint otherValuePaint = new Paint();
    private Paint myValuePaint = new Paint();
    private Paint namePaint = new Paint();

    private RectF bounds = new RectF();

    // Dimensions
    private int rectInset;
    /**
     * Sizes in pixels from scaleDp, set once during construction.
     */
    private int labelTextSize;
    private int valueTextSize;
    private int otherLabelOffset;
    private int myLabelOffset;

    private String otherLabel;

    private String myLabel = "ME";

    /**
     * ARGB colors: labelColor for the own value, markerColor for the other value and nameColor for
     * both names.
     */
    private int labelColor = 0xFFEAEFE8;
    private int nameColor = 0xFF333333;
    private int markerColor = 0xFF000000;

    public CompareBar(Context context) {
        super(context);
        this.context = context;
        initDimensions();
    }

    public CompareBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initDimensions();
    }

    public CompareBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        initDimensions();
    }

    /**
     * scaleDp reads the window's display through the context cast to Activity, so the view must be
     * created with an Activity context.
     */
    private void initDimensions() {
        bounds = new RectF();

        valueTextSize = scaleDp(9);
        labelTextSize = scaleDp(10);
        rectInset = scaleDp(19);
        myLabelOffset = scaleDp(16);
        otherLabelOffset = scaleDp(11);
    }

    private void configurePaints() {
        myValuePaint.setColor(labelColor);
        myValuePaint.setAntiAlias(true);
        // With STROKE style the value digits are drawn as outlined glyphs.
        myValuePaint.setStyle(Paint.Style.STROKE);

        myValuePaint.setTextSize(labelTextSize);
        myValuePaint.setTypeface(typeface);

        otherValuePaint.setColor(markerColor);
        otherValuePaint.setAntiAlias(true);
        otherValuePaint.setStyle(Paint.Style.STROKE);

        otherValuePaint.setTextSize(labelTextSize);
        otherValuePaint.setTypeface(typeface);

        namePaint.setColor(nameColor);
        namePaint.setAntiAlias(true);

        namePaint.setTextSize(valueTextSize);
        namePaint.setTypeface(boldTypeface);
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        // The paints are configured on attach, and the redraw that follows makes the first frame
        // use them.
        configurePaints();
        invalidate();
    }

    @SuppressLint("DrawAllocation")
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        int height = barDrawable.getBitmap().getHeight();
        int width = barDrawable.getBitmap().getWidth();
        // Height of the other marker, used to place it so that it ends at the center line.
        int mHeight = otherMarker.getHeight();
        bounds.left = (getWidth() / 2) - (width / 2) + rectInset;
        bounds.top = (getHeight() / 2) - (height / 2) + rectInset;
        bounds.right = (getWidth() / 2) + (width / 2) - rectInset;
        bounds.bottom = (getHeight() / 2) + (height / 2) - rectInset;

        // The bar is drawn from the left edge and centered vertically; every marker x below is
        // measured from this same edge.
        canvas.drawBitmap(barBitmap, 0, (getHeight() / 2) - (height / 2), bitmapPaint);

        // Marker x is the value percent of the bar width minus scaleDp(8); values up to 4 move 6
        // points right and values of 97 or more are held at 97. E.g. width 600 puts 50 at 300, 2
        // at 48 and 99 at 582, each before the offset.
        if ((myValue > 4) && (myValue < 97)) {
            canvas.drawBitmap(myMarker, ((float) width / (float) 100) * myValue - scaleDp(8), (getHeight() / 2), bitmapPaint);
        } else if (myValue <= 4) {
            canvas.drawBitmap(myMarker, ((float) width / (float) 100) * (myValue + 6) - scaleDp(8), (getHeight() / 2), bitmapPaint);
        } else {
            canvas.drawBitmap(myMarker, ((float) width / (float) 100) * 97 - scaleDp(8), (getHeight() / 2), bitmapPaint);
        }

        // The number uses the same three ranges, slightly left of the marker position and
        // myLabelOffset below the center line.
        if ((myValue > 4) && (myValue < 97)) {
            canvas.drawText(String.valueOf(myValue), ((float) width / (float) 100) * myValue - scaleDp(3), (getHeight() / 2)
                    + myLabelOffset, myValuePaint);
        } else if (myValue <= 4) {
            canvas.drawText(String.valueOf(myValue), ((float) width / (float) 100) * (myValue + 6) - scaleDp(0), (getHeight() / 2)
                    + myLabelOffset, myValuePaint);
        } else {
            canvas.drawText(String.valueOf(myValue), ((float) width / (float) 100) * 97 - scaleDp(5), (getHeight() / 2) + myLabelOffset,
                    myValuePaint);
        }

        // Above 10 the name sits 24 scaled units left of the marker, capped at 97; at 10 or below
        // it goes 25 units right, using the shifted position for values up to 4.
        if (myValue > 10) {
            if (myValue < 97) {
                canvas.drawText(myLabel, ((float) width / (float) 100) * myValue - scaleDp(24), (getHeight() / 2) + myLabelOffset,
                        namePaint);
            } else {
                canvas.drawText(myLabel, ((float) width / (float) 100) * 97 - scaleDp(24), (getHeight() / 2) + myLabelOffset, namePaint);
            }
        } else if (myValue > 4) {
            canvas.drawText(myLabel, ((float) width / (float) 100) * myValue + scaleDp(25), (getHeight() / 2) + myLabelOffset, namePaint);
        } else {
            canvas.drawText(myLabel, ((float) width / (float) 100) * (myValue + 6) + scaleDp(25), (getHeight() / 2) + myLabelOffset,
                    namePaint);
        }

        // The other marker's top is one marker height above the center, so it sits above the line,
        // and its number and name sit otherLabelOffset above the center.
        if (showOther) {
            if ((otherValue > 4) && (otherValue < 97)) {
                canvas.drawBitmap(otherMarker, ((float) width / (float) 100) * otherValue - scaleDp(8), (getHeight() / 2) - mHeight,
                        bitmapPaint);
            } else if (otherValue <= 4) {
                canvas.drawBitmap(otherMarker, ((float) width / (float) 100) * (otherValue + 6) - scaleDp(8), (getHeight() / 2) - mHeight,
                        bitmapPaint);
            } else {
                canvas.drawBitmap(otherMarker, ((float) width / (float) 100) * 97 - scaleDp(8), (getHeight() / 2) - mHeight, bitmapPaint);
            }

            if ((otherValue > 4) && (otherValue < 97)) {
                canvas.drawText(String.valueOf(otherValue), ((float) width / (float) 100) * otherValue - scaleDp(3), (getHeight() / 2)
                        - otherLabelOffset, otherValuePaint);
            } else if (otherValue <= 4) {
                canvas.drawText(String.valueOf(otherValue), ((float) width / (float) 100) * (otherValue + 6) - scaleDp(0), (getHeight() / 2)
                        - otherLabelOffset, otherValuePaint);
            } else {
                canvas.drawText(String.valueOf(otherValue), ((float) width / (float) 100) * 97 - scaleDp(5), (getHeight() / 2)
                        - otherLabelOffset, otherValuePaint);
            }

            // Above 35 the other name is pushed left by 11 plus 5 scaled units per character, so
            // longer names move further left; otherwise it starts 28 units right of the unshifted
            // value position.
            if (otherValue > 35) {
                if (otherValue < 97) {
                    canvas.drawText(otherLabel, ((float) width / (float) 100) * otherValue - scaleDp(11 + (otherLabel.length() * 5)),
                            (getHeight() / 2) - otherLabelOffset, namePaint);
                } else {
                    canvas.drawText(otherLabel, ((float) width / (float) 100) * 97 - scaleDp(11 + (otherLabel.length() * 5)),
                            (getHeight() / 2) - otherLabelOffset, namePaint);
                }
            } else {
                canvas.drawText(otherLabel, ((float) width / (float) 100) * otherValue + scaleDp(28), (getHeight() / 2) - otherLabelOffset,
                        namePaint);
            }

        }

    }

    /*
     * Scales a base dimension by a factor chosen from the screen height and density.
     */
    private int scaleDp(int dp) {
        int retVal = dp;
        // Each call fetches the display metrics again, and onDraw calls this many times per frame.
        float density = context.getResources().getDisplayMetrics().density;
        DisplayMetrics metrics = new DisplayMetrics();
        ((Activity) getContext()).getWindowManager().getDefaultDisplay().getMetrics(metrics);

        // Height is checked first, so a screen taller than 1600 px gets 3.6 whatever its density;
        // otherwise density 2 gives 2.5, 1.5 gives 1.7 and any other density returns dp unchanged.
        // E.g. scaleDp(8) is 28 on a 1920 px screen, 20 at density 2 and 8 at density 3 on a
        // shorter screen.
        if (metrics.heightPixels > 1600) {
            retVal = (int) ((double) dp * 3.6);
        } else if (density == 2) {
            retVal = (int) ((double) dp * 2.5);
        } else if (density == 1.5) {
            retVal = (int) ((double) dp * 1.7);
        }

        return retVal;

    }

}
