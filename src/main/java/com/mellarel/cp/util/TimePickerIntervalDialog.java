/*
 * Keeps the minute in a time picker dialog on 30-minute steps by snapping any other value and
 * writing it back into the picker.
 */
package com.mellarel.cp.util;

import android.app.TimePickerDialog;
import android.content.Context;
import android.widget.TimePicker;

public class TimePickerIntervalDialog extends TimePickerDialog {

    private final int TIME_PICKER_INTERVAL = 30;
    private boolean mIgnoreEvent = false;

    public TimePickerIntervalDialog(Context context, OnTimeSetListener callBack, int hourOfDay,
                                    int minute, boolean is24HourView) {
        super(context, callBack, hourOfDay, minute, is24HourView);
    }

    @Override
    public void onTimeChanged(TimePicker timePicker, int hour, int minute) {
        if (!mIgnoreEvent) {
            if (minute % TIME_PICKER_INTERVAL != 0) {
                int minuteFloor = minute - (minute % TIME_PICKER_INTERVAL);
                // Moving up by one from a step jumps to the next step, and any other value drops
                // to the step below: 31 becomes 60 and then 0, 1 becomes 30, 29 becomes 0.
                minute = minuteFloor + (minute == minuteFloor + 1 ? TIME_PICKER_INTERVAL : 0);
                if (minute == 60) minute = 0;
                // setCurrentMinute calls onTimeChanged again; the flag makes that nested call do
                // nothing.
                mIgnoreEvent = true;
                timePicker.setCurrentMinute(minute);
                mIgnoreEvent = false;
            }
        }
    }
}
