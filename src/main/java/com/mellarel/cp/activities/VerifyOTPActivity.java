/*
 * Takes a four-digit one-time password across four single-digit fields and completes sign-up with
 * it. Typing moves focus to the next field, back on an empty field moves to the previous one, and
 * filling the last field submits once all four hold text. Verify parses the sign-up JSON passed in
 * as "params", adds the code and calls SplashActivity.commonAuthentication as signup. On success
 * that call finishes this screen with RESULT_OK.
 */
package com.mellarel.cp.activities;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.mellarel.cp.R;
import com.mellarel.cp.util.CommonUtil;
import com.mellarel.cp.util.CustomEditText;

public class VerifyOTPActivity extends BaseActivity {
	private static final int DIGIT_COUNT = 4;
	Button verifyNumber;
	CustomEditText[] digits;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_verify_otp);
		digits = new CustomEditText[DIGIT_COUNT];
		for (int i = 0; i < DIGIT_COUNT; i++) {
			// Fields are looked up by the resource names digit1 to digit4, so the layout must
			// define those ids.
			digits[i] = ((CustomEditText) findViewById(CommonUtil.getIdFromName("digit" + (i + 1), R.id.class)));
			// Copied into a final local so each listener keeps its own field's position.
			final int position = i;
			digits[i].addTextChangedListener(new TextWatcher() {
				@Override
				public void onTextChanged(CharSequence s, int start, int before, int count) {
				}

				@Override
				public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				}

				@Override
				public void afterTextChanged(Editable s) {
					// Example: a digit in the second field (position 1) moves focus to the third;
					// any edit in the fourth joins all fields and submits only if the result has 4
					// characters.
					if (position < DIGIT_COUNT - 1 && s.toString().length() > 0) {
						digits[position + 1].requestFocus();

					} else if (position == DIGIT_COUNT - 1) {
						StringBuilder builder = new StringBuilder();
						for (int i = 0; i < DIGIT_COUNT; i++) {
							builder.append(digits[i].getText().toString());
						}

						if (builder.length() == DIGIT_COUNT) {
							onClick(VerifyOTPActivity.this.findViewById(R.id.verify));
						}
					}
				}
			});
			digits[i].setBackDetector(new CustomEditText.BackDetector() {

				@Override
				public void onEditTextBackPressed() {
					// Back steps to the previous field only when this one is empty; the first
					// field has nowhere to go.
					if(position > 0 && (digits[position].getText().toString().length() == 0))
					digits[position - 1].requestFocus();
				}
			});
		}
		verifyNumber = (Button) findViewById(R.id.verify);

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			finish();
			break;
		case R.id.skip:
			// Returns the launching intent with RESULT_OK, which SignUpActivity treats like a
			// successful verification and closes.
			setResult(RESULT_OK, getIntent());
			finish();
			break;
		case R.id.verify:
			StringBuilder builder = new StringBuilder();
			for (int i = 0; i < DIGIT_COUNT; i++) {
				builder.append(digits[i].getText().toString());
			}

			if (builder.length() != DIGIT_COUNT) {
				CommonUtil.showDialog(this, "Please enter a valid OTP.");
			} else {
				JsonParser parser = new JsonParser();
				JsonObject params = (JsonObject) parser.parse(getIntent().getStringExtra("params"));
				// parseInt drops leading zeros, so "0123" is sent as 123.
				params.addProperty("otp", Integer.parseInt(builder.toString()));
				SplashActivity.commonAuthentication(this, "signup", params);
			}
			break;
		}
	}

}
