/*
 * A ListView that adds no behavior; its three constructors pass their arguments straight to
 * ListView.
 */
package com.evvivan.ruc.fif.utility;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

public class MyLV extends ListView {

  public MyLV(final Context context) {
    super(context);
  }



  public MyLV(final Context context, final AttributeSet attrs, final int defStyleAttr) {
    super(context, attrs, defStyleAttr);
  }

  public MyLV(final Context context, final AttributeSet attrs) {
    super(context, attrs);

  }

}
