/*
 * Draws a circular gauge: a dial bitmap, two concentric arcs that sweep progressAngle degrees from
 * 141, an indicator bitmap riding on a circle, and a number derived from the angle. setProgress
 * stores the angle and posts a message to animationHandler, which invalidates the view; while
 * spinning is set, the handler keeps stepping the angle and reposting. Sizes pass through
 * scaleSize, which depends on screen height and density and requires the context to be an
 * Activity. Paints are configured when the view attaches to a window. onDraw also saves carId to
 * PreferencesStore whenever it is set.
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
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.View;

import com.evvivan.framework.utils.Logger;
import com.evvivan.ruc.driverinsight.datastore.PreferencesStore;

/**
 * プログレス画面クラス
 */
public class ProgressWheel extends View {
    /** 外部リング幅 */
    private int outerStrokeWidth;
    /** 内部サークル幅 */
    private int innerStrokeWidth;
    /** テキストサイズ */
    private int textSize;
    /** Padding */
    private int padding;
    /**
     * When non-null, onDraw writes this to PreferencesStore on every frame.
     */
    private String carId;
    /** typeface */
    private Typeface typeface;
    /** 開示角度 */
    private int startAngle = 141;

    /** プログレス領域の外側のリング */
    private int ringColor = 0xAACEE755;
    /** プログレス領域のベースリング */
    private int progressColor = 0xAAB3B83D;
    /** ボーダー色 */
    private int borderColor = 0xFF000000;
    /** テキスト色 */
    private int textColor = 0xFFFFFFFF;

    /**
     * Draws the indicator bitmap; its 18-unit stroke width is set in setupPaints.
     */
    private Paint outerRingPaint = new Paint();
    /**
     * Draws the dial bitmap and the inner arc.
     */
    private Paint bitmapPaint = new Paint();
    /**
     * Draws the outer arc.
     */
    private Paint progressPaint = new Paint();
    private Paint textPaint = new Paint();
    private RectF outerRect = new RectF();
    private Bitmap dialBitmap;
    private Bitmap indicatorBitmap;
    private BitmapDrawable dialDrawable;
    private BitmapDrawable indicatorDrawable;
    private RectF innerRect = new RectF();
    /**
     * Degrees added per frame while spinning.
     */
    private int stepSize = 2;
    /**
     * Zero-millisecond delay, so frames are queued back to back.
     */
    private int frameDelay = 0;
    /**
     * プログレスハンドラ
     */
    private Handler animationHandler = new Handler() {
        // Always invalidates, and advances and reposts only while spinning. The angle is reset
        // once it exceeds 360, so 360 itself is drawn once: 358 + 2 = 360 is kept, and the next
        // step, to 362, becomes 0.
        @Override
        public void handleMessage(Message msg) {
            invalidate();
            if (spinning) {
                // step分動かす
                progressAngle += stepSize;

                if (progressAngle > 360) {
                    // 0度にリセットする
                    progressAngle = 0;
                }

                // Reposting keeps the loop alive until spinning turns false.
                sendEmptyMessageDelayed(0, frameDelay);
            }

        }

    };

    /** 角度  */
    int progressAngle = 0;

    /** 回転  */
    boolean spinning = false;

    /** コンテキスト */
    private Context context;

    /**
     * メモリを割り当てる
     */
    private void init() {
        outerRect = new RectF();
        innerRect = new RectF();

        // Sizes go through scaleSize, which casts getContext() to Activity, so building this view
        // with any other context throws.
        innerStrokeWidth = scaleSize(5);
        outerStrokeWidth = scaleSize(5);
        textSize = scaleSize(70);
        padding = scaleSize(19);

        // The font asset is loaded again for each instance.
        typeface = Typeface.createFromAsset(context.getAssets(), "font/universltstd_ultracn.otf");
    }

    /**
     * 各種設定
     */
    private void setupPaints() {

        // The outer arc uses ringColor, while bitmapPaint below, which draws the dial and the
        // inner arc, uses progressColor.
        progressPaint.setColor(ringColor);
        progressPaint.setAntiAlias(true);
        progressPaint.setStyle(Paint.Style.STROKE);
        progressPaint.setStrokeWidth(outerStrokeWidth);

        bitmapPaint.setColor(progressColor);
        bitmapPaint.setAntiAlias(true);
        bitmapPaint.setStyle(Paint.Style.STROKE);
        bitmapPaint.setStrokeWidth(innerStrokeWidth);

        outerRingPaint.setColor(borderColor);
        outerRingPaint.setAntiAlias(true);
        outerRingPaint.setStyle(Paint.Style.STROKE);
        outerRingPaint.setStrokeWidth(scaleSize(18));

        textPaint.setColor(textColor);
        textPaint.setStyle(Paint.Style.FILL);
        textPaint.setAntiAlias(true);
        textPaint.setTextSize(textSize);
        textPaint.setTypeface(typeface);
    }

    /**
     * (overriding method)
     * @see android.view.View#onAttachedToWindow()
     */
    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Paints are configured here, so any draw before attachment uses default paints.
        setupPaints();
        invalidate();
    }

    /**
     * (overriding method)
     * @see android.view.View#onDraw(android.graphics.Canvas)
     */
    @SuppressLint("DrawAllocation")
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (carId != null) {
            PreferencesStore.getInstance(context).setCarId(carId);
        }
        Logger.debug("TAG", "carIdddddd" + carId);
        // The dial and indicator drawables and bitmaps must be non-null before the first draw.
        int indicatorWidth = indicatorDrawable.getBitmap().getWidth();
        int dialWidth = dialDrawable.getBitmap().getWidth();
        int halfDialWidth = dialDrawable.getBitmap().getWidth() / 2;

        double radius = (halfDialWidth - padding);
        // The indicator sits on a circle of radius (dial width/2 - padding) at 270 -
        // (progressAngle + 50) degrees, e.g. angle 0 gives 220 degrees, cos -0.766, sin -0.643;
        // with radius 100 that is indicatorOffsetX = -76, indicatorOffsetY = -64.
        double cosAngle = Math.cos(Math.toRadians(270 - (progressAngle + 50)));

        // The int cast truncates toward zero, so offsets can be up to one pixel short.
        int indicatorOffsetX = (int) ((radius * cosAngle));

        double sinAngle = Math.sin(Math.toRadians(270 - (progressAngle + 50)));

        int indicatorOffsetY = (int) ((radius * sinAngle));

        // The dial is drawn with its top at y = 0 (dialCenterY - dialCenterY), so half its width
        // is the vertical centre.
        int dialCenterY = dialWidth / 2;

        // The outer arc's square extends 83 scaled units around the horizontal centre and
        // dialCenterY; the inner one below uses 78, leaving a 5-unit gap between the two arcs.
        outerRect.left = (getWidth() / 2) - scaleSize(83);
        outerRect.top = dialCenterY - scaleSize(83);
        outerRect.right = (getWidth() / 2) + scaleSize(83);
        outerRect.bottom = dialCenterY + scaleSize(83);

        innerRect.left = (getWidth() / 2) - scaleSize(78);
        innerRect.top = dialCenterY - scaleSize(78);
        innerRect.right = (getWidth() / 2) + scaleSize(78);
        innerRect.bottom = dialCenterY + scaleSize(78);

        // Centres the dial horizontally with its top edge at y = 0.
        canvas.drawBitmap(dialBitmap, (getWidth() / 2) - halfDialWidth, dialCenterY - dialCenterY, bitmapPaint);

        // Both arcs start at 141 degrees, clockwise from three o'clock, and sweep progressAngle
        // degrees. For example, an angle of 260 ends at 401, which is 41 degrees.
        canvas.drawArc(outerRect, startAngle, progressAngle, false, progressPaint);
        canvas.drawArc(innerRect, startAngle, progressAngle, false, bitmapPaint);

        // indicatorOffsetY is subtracted because screen y grows downward.
        canvas.drawBitmap(indicatorBitmap, (getWidth() / 2) - indicatorWidth / 2 + indicatorOffsetX, dialCenterY - indicatorOffsetY - indicatorWidth / 2, outerRingPaint);

        // The size is reset on every draw because the 100 branch below shrinks it.
        textPaint.setTextSize(scaleSize(70));

        // The displayed number is round(progressAngle / 2.6), so 260 shows 100. Single digits and
        // two-digit numbers differ only in x offset; exactly 100 uses a smaller size. Angles that
        // round above 100, such as 270 giving 104, take the last branch.
        if (Math.round((progressAngle / 2.6)) < 10) {
            canvas.drawText(String.valueOf(Math.round((progressAngle / 2.6))), (getWidth() / 2) - scaleSize(12), dialCenterY + scaleSize(25), textPaint);
        } else if (Math.round((progressAngle / 2.6)) == 100) {
            textPaint.setTextSize(scaleSize(44));
            canvas.drawText(String.valueOf(Math.round((progressAngle / 2.6))), (getWidth() / 2) - scaleSize(26), dialCenterY + scaleSize(14), textPaint);
        } else {
            canvas.drawText(String.valueOf(Math.round((progressAngle / 2.6))), (getWidth() / 2) - scaleSize(24), dialCenterY + scaleSize(25), textPaint);
        }
    }

    /**
     * プログレスを表記する
     * @param progress int
     */
    public void setProgress(int progress) {
        // Stops any spinning and sets the angle directly. The single message causes one
        // invalidate, and nothing is reposted because spinning is false.
        spinning = false;
        progressAngle = progress;
        animationHandler.sendEmptyMessage(0);
    }

    /**
     * サイズ変更
     * @param size int
     * @return int
     */
    private int scaleSize(int size) {
        // A display taller than 1600 px scales by 3.75 regardless of density. Otherwise density
        // 2.0 scales by 2.5, density 1.5 by 1.7, and any other density leaves the size unchanged.
        // The compound multiply truncates to int, so 5 at 1.7 gives 8 and 19 at 3.75 gives 71.
        float density = context.getResources().getDisplayMetrics().density;
        final DisplayMetrics dm = new DisplayMetrics();
        ((Activity) getContext()).getWindowManager().getDefaultDisplay().getMetrics(dm);

        if (dm.heightPixels > 1600) {
            size *= 3.75;
        } else if (density == 2.0) {
            size *= 2.5;
        } else if (density == 1.5) {
            size *= 1.7;
        }
        return size;
    }

    /**
     * コンストラクタ
     * @param context Context
     */
    public ProgressWheel(Context context) {
        super(context);

        // context is stored before init, which needs it for assets and metrics.
        this.context = context;
        init();
    }

    /**
     * コンストラクタ
     * @param context Context
     * @param attrs AttributeSet
     */
    public ProgressWheel(Context context, AttributeSet attrs) {
        super(context, attrs);

        this.context = context;
        init();
    }

    /**
     * コンストラクタ
     * @param context Context
     * @param attrs AttributeSet
     * @param defStyle int
     */
    public ProgressWheel(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        this.context = context;
        init();
    }

}
