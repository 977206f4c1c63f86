/*
 * EditText that takes its typeface from XML. The constructors given an AttributeSet read an
 * integer font index from AppStyleables.EditTextWithCustomFont and map it through
 * FontManager.TypeFaceEnum.enumForId. The context-only constructor keeps the default typeface.
 */
package com.evvivan.ruc.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.EditText;

import com.evvivan.ruc.AppStyleables;

/**
 * Custom font for edit text
 * 
 */
public class EditTextWithCustomFont extends EditText {

	public EditTextWithCustomFont(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		setFont(attrs, context);
	}

	/**
	 * An absent attribute reads as -1 and leaves the typeface unchanged, as does a null font. The
	 * finally block recycles the TypedArray even if the lookup throws.
	 */
	private void setFont(AttributeSet attrs, Context context) {
		if (attrs == null || context == null) {
			return;
		}

		TypedArray array = context.getTheme().obtainStyledAttributes(attrs, AppStyleables.EditTextWithCustomFont, 0, 0);

		try {
			int index = array.getInt(0, -1);
			if (index >= 0) {
				Typeface customFont = FontManager.getTypeface(context, FontManager.TypeFaceEnum.enumForId(index));

				if (customFont != null) {
					setTypeface(customFont);
				}
			}
		} finally {
			array.recycle();
		}
	}

	public EditTextWithCustomFont(Context context, AttributeSet attrs) {
		super(context, attrs);
		setFont(attrs, context);
	}

	public EditTextWithCustomFont(Context context) {
		super(context);
	}

}
