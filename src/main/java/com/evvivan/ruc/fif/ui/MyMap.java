/*
 * A MapView that reports every dispatched touch event to an optional listener before the map
 * handles it, so outside code can react to the user moving the map. The constructors only pass
 * their arguments on to MapView.
 */
package com.evvivan.ruc.fif.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.google.android.gms.maps.GoogleMapOptions;
import com.google.android.gms.maps.MapView;

public class MyMap extends MapView {

  private OnMovedListener onMovedListener;

  public MyMap(final Context context) {
    super(context);
  }

  @Override
  public boolean dispatchTouchEvent(final MotionEvent ev) {
    // The listener only observes the event; the map still handles it and its result is returned.
    if (onMovedListener != null) {
      onMovedListener.onMove(ev);
    }
    return super.dispatchTouchEvent(ev);
  }

  public void setOnMovedListener(final OnMovedListener listener) {
    onMovedListener = listener;
  }

  /**
   * Receives each MotionEvent dispatched to the map.
   */
  public interface OnMovedListener {

    public void onMove(MotionEvent ev);

  }

  public MyMap(final Context context, final GoogleMapOptions googleMapOptions) {
    super(context, googleMapOptions);
  }

  public MyMap(final Context context, final AttributeSet attrs, final int defStyleAttr) {
    super(context, attrs, defStyleAttr);
  }

  public MyMap(final Context context, final AttributeSet attributeSet) {
    super(context, attributeSet);

  }

}
