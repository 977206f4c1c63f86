/*
 * Holds a picked day, month (1 to 12) and year, and turns them into a formatted date string or a
 * short month name. getDate returns null while all three are still zero. Otherwise it moves the
 * current Joda DateTime to that date and formats it with the current pattern.
 */
package com.evvivan.ruc.datepicker;

import org.joda.time.DateTime;

public class DateSelection
{

    private int    day;
    private int    month;
    private int    year;

    String format = "dd-MM-yyyy HH:mm:ss";
    private String[] monthNames = new String[] {
            "Jan", "Feb", "Mar", "April", "May", "June", "July", "Aug", "Sept", "Oct", "Nov", "Dec"
    };

    public String getFormat()
    {
        return format;
    }

    public int getDay()
    {
        return day;
    }

    public void setYear(int year)
    {
        this.year = year;
    }

    public String getMonthName()
    {
        // Needs month 1 to 12: for example, month 3 reads index 2, "Mar". An unset month of 0
        // throws ArrayIndexOutOfBoundsException.
        return monthNames[month - 1];
    }

    public void setFormat(String format)
    {
        this.format = format;
    }

    public void setMonth(int month)
    {
        this.month = month;
    }

    public String getDate()
    {
        if (year == 0 && month == 0 && day == 0)
        {
            return null;
        }
        // withDate keeps the current time of day, so the HH:mm:ss part shows the present time. A
        // partly set or impossible date, such as day 31 of month 4, makes Joda throw.
        return DateTime.now()
                .withDate(year, month, day)
                .toString(getFormat());
    }

    public void setDay(int day)
    {
        this.day = day;
    }
}
