/*
 * EditText subclass that can carry a KeyImeChange callback, set through setKeyImeChangeListener,
 * for IME key events. Its three constructors pass their arguments unchanged to EditText.
 */
package com.evvivan.ruc.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.widget.EditText;

public class CustomEditText extends EditText {

  public interface KeyImeChange {
    public boolean onKeyIme(int keyCode, KeyEvent event);
  }

  private KeyImeChange keyImeChangeListener;
  ManualOdometerFragment fragment;
  
  public void setKeyImeChangeListener(KeyImeChange listener) {
    keyImeChangeListener = listener;
  }

  public CustomEditText(Context c) {
    super(c);
  }

  public CustomEditText(Context c, AttributeSet a, int d) {

    super(c, a, d);
  }

  public CustomEditText(Context c, AttributeSet a) {
    super(c, a);
  }

}
