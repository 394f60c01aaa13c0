/*
 * Date picker dialog that starts on a given Calendar, or on today when none is given, and rejects
 * past days. The host activity must implement DateTimeListener, because onDateSet casts to it.
 */
package com.mellarel.cp.util;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.widget.DatePicker;

import java.util.Calendar;

// Date picker that hands the date to the activity's DateTimeListener as (day, month 1-12, year)
public class DatePickerFragment extends DialogFragment implements DatePickerDialog.OnDateSetListener {

    public static DatePickerFragment getInstance(Calendar calendar) {
        DatePickerFragment fragment = new DatePickerFragment();
        Bundle args = new Bundle();
        // Calendar is Serializable, so it travels in the fragment arguments, which are kept when
        // the fragment is re-created.
        args.putSerializable("date", calendar);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Calendar date = (Calendar) getArguments().getSerializable("date");
        if (date == null) {
            date = Calendar.getInstance();
        }
        DatePickerDialog dialog = new DatePickerDialog(getActivity(), this, date.get(Calendar.YEAR),
                date.get(Calendar.MONTH), date.get(Calendar.DAY_OF_MONTH));
        // The minimum is one second before now, so earlier days can't be picked while today stays
        // selectable.
        dialog.getDatePicker().setMinDate(System.currentTimeMillis() - 1000);
        return dialog;
    }

    /**
     * DatePicker months start at 0, so month 11 is passed on as 12.
     */
    @Override
    public void onDateSet(DatePicker view, int year, int month, int day) {
        ((DateTimeListener) getActivity()).setDate(day, month + 1, year);
    }
}
