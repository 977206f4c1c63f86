package com.evvivan.ruc.driverinsight.utility;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;

/**
 * This class is used to control whether the button can be enabled or not. If the @canEnable is set to false, then the setEnabled call will be over-ridden
 * as disabled.
 */
public class EnableOverRiddenButton extends Button {

    /**
     * @param context The context.
     * @param attrs   The attribute set.
     * @param defStyle The resource id of style.
     */
    public EnableOverRiddenButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

    }

    /**
     * @return the canEnable
     */
    public boolean getCanEnable() {
        return canEnable;
    }

    /**
     * @param canEnable the canEnable to set
     */
    public void setCanEnable(boolean canEnable) {
        // Only later setEnabled calls see this; the current enabled state is not changed.
        this.canEnable = canEnable;
    }

    /**
     * Starts false, so the button stays disabled until setCanEnable(true) is called.
     */
    private boolean canEnable = false;
    /*
     * (non-Javadoc)
     *
     * @see android.view.View#setEnabled(boolean)
     */
    @Override
    public void setEnabled(boolean enabled) {
        // While canEnable is false, every call, including setEnabled(true), leaves the button
        // disabled.
        if (canEnable) {
            super.setEnabled(enabled);
        } else {
            super.setEnabled(false);
        }
    }

    /**
     * @param context The context.
     * @param attrs   The attribute set.
     */
    public EnableOverRiddenButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * @param context The context.
     */
    public EnableOverRiddenButton(Context context) {
        super(context);
    }

}
