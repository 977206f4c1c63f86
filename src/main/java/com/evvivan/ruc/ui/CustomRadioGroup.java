/*
 * Gives a radio group a segmented look by picking each child's background from its position once
 * the group has been inflated from XML. With several children the first gets the left shape, the
 * last the right shape and any between them the middle shape; a single child gets the full button
 * shape and an empty group is left unchanged.
 */
package com.evvivan.ruc.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RadioGroup;

import com.evvivan.ruc.R;

public class CustomRadioGroup extends RadioGroup
{
    public CustomRadioGroup(Context context) {
        super(context);
    }

    public CustomRadioGroup(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    private void applyButtonShapes() {
        int childCount = super.getChildCount();

        // For three children this gives left, middle, right; with two the loop does not run and
        // they get only left and right.
        if(childCount > 1) {
            View child = super.getChildAt(0);
            child.setBackgroundResource(R.drawable.custom_left);

            for(int i = 1; i < childCount - 1; i++) {
                child = super.getChildAt(i);
                child.setBackgroundResource(R.drawable.custom_middle);
            }

            child = super.getChildAt(childCount - 1);
            child.setBackgroundResource(R.drawable.custom_right);
        }
        else if(childCount == 1) {
            View child = super.getChildAt(0);
            child.setBackgroundResource(R.drawable.custom_button);
        }
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Shapes are applied only here, after XML children exist, so children added in code later
        // keep their own backgrounds.
        applyButtonShapes();
    }
}
