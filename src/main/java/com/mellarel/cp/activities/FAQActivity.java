/*
 * Shows the FAQ text from stored metadata. When nothing has been stored, the text view keeps its
 * layout content.
 */
package com.mellarel.cp.activities;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.mellarel.cp.R;
import com.mellarel.cp.entities.Metadata;
import com.mellarel.cp.util.CommonUtil;

public class FAQActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_faq);
        Metadata metadata = CommonUtil.getMetadata(this);
        // getMetadata returns null until metadata has been saved at least once.
        if (metadata != null) {
            ((TextView) findViewById(R.id.faq)).setText(metadata.getFaq());
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.back) {
            finish();
        }
    }
}
