/*
 * Both setSelection forms go through the two-argument one. The base spinner calls the listener
 * only when the position changes, so this override calls it directly when the position repeats.
 */
package com.mellarel.cp.util;

import android.content.Context;
import android.support.v7.widget.AppCompatSpinner;
import android.util.AttributeSet;

// A Spinner that also reports selecting the item that is already selected
public class NDSpinner extends AppCompatSpinner {

    public NDSpinner(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void setSelection(int position) {
        setSelection(position, false);
    }

    @Override
    public void setSelection(int position, boolean animate) {
        // Checked before super, because afterwards the selected position always equals the new
        // one.
        boolean same = position == getSelectedItemPosition();
        super.setSelection(position, animate);
        if (same && getOnItemSelectedListener() != null) {
            getOnItemSelectedListener().onItemSelected(this, getSelectedView(), position, getSelectedItemId());
        }
    }
}
