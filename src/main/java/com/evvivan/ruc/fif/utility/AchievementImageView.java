/*
 * An ImageView that draws a title and a score in white 15sp text, centered horizontally over its
 * image, unless it is marked secret. Each setter stores its value and calls invalidate, so onDraw
 * repaints with the new text. Touches are logged and consumed.
 */
package com.evvivan.ruc.fif.utility;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.widget.ImageView;

public class AchievementImageView extends ImageView {

  String score;
  String title;
  boolean locked;
  boolean secret;

  public AchievementImageView( final Context context, final AttributeSet attrs ) {
    super( context, attrs );
    final Paint paint = new Paint();
    invalidate();
  }

  @Override
  public void onDraw( final Canvas canvas ) {
    super.onDraw( canvas );
    float topTextY;
    float bottomTextY;
    float middleX;
    float titleWidth;
    float scoreWidth;

    final Paint paint = new Paint( Paint.LINEAR_TEXT_FLAG );
    paint.setStyle( Paint.Style.FILL );
    paint.setColor( 0xFFFFFFFF );

    final DisplayMetrics aMetrics = this.getResources().getDisplayMetrics();
    // Converts 15sp to pixels with the display metrics, so the text follows the user's font scale.
    final int titlepx = (int) TypedValue.applyDimension( TypedValue.COMPLEX_UNIT_SP, 15, aMetrics );

    paint.setTextSize( titlepx );

    // A secret achievement shows only the image, without its title or score.
    if ( secret == false ) {
      final int nHeight = this.getMeasuredHeight();
      final int nWidth = this.getMeasuredWidth();
      // The title baseline sits 91% of the way down; for a view 200px tall that is y = 182.
      topTextY = (float) ( nHeight - ( 0.09 * nHeight ) );
      // This is half the measured width, the horizontal center; each text is shifted left by half
      // its measured width so it is centered there.
      middleX = (float) ( nWidth - ( 0.50 * nWidth ) );
      if ( title != null ) {
        titleWidth = paint.measureText( title, 0, title.length() );
        canvas.drawText( title, ( middleX - ( titleWidth / 2 ) ), topTextY, paint );
      }
      // The score baseline sits 24% down from the top, y = 48 for a 200px view, so the score
      // appears above the title.
      bottomTextY = (float) ( nHeight - ( 0.76 * nHeight ) );
      if ( score != null ) {
        scoreWidth = paint.measureText( score, 0, score.length() );
        canvas.drawText( score, ( middleX - ( scoreWidth / 2 ) ), bottomTextY, paint );
      }

    }

  }

  @Override
  protected void onLayout( final boolean changed, final int left, final int top, final int right, final int bottom ) {
    super.onLayout( changed, left, top, right, bottom );
  }

  @Override
  protected void onMeasure( final int widthMeasureSpec, final int heightMeasureSpec ) {
    super.onMeasure( widthMeasureSpec, heightMeasureSpec );

  }

  class Point2 {

    float x, y;

    @Override public String toString() {
      return x + ", " + y;
    }
  }

  @Override
  public boolean onTouchEvent( final MotionEvent event ) {
    super.onTouchEvent( event );
    final Point2 point = new Point2();
    point.x = event.getX();
    point.y = event.getY();
    invalidate();

    Log.d( "", "point: " + point );
    // Returning true consumes the touch, so this view keeps receiving the rest of the gesture.
    return true;
  }

  public void setIsSecret( final boolean nSecret ) {
    secret = nSecret;
    invalidate();

  }

  public void setScore( final String nScore ) {
    score = nScore;
    invalidate();

  }

  public void setTitle( final String nTitle ) {
    title = nTitle;
    invalidate();
  }

  public void setisLocked( final boolean doesLock ) {
    locked = doesLock;
    invalidate();
  }

}
