/*
 * A LinearLayout that sends touch events through a ViewDragHelper so that one child, the view held
 * in mDragView, can be dragged vertically inside the layout. onInterceptTouchEvent lets the helper
 * decide whether to take a gesture, onTouchEvent feeds it every event, and the inner callback
 * chooses the view that may be captured and clamps its top edge.
 */
package com.evvivan.ruc.fif.ui;

import android.content.Context;
import android.support.v4.view.MotionEventCompat;
import android.support.v4.widget.ViewDragHelper;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;

public class DragLayout extends LinearLayout {

  private ViewDragHelper dragHelper = ViewDragHelper.create(this, 1.0f, new DragCallback());
  private View mDragView;

  public DragLayout(final Context context) {
    this(context, null);
    dragHelper = ViewDragHelper.create(this, 1.0f, new DragCallback());
  }


  @Override
  public boolean onInterceptTouchEvent(final MotionEvent ev) {

    final int action = MotionEventCompat.getActionMasked(ev);
    // When a gesture ends or is cancelled, the helper's drag state is reset and the event is left
    // to the children.
    if (action == MotionEvent.ACTION_CANCEL || action == MotionEvent.ACTION_UP) {
      dragHelper.cancel();
      return false;
    }
    return dragHelper.shouldInterceptTouchEvent(ev);
  }

  @Override
  public boolean onTouchEvent(final MotionEvent ev) {
    dragHelper.processTouchEvent(ev);
    // Returning true keeps the rest of the gesture coming here, which the helper needs to follow
    // the drag.
    return true;
  }


  @Override
  protected void onFinishInflate() {
  }

  /**
   * Constructor used when this widget is created from a layout file.
   */
  public DragLayout(final Context context, final AttributeSet attrs) {
    this(context, attrs, 0);
  }

  /**
   * Constructor that also takes a default style attribute.
   */
  public DragLayout(final Context context, final AttributeSet attrs, final int defStyle) {
    super(context, attrs, defStyle);
  }

  private class DragCallback extends ViewDragHelper.Callback {

    @Override
    public boolean tryCaptureView(final View view, final int i) {
      // Only the view held in mDragView can be captured; touching any other child starts no drag.
      return view == mDragView;
    }

    @Override
    public int clampViewPositionVertical(final View child, final int top, final int dy) {
      final int topBound = getPaddingTop();
      final int bottomBound = getHeight() - mDragView.getHeight() - mDragView.getPaddingBottom();
      // The top stays between the top padding and the height minus the dragged view's height and
      // bottom padding; with padding 10, layout 500, view 100 and bottom padding 0, a top of 450
      // becomes 400 and -20 becomes 10.
      return Math.min(Math.max(top, topBound), bottomBound);
    }
  }
}
