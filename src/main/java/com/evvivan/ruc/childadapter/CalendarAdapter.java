/*
 * Builds the cells of a month grid as "yyyy-MM-dd" strings and renders each one as a day cell.
 * Styling covers neighbouring-month days, trip days, selected days, today and the selected
 * position. refreshDates fills the static displayDates list with whole weeks starting on the
 * Sunday before the month's first day, and the grid reads its count and items from that list.
 * getView compares each cell's day number and position to grey out days from other months. Day
 * circles only appear once both setTripDays and setSelectedDays have been called.
 */
package com.evvivan.ruc.childadapter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.evvivan.ruc.R;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.Locale;

public class CalendarAdapter extends BaseAdapter {

	public GregorianCalendar previousMonth;
	public GregorianCalendar gridStart;
	public int firstDayPosition;
	/**
	 * Static, so every instance shares one list and each refresh or new adapter replaces the dates
	 * seen by all of them.
	 */
	public static List<String> displayDates;
	
	int weeksInMonth;
	int totalCells;
	int previousMonthDays;
	int gridStartDay;
	int firstDayOfWeek;
	String tempDate;
	Typeface typeface;
	DateFormat dateFormat;
 	String todayText;
	private GregorianCalendar todayCalendar;
	private Context context; 
	private ArrayList<String> dayLabels;
	/**
	 * Holds the caller's calendar object itself, so the constructor's move to day 1 also changes
	 * the caller's calendar.
	 */
	private java.util.Calendar currentMonth;
	/**
	 * -1 means no position is selected.
	 */
	private int selectedPosition=-1;
	List<Integer> selectedDays;
	List<Integer> tripDays;
	private View selectedView;

	public CalendarAdapter(Context context, GregorianCalendar monthCalendar) 
	{
		CalendarAdapter.displayDates = new ArrayList<>();
		// Changes the default locale of the whole process, not just this adapter.
		Locale.setDefault(Locale.US);
		currentMonth = monthCalendar;
		// Cloned before the date is moved to the 1st, so todayText keeps the day the caller passed
		// in.
		todayCalendar = (GregorianCalendar) monthCalendar.clone();
		this.context = context;
		currentMonth.set(GregorianCalendar.DATE, 1);
		this.dayLabels = new ArrayList<>();
		this.dateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
		this.todayText = dateFormat.format(todayCalendar.getTime());
		refreshDates();
	}
	
	public void setSelectedPosition(int position)
	{
		// Clearing with -1 also forgets the last selected view, so selectView will not restore a
		// circle on a stale cell.
		if(position == -1)
		{
			selectedView = null;
		}
		this.selectedPosition = position;
	}
	
	public void setDayLabels(ArrayList<String> dayLabels)
	{
		for(int i=0; i!=dayLabels.size(); i++)
		{
			// Single-character labels get a leading zero, so "7" becomes "07"; the caller's list
			// is changed in place.
			if(dayLabels.get(i).length()==1)
			{
				dayLabels.set(i, "0"+dayLabels.get(i));
			}
		}
		this.dayLabels = dayLabels;
	}
	
    public void setTripDays(ArrayList<Integer> tripDays) {
		this.tripDays = tripDays;
    }
    
	@Override
	public int getCount()
	{
		return displayDates.size();
	}

	@Override
	public Object getItem(int position) 
	{
		return displayDates.get(position);
	}

	@Override
	public long getItemId(int position)
	{
		return 0;
	}

	@Override
	public View getView(int position, View calendarRow, ViewGroup parent) 
	{
		View gridRow;
		final ViewHolder holder;

		// The holder is made once per inflated cell and kept as its tag, so recycled cells skip
		// the view lookups.
		if (calendarRow == null) 
		{
			holder = new ViewHolder();
			LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			gridRow = inflater.inflate(R.layout.calendar_item, null);
			holder.dateText = (TextView) gridRow.findViewById(R.id.date);
			holder.dateText.setTypeface(typeface);
			holder.cellView = gridRow.findViewById(R.id.cgrid_item);
			gridRow.setTag(holder);
		} 
		else 
		{
			gridRow = calendarRow;
			holder = (ViewHolder) gridRow.getTag();
		}

		String date = displayDates.get(position);
		// Takes the day part and strips its leading zeros, so "05" becomes "5" for both display
		// and the int comparisons below.
		String dayOfMonthText = date.split("-")[2].replaceFirst("^0*", "");

		boolean isFromTrip = false;

		// Cells before the 1st hold the previous month's last days. With the 1st on a Wednesday,
		// firstDayOfWeek is 4: positions 0 to 2 hold days above 1 and are greyed, while position 3
		// holds day 1 and falls through.
		if(Integer.parseInt(dayOfMonthText) > 1 && position < firstDayOfWeek)
		{
			holder.cellView.setBackgroundResource(R.color.cal_overlapping_days) ;
			gridRow.findViewById(R.id.date_icon).setVisibility(View.INVISIBLE);
			holder.dateText.setBackgroundResource(R.color.caldroid_transparent);
			holder.dateText.setTextColor(Color.GRAY);
			holder.dateText.setClickable(false);
			holder.dateText.setFocusable(false);
			isFromTrip = false;

		}  else if(Integer.parseInt(dayOfMonthText) < 7 && position > 28){
			holder.cellView.setBackgroundResource(R.color.cal_overlapping_days);
			gridRow.findViewById(R.id.date_icon).setVisibility(View.INVISIBLE);
			holder.dateText.setBackgroundResource(R.color.caldroid_transparent);
			holder.dateText.setTextColor(Color.GRAY);
			holder.dateText.setClickable(false);
			holder.dateText.setFocusable(false);
			isFromTrip = false;

		} else {
			holder.cellView.setBackgroundResource(R.color.caldroid_transparent);
			// Records the first in-month position rendered since the last refresh; refreshDates
			// resets it to -1.
			if (firstDayPosition == -1) {
				firstDayPosition = position;
			}
			if (tripDays != null && selectedDays != null) {
				isFromTrip = true;
				// Trip days take precedence and show a circle without the icon. A day in both
				// lists is treated as a trip day.
				if (tripDays.contains(Integer.parseInt(dayOfMonthText))) {
					holder.dateText.setBackgroundResource(R.drawable.circle);
					holder.dateText.setTextColor(Color.WHITE);
					gridRow.findViewById(R.id.date_icon).setVisibility(View.INVISIBLE);
					isFromTrip = true;
				} else if (selectedDays.contains(Integer.parseInt(dayOfMonthText))) {
					holder.dateText.setBackgroundResource(R.drawable.circle);
					holder.dateText.setTextColor(Color.WHITE);
					gridRow.findViewById(R.id.date_icon).setVisibility(View.VISIBLE);
					isFromTrip = true;
				} else {
					gridRow.findViewById(R.id.date_icon).setVisibility(View.INVISIBLE);
					holder.dateText.setBackgroundResource(R.color.caldroid_transparent);
					holder.dateText.setTextColor(Color.WHITE);
					holder.dateText.setClickable(false);
					holder.dateText.setFocusable(false);
					isFromTrip = false;

				}
			} else {
				holder.dateText.setBackgroundResource(R.color.caldroid_transparent);
				holder.dateText.setTextColor(Color.WHITE);
				holder.dateText.setClickable(false);
				holder.dateText.setFocusable(false);
				gridRow.findViewById(R.id.date_icon).setVisibility(View.INVISIBLE);
				isFromTrip = false;
			}
		}

		// Today's ring is drawn over the base style, using a different ring when the cell was
		// styled from the day lists. The selected mark that follows overrides it.
		if(displayDates.get(position).equals(todayText))
		{
			gridRow = highlightToday(gridRow, isFromTrip);
		}
		
		if(position == selectedPosition)
		{
			gridRow = markSelected(gridRow);
		}
		holder.dateText.setText(dayOfMonthText);

		return gridRow;
		
	}

	public View selectView(View v)
	{
		// Puts the plain circle back on the previously selected cell before marking the new one.
		if(selectedView != null)
		{
			selectedView.findViewById(R.id.date).setBackgroundResource(R.drawable.circle);
		}
		selectedView = v;
		v.findViewById(R.id.date).setBackgroundResource(R.drawable.circle_selected);
		return v;
	}
	
	private View markSelected(View gridRow)
	{
	
		selectedView = gridRow;
		gridRow.findViewById(R.id.date).setBackgroundResource(R.drawable.circle_selected);
		
		return gridRow;
	}

	private int getPreviousMonthDays() 
	{
		// January wraps to December of the previous year, and other months step back one.
		// previousMonth sits on day 1, so the month change never overflows into yet another month.
		if (currentMonth.get(GregorianCalendar.MONTH) == currentMonth
				.getActualMinimum(GregorianCalendar.MONTH)) {
			previousMonth.set((currentMonth.get(GregorianCalendar.YEAR) - 1),
					currentMonth.getActualMaximum(GregorianCalendar.MONTH), 1);
		} else {
			previousMonth.set(GregorianCalendar.MONTH,
					currentMonth.get(GregorianCalendar.MONTH) - 1);
		}
		return previousMonth.getActualMaximum(GregorianCalendar.DAY_OF_MONTH);
	}

	public View highlightToday(View gridRow, boolean isfromTrip)
	{
		gridRow.findViewById(R.id.date).setSelected(true);
		if (isfromTrip) {
			gridRow.findViewById(R.id.date).setBackgroundResource(R.drawable.circle_current_day_ring_with_trips);
		} else {
			gridRow.findViewById(R.id.date).setBackgroundResource(R.drawable.circle_current_day_ring);
		}
		return gridRow;
	}
	
	public void refreshDates()
	{
		firstDayPosition = -1;
		this.dayLabels.clear();
		CalendarAdapter.displayDates.clear();
		// A clone is needed because getPreviousMonthDays moves this copy back a month while
		// currentMonth must stay put.
		previousMonth = (GregorianCalendar) currentMonth.clone();
		firstDayOfWeek = currentMonth.get(Calendar.DAY_OF_WEEK);
		// Counts the week rows the month touches, so a month spanning five rows gives 35 cells.
		weeksInMonth = currentMonth.getActualMaximum(Calendar.WEEK_OF_MONTH);
		totalCells = weeksInMonth * 7;
		previousMonthDays = getPreviousMonthDays();
		// Places the grid start firstDayOfWeek - 1 days before the 1st. A 30-day previous month
		// with the 1st on a Wednesday gives 30 - 3 = 27, so the first cell is day 28. When the 1st
		// is a Sunday, the date set is one past the previous month's end, and the lenient calendar
		// rolls it to the 1st itself.
		gridStartDay = (previousMonthDays - (firstDayOfWeek-1));
		gridStart = (GregorianCalendar) previousMonth.clone();
		gridStart.set(GregorianCalendar.DATE, (gridStartDay + 1));

		for (int i = 0; i < totalCells; i++) {
			tempDate = dateFormat.format(gridStart.getTime());
			// Formatted before advancing, so cell 0 is the start date itself.
			gridStart.add(GregorianCalendar.DATE, 1);
			displayDates.add(tempDate);
		}
		notifyDataSetInvalidated();
	}
	
	static class ViewHolder 
	{
		TextView dateText;
		View cellView;
	}


    public void setSelectedDays(ArrayList<Integer> availableDays) {
		this.selectedDays = availableDays;
    }

}
