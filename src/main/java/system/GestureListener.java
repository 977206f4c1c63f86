package system;

import android.view.MotionEvent;

/**
 * Handles touch inputs 
 */
public interface GestureListener {

	/**
	 * Called when screen detects a single tap.
	 * @param e
	 */
	public void onSingleTap(MotionEvent e);
	/**
	 * Called when screen detects two quick single taps.
	 * @param e
	 */
	public void onDoubleTap(MotionEvent e);
	/**
	 * Called when screen detects a long press.  
	 * @param e
	 */
	public void onLongPress(MotionEvent e);
	/**
	 * Called when screen detects a scroll.
	 * @param e1
	 * @param e2
	 * @param distanceX
	 * @param distanceY
	 */
	public void onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY);
}
