/*
 * Callback that receives a chosen time of day and a chosen date.
 */
package com.mellarel.cp.util;

public interface DateTimeListener {
    void setTime(int hour, int minute);

    void setDate(int day, int month, int year);
}
