/*
 * Base for the app's screens. It wraps the base context for Calligraphy fonts and gives access to
 * the application object. onResume sets isActive and records this activity in
 * GlobalClass.latestActivity. onPause clears only isActive.
 */
package com.mellarel.cp.activities;

import android.content.Context;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

import com.mellarel.cp.util.GlobalClass;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

public abstract class BaseActivity extends AppCompatActivity {

    public boolean isActive;

    public GlobalClass globalData() {
        // This cast holds only when the manifest names GlobalClass as the application class.
        return (GlobalClass) getApplication();
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }

    @Override
    protected void onResume() {
        super.onResume();
        isActive = true;
        GlobalClass.latestActivity = this;
    }

    @Override
    protected void onPause() {
        isActive = false;
        super.onPause();
    }

    // Layouts bind their clickable views with android:onClick="onClick".
    public abstract void onClick(View v);
}
