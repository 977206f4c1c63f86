/*
 * A text view that shows a type name beside its icon. setImageId loads an entry from type_images,
 * scales it to a fixed width while keeping its aspect ratio, puts it on the side chosen by
 * imagePos, and sets the text from type_names. setImagePos has to be called before setImageId for
 * a new side to take effect.
 */
package com.evvivan.ruc.fif.utility;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;

import com.evvivan.ruc.R;

public class CompoundTextView extends AppCompatTextView {

  /**
   * Side of the icon: 0 left, 1 top, 2 right, 3 bottom; any other value places no drawable.
   */
  private int imagePos = 0;

  public CompoundTextView(final Context context) {
    super(context, null);

  }

  /**
   * Scales x and y by separate factors; turning a 100x50 bitmap into width 40 and height 20 uses
   * 0.4 for both. Height comes before width in the arguments.
   */
  public Bitmap scaleBitmap(final Bitmap bm, final int newHeight, final int newWidth) {
    final int width = bm.getWidth();
    final int height = bm.getHeight();
    final float scaleWidth = ((float) newWidth) / width;
    final float scaleHeight = ((float) newHeight) / height;
    // CREATE A MATRIX FOR THE MANIPULATION
    final Matrix matrix = new Matrix();
    // RESIZE THE BIT MAP
    matrix.postScale(scaleWidth, scaleHeight);

    // "RECREATE" THE NEW BITMAP
    final Bitmap resizedBitmap = Bitmap.createBitmap(bm, 0, 0, width, height, matrix, false);
    return resizedBitmap;

  }

  public void setImageId(final int nImageId) {

    final Resources res = getResources();
    final TypedArray a = res.obtainTypedArray(R.array.type_images);
    final Drawable image = a.getDrawable(nImageId);

    image.clearColorFilter();

    a.recycle();
    // The drawable has to be a BitmapDrawable for this cast to succeed.
    final Bitmap sourceBitmap = ((BitmapDrawable) image).getBitmap();
    final double sourceHeight = sourceBitmap.getHeight();
    final double sourceWidth = sourceBitmap.getWidth();

    final int imageWidth = getResources().getDimensionPixelSize(R.dimen.fif_pick_seven_icon_width);

    // The height follows the source's aspect ratio; a 200x100 source at a width of 48 gives a
    // height of 24.
    final int imageHeight = (int) (((double) imageWidth) * (sourceHeight / sourceWidth));

    final Resources res2 = getResources();
    final Bitmap b = scaleBitmap(sourceBitmap, imageHeight, imageWidth);

    final Drawable d = new BitmapDrawable(res2, b);
    final TypedArray myImageArray = res.obtainTypedArray(R.array.type_names);
    final String tag = myImageArray.getString(nImageId);

    myImageArray.recycle();

    // Replaces all four compound drawables, so an icon set earlier on another side is removed.
    switch (imagePos) {
    case 0:
      setCompoundDrawablesWithIntrinsicBounds(d, null, null, null);
      break;

    case 1:
      setCompoundDrawablesWithIntrinsicBounds(null, d, null, null);
      break;

    case 2:
      setCompoundDrawablesWithIntrinsicBounds(null, null, d, null);
      break;

    case 3:
      setCompoundDrawablesWithIntrinsicBounds(null, null, null, d);
      break;
    }

    // The tag holds the numeric index as an Integer, while the text shows the type name.
    this.setTag(Integer.valueOf(nImageId));
    this.setText(tag);
    //set default settings.
    this.getCompoundDrawables()[imagePos].clearColorFilter();

  }

  public void setImagePos(final int pos) {
    imagePos = pos;
  }

  public CompoundTextView(final Context context, final AttributeSet attrs) {
    super(context, attrs);

  }

}
