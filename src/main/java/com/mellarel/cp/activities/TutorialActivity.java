/*
 * Pages through four tutorial fragments. One button moves to the next page. On the last page it
 * opens GetStarted and closes the tutorial. The button label follows the selected page.
 */
package com.mellarel.cp.activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.Button;

import com.mellarel.cp.R;

public class TutorialActivity extends BaseActivity {
    /**
     * Sets both the adapter's page count and the last-page test, with pages numbered 0 to 3.
     */
    private static final int PAGE_COUNT = 4;
    ViewPager pager;
    Button next;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tutorial);
        next = (Button) findViewById(R.id.next);
        pager = (ViewPager) findViewById(R.id.pager);
        pager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                return TutorialFragment.newInstance(position);
            }

            @Override
            public int getCount() {
                return PAGE_COUNT;
            }
        });
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // Page 3 shows "Get Started" and other pages show "Next". This runs only on page
                // changes, so page 0 keeps the layout's label.
                next.setText(position == PAGE_COUNT - 1 ? "Get Started" : "Next");
            }
        });
    }

    @Override
    public void onClick(View v) {
        // Any clicked view lands here without an id check. From page 1 it moves to page 2; from
        // page 3 it starts GetStarted.
        if (pager.getCurrentItem() < PAGE_COUNT - 1) {
            pager.setCurrentItem(pager.getCurrentItem() + 1);
        } else {
            startActivity(new Intent(this, GetStarted.class));
            // finish takes the tutorial off the back stack, so Back from GetStarted does not
            // return to it.
            finish();
        }
    }
}
