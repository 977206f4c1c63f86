package com.evvivan.ruc.driverinsight.utility;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * A TextView that always uses the bold condensed asset font.
 */
public class TextViewUltraStanderBoldCondenced extends TextView {
    /** typeface */
    private static Typeface boldTypeface;

    /**
     * UniversLT Std Bold Condensed フォント.
     * @param context コンテキスト
     */
    private void setCustomTypeFace(Context context) {
        // The typeface is static, so the asset is loaded once and shared by all instances.
        if (boldTypeface == null) {
            boldTypeface = Typeface.createFromAsset(context.getAssets(), "font/universltstd_boldcn.otf");
        }
        setTypeface(boldTypeface);
    }

    /**
     * コンストラクタ
     * @param context Context
     * @param attr AttributeSet
     * @param defStyle int
     */
    public TextViewUltraStanderBoldCondenced(Context context, AttributeSet attr, int defStyle) {
        super(context, attr, defStyle);
        setCustomTypeFace(context);
    }

    /**
     * コンストラクタ
     * @param context Context
     * @param attr AttributeSet
     */
    public TextViewUltraStanderBoldCondenced(Context context, AttributeSet attr) {
        super(context, attr);
        setCustomTypeFace(context);
    }

    /**
     * コンストラクタ
     * @param context Context
     */
    public TextViewUltraStanderBoldCondenced(Context context) {
        super(context);
        setCustomTypeFace(context);
    }
}
