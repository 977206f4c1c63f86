package com.evvivan.ruc.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;

import com.evvivan.ruc.Styleable;

public class TextViewWithCustomFont extends AppCompatTextView
{
    public TextViewWithCustomFont(Context context, AttributeSet attrs, int defStyle) 
    {
        super(context, attrs, defStyle);
        readStyledAttributes(attrs, context);
    } 
    
    // The styled attributes are obtained and released again; no typeface is applied here.
    private void readStyledAttributes(AttributeSet attributeSet, Context context)
    {
		// Without attributes or a context, the styled attributes are not read at all.
		if(attributeSet != null && context != null)	 
		{
			TypedArray typedArray = context.getTheme().obtainStyledAttributes(attributeSet, Styleable.TextViewWithCustomFont, 0, 0);
            // Nothing may read typedArray after recycle().
            typedArray.recycle();
        }
    }

	public TextViewWithCustomFont(Context context, AttributeSet attrs) 
	{
        super(context, attrs);
        readStyledAttributes(attrs, context);
    }

    public TextViewWithCustomFont(Context context) 
    {
        // This constructor has no attributes, so readStyledAttributes is not called.
        super(context);
    }
}
