package com.evvivan.ruc.driverinsight.utility;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.NinePatchDrawable;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.View;

import com.evvivan.framework.utils.Logger;

/**
 * This view displays a completion level or "progress" as a horizontal bar.
 */
public class DashboardProgressBar extends View {

    /**
     * Constructor.
     *
     * @param context The context that owns this.
     * @param attrs   The attributes.
     */
    public DashboardProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);

        // Stored before loadResources, which reads assets and display metrics through it.
        this.context = context;
        loadResources();
    }

    /**
     * Constructor.
     *
     * @param context  The context that owns this.
     * @param attrs    The attributes.
     * @param defStyle Default style.
     */
    public DashboardProgressBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        this.context = context;
        loadResources();
    }

    /**
     * Constructor.
     *
     * @param context The context that owns this.
     */
    public DashboardProgressBar(Context context) {
        super(context);

        this.context = context;
        loadResources();
    }

    // Misc
    private Context context;

    // Values
    private int progress = 0;

    // Colors
    private int trackColor = 0xffeaefe8;
    private int labelColor = 0xff333333;
    private int shadowColor = 0xff000000;

    // Paints
    private Paint bitmapPaint = new Paint();
    private Paint shadowPaint = new Paint();
    private Paint trackPaint = new Paint();
    private Paint labelPaint = new Paint();

    // Text
    private int largeTextSize;
    private int smallTextSize;

    // Resources
    private BitmapDrawable barImage;
    private NinePatchDrawable progressDrawable;
    private Bitmap centerBitmap;
    private Typeface regularTypeface;
    private Typeface boldTypeface;

    // Redraw handler: invalidates the view and reschedules itself every 5 ms
    private Handler redrawHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            invalidate();
            this.sendEmptyMessageDelayed(0, 5);
        }
    };

    /**
     * This sets up the text paints.
     */
    private void configurePaints() {
        // Text tracks
        trackPaint.setColor(trackColor);
        trackPaint.setAntiAlias(true);
        trackPaint.setStyle(Paint.Style.STROKE);
        trackPaint.setTextSize(smallTextSize);
        trackPaint.setTypeface(boldTypeface);

        // Shadows
        shadowPaint.setColor(shadowColor);
        shadowPaint.setAntiAlias(true);
        shadowPaint.setStyle(Paint.Style.STROKE);
        shadowPaint.setTextSize(smallTextSize);
        shadowPaint.setTypeface(boldTypeface);

        // Labels
        labelPaint.setColor(labelColor);
        labelPaint.setAntiAlias(true);
        labelPaint.setTextSize(largeTextSize);
        labelPaint.setTypeface(regularTypeface);
    }

    // Methods
    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();

        // Text sizes and typefaces are set by loadResources in the constructor, so the paints are
        // configured here, after they exist.
        configurePaints();
        this.invalidate();
        if (progress != 0) {
            redrawHandler.sendEmptyMessage(0);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        redrawHandler.removeCallbacksAndMessages(null);
        super.onDetachedFromWindow();
    }

    @SuppressLint("DrawAllocation")
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // The center bitmap and the fill both start at half the view width minus half the bar
        // width, e.g. a 400 px view and a 200 px bar give x = 100.
        int width = barImage.getBitmap().getWidth();
        Logger.debug("set", "onDraw");
        canvas.drawBitmap(centerBitmap, (this.getWidth()) / 2 - (width) / 2, 0, bitmapPaint);
        // At 0 progress only the center bitmap is drawn.
        if (progress != 0) {
            // The right edge is the left edge plus width * progress / 100:
            // width 250 and progress 40 give left + 100.
            progressDrawable.setBounds((this.getWidth()) / 2 - (width) / 2,
                    0, (this.getWidth()) / 2 - (width) / 2 + (int) (width * progress / 100.f), this.getHeight());
            progressDrawable.draw(canvas);
        }
    }

    public void setMyProgress(int progress) {
        Logger.debug("set", "prog" + progress);
        this.progress = progress;
        // The new value shows on the next invalidate from the redraw loop.
        redrawHandler.sendEmptyMessage(0);
    }

    /**
     * Computes the text sizes and loads the fonts from the assets.
     */
    @SuppressWarnings("deprecation")
    private void loadResources() {
        this.largeTextSize = scaleForDensity(12);
        this.smallTextSize = scaleForDensity(10);

        // Load fonts
        regularTypeface = Typeface.createFromAsset(context.getAssets(),
                "UniversLTStd-Cn.otf");
        boldTypeface = Typeface.createFromAsset(context.getAssets(),
                "font/universltstd_boldcn.otf");

    }

    /**
     * Scale for density.
     *
     * @param value the default value
     * @return the scaled value
     */
    @SuppressWarnings("deprecation")
    private int scaleForDensity(int value) {
        float density = context.getResources().getDisplayMetrics().density;
        DisplayMetrics metrics = new DisplayMetrics();
        // The context must be an Activity, or this cast fails.
        Activity act = (Activity) getContext();
        act.getWindowManager().getDefaultDisplay().getMetrics(metrics);
        // Scale by screen height first, then by density
        if (metrics.heightPixels > 1600) {
            value = (int) (value * 3.6);
        } else if ((density) == 2) {
            value = (int) (value * 2.5);
        } else if ((density) == 1.5) {
            value = (int) (value * 1.7);
        }
        return value;

    }
}
