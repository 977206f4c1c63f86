/*
 * Builds a custom dialog from setter calls: title, message or custom view, optional image, voltage
 * text and up to three buttons. All of it is stored in fields and only applied to the popup_base1
 * layout in onCreate, so the setters must run before the dialog is first created. onCreate picks
 * the title view and colors from the image resource id, hides whatever has no content, and decides
 * each button's corner rounding from which other buttons are present. setButtonState builds each
 * button's state-based background through createButtonBackground. Each click listener either
 * forwards to a DialogInterface listener or cancels the dialog.
 */
package com.evvivan.ruc.ui;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.RippleDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.StateListDrawable;
import android.graphics.drawable.shapes.RectShape;
import android.graphics.drawable.shapes.RoundRectShape;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.evvivan.ruc.R;
import com.evvivan.ruc.driverinsight.utility.DriverInsightUtils;

/**
 * Covers the deprecated calls used below, such as Html.fromHtml(String), Resources.getColor(int)
 * and setBackgroundDrawable.
 */
@SuppressWarnings("deprecation")
public class DialogWidget extends Dialog
{
	/**
	 * Values for setMode; only IMAGE_TEXT changes onCreate, by making the image view visible and
	 * applying imageId, while ONLY_TEXT is the default.
	 */
	public static final int ONLY_TEXT = 1;
	public static final int IMAGE_TEXT = 2;
	
	/**
	 * Which corners of a button background get the popup corner radius; setButtonState turns each
	 * value into a radii array for RoundRectShape, and NONE into a null array.
	 */
	private static enum CORNER {
		ALL,TOP_BOTH,BOTTOM_BOTH,LEFT_BOTH,RIGHT_BOTH,TOP_LEFT,TOP_RIGHT,BOTTOM_RIGHT,BOTTOM_LEFT,NONE
	}
	/**
	 * All three types currently build the same four-state background in setButtonState; onCreate
	 * passes POSTIVE or NEGATIVE for the neutral button to match the position it takes.
	 */
	private static enum BUTTON_TYPE {
		POSTIVE,NEGATIVE,NEUTRAL
	}
	
	/**
	 * titleView shows the title when there is no image, titleViewAlt shows it in a health color
	 * for the recognised drawables, and textVal shows voltageValue.
	 */
	private TextView titleView, messageTextView,textVal, titleViewAlt ;
	ImageView image;
	private ScrollView scrollView;
	private LinearLayout buttonBar;
	/**
	 * Zero means no image; besides the image itself, this id also decides which title view and
	 * text colors onCreate uses.
	 */
	private  int imageId;
	
	private Button positiveButton, negativeButton, neutralButton;
	private String title, message, positiveText, negativeText, neutralText;
	private View contentView;
	/**
	 * Displayed only when imageId is battery_bh_pop; a null value keeps textVal untouched.
	 */
	String voltageValue;
	private View.OnClickListener positiveListener, negativeListener, neutralListener;
	private int mode = ONLY_TEXT;
	/**
	 * Kept to resolve string resources in the int overloads and to load button fonts.
	 */
	private Context context;

	public DialogWidget(Context context)
	{
		super(context);
		this.context = context;
	}

	/**
	 * Returns a shape filled with color, rounded when radii has at least eight entries and a plain
	 * rectangle otherwise, including for null. On Lollipop and later the shape is wrapped in a
	 * RippleDrawable colored from btn_color_ripple; with a null mask the ripple is clipped to the
	 * shape itself, so rounded corners stay rounded.
	 */
	@SuppressLint("NewApi")
	private Drawable createButtonBackground(final float[] radii, final int color)
	{

		ShapeDrawable drawable;
		if (radii != null && radii.length >= 8)
		{
			RoundRectShape shape = new RoundRectShape(radii, null, null);
			drawable = new ShapeDrawable(shape);
		}
		else
		{
			RectShape shape = new RectShape();
			drawable = new ShapeDrawable(shape);
		}
		drawable.getPaint().setColor(color);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
		{
			int[][] states = new int[1][];
			int[] colors = new int[1];
			states[0] = new int[] { android.R.attr.state_pressed };
			colors[0] = getContext().getResources().getColor(R.color.btn_color_ripple);

			return new RippleDrawable(new ColorStateList(states, colors), drawable, null);
		}

		return drawable;

	}

	/**
	 * Adapts a DialogInterface listener to a View click, passing this dialog and which, one of
	 * Dialog's BUTTON_* constants. A null listener yields a click that cancels the dialog; a given
	 * listener is only called, so the dialog stays open unless that listener closes it.
	 */
	private View.OnClickListener getListener(final DialogInterface.OnClickListener listener, final int which)
	{
		if (listener == null)
			return new View.OnClickListener()
			{
				@Override
				public void onClick(View arg0)
				{
					cancel();
				}
			};

		return new View.OnClickListener()
		{

			@Override
			public void onClick(View arg0)
			{
				listener.onClick(DialogWidget.this, which);
			}
		};
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// Must run before setContentView, since Android rejects window feature requests once
		// content has been added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// Clears the window's default background so only the layout's own background is drawn.
		getWindow().getDecorView().setBackgroundResource(android.R.color.transparent);

		setContentView(R.layout.popup_base1);
		image = (ImageView) findViewById(R.id.image_view);
		titleView = (TextView) findViewById(R.id.info_header);
		titleViewAlt=(TextView) findViewById(R.id.info_header_alternative);
		textVal = (TextView) findViewById(R.id.textVal);
		messageTextView = (TextView) findViewById(R.id.popup_content_text);
		
		
		// imageId only reaches the ImageView in IMAGE_TEXT mode, and then only when it is nonzero.
		if (mode == IMAGE_TEXT)
		{
			image.setVisibility(View.VISIBLE);
			if (imageId != 0)
			{
				image.setImageResource(imageId);
				// battery_bh_pop shows the voltage in the unhealthy color; without a voltage value
				// this branch is skipped and textVal is left as the layout has it.
				if (imageId==R.drawable.battery_bh_pop && voltageValue!=null){
					textVal.setVisibility(View.VISIBLE);
					textVal.setText(voltageValue);
					textVal.setTextColor(getContext().getResources().getColor(R.color.not_healthy));
				}
				else if (imageId==R.drawable.battery_uh_pop){
					// For the unknown and good battery drawables the plain title is hidden; the
					// title is shown in titleViewAlt below instead.
					titleView.setVisibility(View.GONE);
				textVal.setTextColor(getContext().getResources().getColor(R.color.not_known_health));
				}
				else if (imageId==R.drawable.battery_gh_pop){
					titleView.setVisibility(View.GONE);
					textVal.setTextColor((getContext().getResources().getColor(R.color.healthy)));
				}
			}
			
			
		
		}
		// imageId is checked here even in ONLY_TEXT mode. With imageId 0 the plain titleView shows
		// the title; a recognised drawable uses titleViewAlt in its health color; any other
		// nonzero id leaves both title views untouched.
		if (title != null)
		{
			if (imageId == 0)
			{
				if (title != null)
				{
					titleView.setText(title);
					titleView.setVisibility(View.VISIBLE);
				}
				else
					titleView.setVisibility(View.GONE);
			}
			
			else if(((imageId==R.drawable.battery_bh_pop && voltageValue!=null)) || imageId == R.drawable.ic_vehicle_issues_car ){
					// battery_bh_pop without a voltage value matches none of these branches, so
					// neither title view is updated.
					titleViewAlt.setText(title);
					titleViewAlt.setVisibility(View.VISIBLE);
					titleViewAlt.setTextColor(getContext().getResources().getColor(R.color.not_healthy));
				}
				else if(imageId==R.drawable.battery_uh_pop ||  imageId == R.drawable.ic_vehicle_start_car){
					titleViewAlt.setText(title);
					titleViewAlt.setVisibility(View.VISIBLE);
					titleViewAlt.setTextColor(getContext().getResources().getColor(R.color.not_known_health));
					
				}
				else if(imageId==R.drawable.battery_gh_pop ||  imageId == R.drawable.ic_vehicle_healthy_car){
					titleViewAlt.setText(title);
					titleViewAlt.setVisibility(View.VISIBLE);
					titleViewAlt.setTextColor(getContext().getResources().getColor(R.color.healthy));
				}
			
			
			
		}
		else
		{
			// A null title, the initial state, hides both title views.
			titleViewAlt.setVisibility(View.GONE);
			titleView.setVisibility(View.GONE);
		}
		scrollView = (ScrollView) findViewById(R.id.popup_scroll_view);
		buttonBar = (LinearLayout) findViewById(R.id.popup_button_bar);

		positiveButton = (Button) findViewById(R.id.btn_positive);
		neutralButton = (Button) findViewById(R.id.btn_neutral);
		negativeButton = (Button) findViewById(R.id.btn_negative);

		positiveButton.setTypeface(FontManager.getTypeface(context, FontManager.TypeFaceEnum.PROXIMANOVA_SEMI_BOLD));
		neutralButton.setTypeface(FontManager.getTypeface(context, FontManager.TypeFaceEnum.PROXIMANOVA_SEMI_BOLD));
		negativeButton.setTypeface(FontManager.getTypeface(context, FontManager.TypeFaceEnum.PROXIMANOVA_SEMI_BOLD));

		// A custom view takes precedence over the message: it is placed in the scroll view and the
		// message text hidden. With neither set, both views keep their layout visibility.
		if (contentView != null)
		{
			scrollView.addView(contentView);
			messageTextView.setVisibility(View.GONE);
		}
		else if (message != null)
		{
			scrollView.setVisibility(View.GONE);
			// The message is parsed as HTML, so tags in it are rendered and a literal '<' or '&'
			// has to be escaped.
			messageTextView.setText(Html.fromHtml(message));
		}

		// A button counts as present only when its text is non-blank by
		// DriverInsightUtils.isBlank; setting a listener alone does not show it.
		boolean isPositive = !DriverInsightUtils.isBlank(positiveText);
		boolean isNegative = !DriverInsightUtils.isBlank(negativeText);
		boolean isNuteral = !DriverInsightUtils.isBlank(neutralText);

		if (!isPositive && !isNegative && !isNuteral)
			buttonBar.setVisibility(View.GONE);
		else
		{
			buttonBar.setVisibility(View.VISIBLE);

			if (isPositive)
			{
				positiveButton.setText(positiveText);
				positiveButton.setOnClickListener(positiveListener);

				// When sharing the bar the positive button rounds only the bottom-right corner;
				// alone it rounds both bottom corners.
				if (isNegative || isNuteral)
					setButtonState(positiveButton, BUTTON_TYPE.POSTIVE, CORNER.BOTTOM_RIGHT);
				else
					setButtonState(positiveButton, BUTTON_TYPE.POSTIVE, CORNER.BOTTOM_BOTH);
			}
			else
				positiveButton.setVisibility(View.GONE);

			if (isNuteral)
			{
				neutralButton.setText(neutralText);
				neutralButton.setOnClickListener(neutralListener);
				// With all three buttons the neutral one sits in the middle with square corners;
				// alone it rounds both bottom corners. Next to negative only it takes the
				// bottom-right corner, and next to positive only the bottom-left; for example
				// positive plus neutral gives positive BOTTOM_RIGHT and neutral BOTTOM_LEFT.
				if (isPositive && isNegative)
					setButtonState(neutralButton, BUTTON_TYPE.NEUTRAL, CORNER.NONE);
				else if (!isPositive && !isNegative)
					setButtonState(neutralButton, BUTTON_TYPE.POSTIVE, CORNER.BOTTOM_BOTH);
				else if (isNegative)
					setButtonState(neutralButton, BUTTON_TYPE.POSTIVE, CORNER.BOTTOM_RIGHT);
				else
					setButtonState(neutralButton, BUTTON_TYPE.NEGATIVE, CORNER.BOTTOM_LEFT);
			}
			else
				neutralButton.setVisibility(View.GONE);

			if (isNegative)
			{
				negativeButton.setText(negativeText);
				negativeButton.setOnClickListener(negativeListener);
				// Negative takes the bottom-left corner whenever another button is present.
				if (isPositive || isNuteral)
					setButtonState(negativeButton, BUTTON_TYPE.NEGATIVE, CORNER.BOTTOM_LEFT);
				else
					setButtonState(negativeButton, BUTTON_TYPE.POSTIVE, CORNER.BOTTOM_BOTH);
			}
			else
				negativeButton.setVisibility(View.GONE);
		}

	}

	/**
	 * Gives the button a background for pressed, focused, enabled and disabled states, with the
	 * corners chosen by corner rounded to popup_corner_radius; a null button is ignored.
	 * StateListDrawable uses the first entry that matches, so pressed and focused entries must
	 * come before the plain enabled entry or they would never be chosen.
	 */
	@SuppressLint("NewApi")
	public void setButtonState(Button button, BUTTON_TYPE type, CORNER corner)
	{

		if (button == null)
			return;

		float[] radii = null;

		float cornerRadius = getContext().getResources().getDimension(R.dimen.popup_corner_radius);

		switch (corner)
		{
			// Radii come in (x, y) pairs ordered top-left, top-right, bottom-right, bottom-left;
			// for example BOTTOM_RIGHT fills only indices 4 and 5.
			case ALL:
				radii = new float[] { cornerRadius, cornerRadius, cornerRadius, cornerRadius, cornerRadius, cornerRadius, cornerRadius, cornerRadius };
				break;
			case TOP_BOTH:
				radii = new float[] { cornerRadius, cornerRadius, cornerRadius, cornerRadius, 0, 0, 0, 0 };
				break;
			case BOTTOM_BOTH:
				radii = new float[] { 0, 0, 0, 0, cornerRadius, cornerRadius, cornerRadius, cornerRadius };
				break;
			case LEFT_BOTH:
				radii = new float[] { cornerRadius, cornerRadius, 0, 0, 0, 0, cornerRadius, cornerRadius };
				break;
			case RIGHT_BOTH:
				radii = new float[] { 0, 0, cornerRadius, cornerRadius, cornerRadius, cornerRadius, 0, 0 };
				break;
			case TOP_LEFT:
				radii = new float[] { cornerRadius, cornerRadius, 0, 0, 0, 0, 0, 0, 0, 0 };
				break;
			case TOP_RIGHT:
				radii = new float[] { 0, 0, cornerRadius, cornerRadius, 0, 0, 0, 0 };
				break;
			case BOTTOM_RIGHT:
				radii = new float[] { 0, 0, 0, 0, cornerRadius, cornerRadius, 0, 0 };
				break;
			case BOTTOM_LEFT:
				radii = new float[] { 0, 0, 0, 0, 0, 0, cornerRadius, cornerRadius };
				break;
			// NONE leaves radii null, which createButtonBackground draws as a plain rectangle.
			default:
				break;
		}

		StateListDrawable background = new StateListDrawable();

		switch (type)
		{
			case POSTIVE:

				// Pressed button
				background.addState(new int[] { android.R.attr.state_pressed, android.R.attr.state_enabled }, createButtonBackground(radii, getContext().getResources().getColor(R.color.btn_color_pressed)));
				// Focussed button
				background.addState(new int[] { android.R.attr.state_focused, android.R.attr.state_enabled }, createButtonBackground(radii, getContext().getResources().getColor(R.color.btn_color_pressed)));
				// Normal button
				background.addState(new int[] { android.R.attr.state_enabled }, createButtonBackground(radii, getContext().getResources().getColor(R.color.btn_color_enabled)));
				// Disabled button
				background.addState(new int[] { -android.R.attr.state_enabled }, createButtonBackground(radii, getContext().getResources().getColor(R.color.btn_color_disabled)));
				break;
			case NEGATIVE:
				// Pressed button
				background.addState(new int[] { android.R.attr.state_pressed, android.R.attr.state_enabled }, createButtonBackground(radii, getContext().getResources().getColor(R.color.btn_color_pressed)));
				// Focussed button
				background.addState(new int[] { android.R.attr.state_focused, android.R.attr.state_enabled }, createButtonBackground(radii, getContext().getResources().getColor(R.color.btn_color_pressed)));
				// Normal button
				background.addState(new int[] { android.R.attr.state_enabled }, createButtonBackground(radii, getContext().getResources().getColor(R.color.btn_color_enabled)));
				// Disabled button
				background.addState(new int[] { -android.R.attr.state_enabled }, createButtonBackground(radii, getContext().getResources().getColor(R.color.btn_color_disabled)));
				break;
			case NEUTRAL:
				// Pressed button
				background.addState(new int[] { android.R.attr.state_pressed, android.R.attr.state_enabled }, createButtonBackground(radii, getContext().getResources().getColor(R.color.btn_color_pressed)));
				// Focussed button
				background.addState(new int[] { android.R.attr.state_focused, android.R.attr.state_enabled }, createButtonBackground(radii, getContext().getResources().getColor(R.color.btn_color_pressed)));
				// Normal button
				background.addState(new int[] { android.R.attr.state_enabled }, createButtonBackground(radii, getContext().getResources().getColor(R.color.btn_color_enabled)));
				// Disabled button
				background.addState(new int[] { -android.R.attr.state_enabled }, createButtonBackground(radii, getContext().getResources().getColor(R.color.btn_color_disabled)));
				break;
		}
		// View.setBackground exists from API 16 (JELLY_BEAN); older versions need
		// setBackgroundDrawable.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
			button.setBackground(background);
		else
			button.setBackgroundDrawable(background);
	}

	/**
	 * Read only in onCreate, together with mode and voltageValue.
	 */
	public void setImageId(int imageId)
	{
		this.imageId = imageId;
	}

	/**
	 * Resolves the resource through the stored context and delegates to the String overload; like
	 * it, this returns the dialog for chaining.
	 */
	public DialogWidget setMessageText(int resId)
	{
		return setMessageText(context.getString(resId));
	}

	public void setMode(int mode)
	{
		this.mode = mode;
	}

	public DialogWidget setNegativeButton(int resId, android.content.DialogInterface.OnClickListener listener)
	{
		return setNegativeButton(context.getString(resId), listener);
	}

	public DialogWidget setNeutralButton(int resId, android.content.DialogInterface.OnClickListener listener)
	{
		return setNeutralButton(context.getString(resId), listener);
	}

	public DialogWidget setPositiveButton(int resId, android.content.DialogInterface.OnClickListener listener)
	{
		return setPositiveButton(context.getString(resId), listener);
	}

	/**
	 * Overridden so the title is kept for the custom header; the window title bar is removed in
	 * onCreate.
	 */
	@Override
	public void setTitle(int titleId)
	{
		setTitle(context.getString(titleId));
	}

	/**
	 * The view is added to the scroll view in onCreate and hides the message text.
	 */
	public DialogWidget setView(View view)
	{
		contentView = view;
		return this;
	}
	
	public void setVoltageValue(String voltageValue) {
		this.voltageValue = voltageValue;
	}

	public DialogWidget setMessageText(String message)
	{
		this.message = message;
		return this;
	}

	/**
	 * Each button setter stores the label that decides visibility and a wrapped listener; a null
	 * listener makes the button cancel the dialog.
	 */
	public DialogWidget setNegativeButton(String text, android.content.DialogInterface.OnClickListener listener)
	{
		this.negativeText = text;
		negativeListener = getListener(listener, BUTTON_NEGATIVE);
		return this;
	}

	public DialogWidget setNeutralButton(String text, android.content.DialogInterface.OnClickListener listener)
	{
		this.neutralText = text;
		neutralListener = getListener(listener, BUTTON_NEUTRAL);
		return this;
	}

	public DialogWidget setPositiveButton(String text, android.content.DialogInterface.OnClickListener listener)
	{
		this.positiveText = text;
		positiveListener = getListener(listener, BUTTON_POSITIVE);

		return this;
	}

	/**
	 * Null is stored as given, which makes onCreate hide both title views.
	 */
	public void setTitle(String title)
	{
		this.title = title;
	}

	/**
	 * A null title is ignored here, so an earlier title remains.
	 */
	@Override
	public void setTitle(CharSequence title)
	{
		if (title != null)
			this.title = title.toString();
	}
}
