/*
 * Callback through which one component hands a Bundle of values to another.
 */
package com.mellarel.cp.util;

import android.os.Bundle;

public interface OnDataPassListener{
    void onDataPass(Bundle bundle);
}
