/*
 * Supplies one ViewPager page per Step, showing its instruction as plain text and its distance.
 * The inflated view itself is the page's key object, which is why isViewFromObject compares by
 * identity and destroyItem removes that same object from the pager.
 */
package com.evvivan.ruc.ar.navigation;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.evvivan.ruc.R;
import com.evvivan.ruc.directions.model.Step;

import java.util.List;

public class StepPagerAdapter extends PagerAdapter {

	private List<Step> steps;

	public StepPagerAdapter(Context activity,
			List<Step> steps) {
		super();
		this.steps = steps;
	}

	@Override
	public void destroyItem(View container, int position, Object object) {
		((ViewPager) container).removeView((View) object);
	}

	@Override
	public int getCount() {
		return steps.size();
	}
	
	@Override
	public Object instantiateItem(ViewGroup container, int position) {

		LayoutInflater inflater = (LayoutInflater) container.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		View itemView = inflater.inflate(R.layout.wherazat_steps_layout, null);
		TextView stepsText = (TextView) itemView.findViewById(R.id.wherezat_steps_text);
		TextView distanceText = (TextView) itemView.findViewById(R.id.wherzat_distance_text);

		Step step = steps.get(position);

		// HTML markup is dropped and each run of newlines becomes a period and a space, so text
		// split over two lines reads as two sentences on one line.
		stepsText.setText(Html.fromHtml(step.instruction).toString().replaceAll("\\n+", ". "));
		stepsText.setSelected(true);
		
		// Only a distance of exactly 1 gets the singular unit; 0 still reads as meters.
		if(step.distance == 1){
			distanceText.setText(" Distance " + String.valueOf(step.distance) + " meter");
		} else {
			distanceText.setText(" Distance " + String.valueOf(step.distance) + " meters");
		}

		container.addView(itemView);

		return itemView;
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == ((View) object);
	}

}
