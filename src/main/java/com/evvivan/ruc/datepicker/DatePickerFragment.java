package com.evvivan.ruc.datepicker;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.os.Bundle;
import android.widget.DatePicker;
import android.widget.TextView;

import java.util.Calendar;

/**
 * Date dialog that writes the picked date into a DateSelection and a TextView. Both setters must
 * be called first, or the picked date is not written anywhere.
 */
public class DatePickerFragment extends DialogFragment
        implements DatePickerDialog.OnDateSetListener
{

    private DateSelection selection;
    private TextView      dateView;

    public void setSelection(DateSelection selection)
    {
        this.selection = selection;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState)
    {
        // Use the current date as the default date in the picker
        final Calendar c = Calendar.getInstance();
        int year = c.get(Calendar.YEAR);
        int month = c.get(Calendar.MONTH);
        int day = c.get(Calendar.DAY_OF_MONTH);

        // Create a new instance of DatePickerDialog and return it
        return new DatePickerDialog(getActivity(), this, year, month, day);
    }

    @Override
    public void onDateSet(DatePicker view, int year, int month, int day)
    {
        if (selection == null || dateView == null) {
            return;
        }
        // The picker's month is zero-based; the selection and the label use 1-12
        selection.setDay(day);
        selection.setMonth(month + 1);
        selection.setYear(year);
        // No zero padding, so the fifth of March shows as 5/3 followed by the year.
        dateView.setText(day + "/" + (month + 1) + "/" + year);
    }

    public void setDateView(TextView dateView)
    {
        this.dateView = dateView;
    }
}
