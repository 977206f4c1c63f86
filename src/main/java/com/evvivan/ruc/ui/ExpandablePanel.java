/*
 * LinearLayout that animates the height of a content child between one row and a full set of rows,
 * switched by clicks on a handle child. Both child ids come from required XML attributes;
 * onFinishInflate resolves them, sets the content to the collapsed height and attaches the toggle
 * listeners. The expanded height is singleRowHeight times maxWeeknumber, which starts as the
 * number of weeks in the current month. toggle, initialSetup, initialSetupToMax and
 * setMaxWeeknumber each start an ExpandAnimation that rewrites the content's layout height on
 * every frame, and mExpanded records which state the panel is in.
 */
package com.evvivan.ruc.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.GridView;
import android.widget.LinearLayout;

import com.evvivan.ruc.R;
import com.evvivan.ruc.AppStyleables;

import java.util.Calendar;

public class ExpandablePanel extends LinearLayout
{

	/**
	 * Attached only to the animations that start at one row or shrink to it: toggle's collapse and
	 * initialSetup. Expanding animations run without it.
	 */
	public interface OnAnimListener extends Animation.AnimationListener
	{
		@Override
		public void onAnimationEnd(Animation animation);

		@Override
		public void onAnimationRepeat(Animation animation);

		@Override
		public void onAnimationStart(Animation animation);
	}

	public interface OnExpandListener
	{
		public void onCollapse(View handle, View content);

		public void onExpand(View handle, View content);
	}

	/**
	 * No-op default, so mListener can be called before any listener is set.
	 */
	private class DefaultOnExpandListener implements OnExpandListener
	{
		@Override
		public void onCollapse(View handle, View content)
		{
		}

		@Override
		public void onExpand(View handle, View content)
		{
		}
	}

	/**
	 * Animates the height of the content view from a start height to an end height.
	 */
	private class ExpandAnimation extends Animation
	{
		private final int mStartHeight;
		private final int mDeltaHeight;

		/**
		 * The delta is negative for a collapse; for example start 50 and end 10 give a delta of
		 * -40.
		 */
		public ExpandAnimation(int startHeight, int endHeight)
		{
			mStartHeight = startHeight;
			mDeltaHeight = endHeight - startHeight;
		}

		@Override
		protected void applyTransformation(float interpolatedTime, Transformation t)
		{
			ViewGroup.LayoutParams lp = mContent.getLayoutParams();
			// Linear in interpolated time: with start 10 and delta 40, a time of 0.5 gives a
			// height of 30.
			lp.height = (int) (mStartHeight + mDeltaHeight * interpolatedTime);
			mContent.setLayoutParams(lp);
		}

		@Override
		public boolean willChangeBounds()
		{
			return true;
		}
	}

	private class PanelToggler implements OnClickListener
	{
		@Override
		public void onClick(View v)
		{
			toggle();
		}
	}

	private boolean mExpanded = false;
	private int mCollapsedHeight = 0;
	private int mContentHeight = 0;
	private int mAnimationDuration = 0;
	private final int mHandleId;
	private final int mContentId;
	private View mHandle;
	private View mContent;
	/**
	 * Height of one row in pixels, also the collapsed height used by toggle; set it before the
	 * first animation.
	 */
	private int singleRowHeight = 10;

	private int maxWeeknumber;
	private GridView grid;

	private OnExpandListener mListener = new DefaultOnExpandListener();

	private OnAnimListener animListener;

	public ExpandablePanel(Context context)
	{
		this(context, null);
	}

	public ExpandablePanel(Context context, AttributeSet attrs)
	{
		super(context, attrs);

		// Indices into the styleable array: 0 is the duration (default 500 ms), 1 the collapsed
		// height, 2 the content id and 3 the handle id.
		TypedArray a = context.obtainStyledAttributes(attrs, AppStyleables.ExpandablePanel, 0, 0);

		mCollapsedHeight = (int) a.getDimension(1, 0);
		mAnimationDuration = a.getInteger(0, 500);

		int handleId = a.getResourceId(3, 0);
		// Missing handle or content ids fail at construction, before any child lookup.
		if (handleId == 0)
			throw new IllegalArgumentException("The handle attribute is required and must refer to a valid child.");

		int contentId = a.getResourceId(2, 0);
		if (contentId == 0)
			throw new IllegalArgumentException("The content attribute is required and must refer to a valid child.");

		mHandleId = handleId;
		mContentId = contentId;

		Calendar calendar = Calendar.getInstance();
		calendar.set(Calendar.MONTH, calendar.get(Calendar.MONTH));
		// Number of weeks in the current month under the default locale's week rules, for example
		// 5.
		maxWeeknumber = calendar.getActualMaximum(Calendar.WEEK_OF_MONTH);

		a.recycle();
	}

	/**
	 * Grows the content from 0 to one row and reports onExpand, but leaves mExpanded false, so the
	 * next toggle expands.
	 */
	public void initialSetup()
	{
		ExpandAnimation collapseAnimation = new ExpandAnimation(0, singleRowHeight);
		collapseAnimation.setAnimationListener(animListener);
		mListener.onExpand(mHandle, mContent);
		collapseAnimation.setDuration(mAnimationDuration);
		mContent.startAnimation(collapseAnimation);
	}

	public void initialSetupToMax()
	{
		// Starts from the content's current height and marks the panel
		// expanded.
		ExpandAnimation expandAnimation = new ExpandAnimation(mContent.getHeight(), singleRowHeight * maxWeeknumber);
		// Target height is all weeks, for example 5 × 10 = 50 px; no animListener is attached
		// here.
		mListener.onExpand(mHandle, mContent);
		expandAnimation.setDuration(mAnimationDuration);
		mContent.startAnimation(expandAnimation);
		mExpanded = true;
	}

	public boolean isExpanded()
	{
		return mExpanded;
	}

	/**
	 * Children only exist after inflation, which is why the lookup happens here rather than in the
	 * constructor. The handle must contain a view with id image_up_down, since that lookup is used
	 * directly.
	 */
	@Override
	protected void onFinishInflate()
	{
		super.onFinishInflate();

		mHandle = findViewById(mHandleId);
		if (mHandle == null)
			throw new IllegalArgumentException("The handle attribute is must refer to an existing child.");

		mContent = findViewById(mContentId);
		if (mContent == null)
			throw new IllegalArgumentException("The content attribute must refer to an existing child.");

		ViewGroup.LayoutParams lp = mContent.getLayoutParams();
		lp.height = mCollapsedHeight;
		mContent.setLayoutParams(lp);

		mHandle.setOnClickListener(new PanelToggler());
		mHandle.findViewById(R.id.image_up_down).setOnClickListener(new PanelToggler());
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
	{

		// Measures the content with no height limit to record its full height before the normal
		// layout pass.
		mContent.measure(widthMeasureSpec, MeasureSpec.UNSPECIFIED);
		mContentHeight = mContent.getMeasuredHeight();

		// Force mHandle to be visible so it stays clickable
		mHandle.setVisibility(View.VISIBLE);

		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}

	public void setAnimationDuration(int animationDuration)
	{
		mAnimationDuration = animationDuration;
	}

	public void setCollapsedHeight(int collapsedHeight)
	{
		mCollapsedHeight = collapsedHeight;
	}

	/**
	 * Only an expanded panel animates at once, from the old to the new full height; for example
	 * going from 5 to 6 weeks at 10 px gives 50 to 60. A collapsed panel just stores the value for
	 * the next toggle.
	 */
	public void setMaxWeeknumber(int weeksmax)
	{
		int prevWeeks = maxWeeknumber;
		if (prevWeeks != weeksmax && mExpanded)
		{
			ExpandAnimation expandAnimation = new ExpandAnimation(prevWeeks * singleRowHeight, singleRowHeight * weeksmax);
			expandAnimation.setDuration(mAnimationDuration);
			mContent.startAnimation(expandAnimation);
		}

		maxWeeknumber = weeksmax;
	}

	public void setOnAnimListener(OnAnimListener animListener)
	{
		this.animListener = animListener;
	}

	/**
	 * Set a listener that will be called when the Expandable view is collapsed/expanded.
	 * 
	 * @param onExpandListener
	 *            The listener to be notified.
	 */
	public void setOnExpandListener(OnExpandListener onExpandListener)
	{
		mListener = onExpandListener;
	}

	public void setSingleRowHeight(int singleRowHeight)
	{
		this.singleRowHeight = singleRowHeight;
	}

	/**
	 * Toggle the expanded state of this view.
	 */
	public void toggle()
	{
		Animation a;
		if (mExpanded)
		{
			a = new ExpandAnimation(maxWeeknumber * singleRowHeight, singleRowHeight);
			a.setAnimationListener(animListener);
			mListener.onCollapse(mHandle, mContent);
		}
		else
		{
			a = new ExpandAnimation(singleRowHeight, maxWeeknumber * singleRowHeight);
			mListener.onExpand(mHandle, mContent);
		}

		a.setDuration(mAnimationDuration);
		mContent.startAnimation(a);

		mExpanded = !mExpanded;
	}
}
