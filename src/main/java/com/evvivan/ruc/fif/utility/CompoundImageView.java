/*
 * An ImageView that shows an entry of the type_images array and tags itself with the entry at the
 * same index in type_tag_names. It keeps its own selected flag, which it shows by tinting the
 * image blue.
 */
package com.evvivan.ruc.fif.utility;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.evvivan.ruc.R;

public class CompoundImageView extends ImageView {

  public int imageId;
  /**
   * isSelected and setSelected both use this field instead of the View's built-in selected state.
   */
  boolean selected = false;

  public CompoundImageView(final Context context, final AttributeSet attrs) {
    super(context, attrs);

  }

  @Override
  public boolean isSelected() {
    return selected;
  }

  public void setImageId(final int nImageId) {

    final Resources res = getResources();
    // One index picks both the drawable here and the tag name below, so the two arrays must be in
    // the same order.
    final TypedArray a = res.obtainTypedArray(R.array.type_images);
    final Drawable image = a.getDrawable(nImageId);
    a.recycle();

    final TypedArray b = res.obtainTypedArray(R.array.type_tag_names);
    final String tag = b.getString(nImageId);
    b.recycle();
    this.setImageDrawable(image);
    this.setTag(tag);
    image.clearColorFilter();
    imageId = nImageId;

  }

  @Override
  public void setSelected(final boolean nSelected) {
    selected = nSelected;
    if (selected) {
      // MULTIPLY blends the image with blue to mark it selected; clearing the filter brings back
      // the plain image.
      this.setColorFilter(Color.BLUE, PorterDuff.Mode.MULTIPLY);

    } else {
      this.clearColorFilter();
    }
  }

}
