/*
 * Text view that measures with the incoming height spec in both dimensions, so its width is sized
 * under the same constraint as its height.
 */
package com.evvivan.ruc.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

public class MyTextView extends TextView {
    public MyTextView(Context context) {
        super(context);
    }

    public MyTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MyTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The height spec is passed as the width spec here.
        super.onMeasure(heightMeasureSpec, heightMeasureSpec);
    }

}
