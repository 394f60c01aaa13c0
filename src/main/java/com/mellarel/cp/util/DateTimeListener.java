package com.mellarel.cp.util;

public interface DateTimeListener {
    void setTime(int hour, int minute);

    void setDate(int year, int month, int day);
}
