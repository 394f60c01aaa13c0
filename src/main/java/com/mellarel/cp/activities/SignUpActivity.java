/*
 * Collects sign-up details, validates them and asks the server to send a one-time password, then
 * hands the request body to VerifyOTPActivity. When launched with the fromFbLogin extra, the
 * Customer from the intent prefills and locks the email, hides both password fields and splits the
 * name into first and last. Each date field keeps two forms: readable text for the user, and a
 * yyyy-MM-dd string stored as the view's tag, which is what gets sent. A RESULT_OK from
 * verification closes this screen, and back always leads to GetStarted.
 */
package com.mellarel.cp.activities;

import android.app.DatePickerDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;

import com.google.gson.JsonObject;
import com.mellarel.cp.R;
import com.mellarel.cp.entities.Customer;
import com.mellarel.cp.util.CommonUtil;
import com.mellarel.cp.util.ResponseResolver;
import com.mellarel.cp.util.RestError;

import java.text.SimpleDateFormat;
import java.util.Calendar;

import retrofit.client.Response;

public class SignUpActivity extends BaseActivity {

	EditText email;
	EditText anniversary;
	EditText password;
	EditText confirmPassword;
	EditText firstName;
	EditText lastName;
	EditText phoneNumber;
	EditText referralCode;
	EditText dob;
	/**
	 * Set only on the fromFbLogin path; null means a password sign-up, and onClick checks this to
	 * decide whether passwords are required.
	 */
	Customer customer;

	/**
	 * Wire format kept in a date field's tag, e.g. 1990-01-01.
	 */
	SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
	/**
	 * Display format shown in a date field, e.g. 01-Jan-90.
	 */
	SimpleDateFormat dateFormatUser = new SimpleDateFormat("dd-MMM-yy");

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_sign_up);

		email = (EditText) findViewById(R.id.email);
		password = (EditText) findViewById(R.id.password);
		confirmPassword = (EditText) findViewById(R.id.retypePassword);
		firstName = (EditText) findViewById(R.id.firstName);
		lastName = (EditText) findViewById(R.id.lastName);
		phoneNumber = (EditText) findViewById(R.id.phone);
		referralCode = (EditText) findViewById(R.id.referralCode);
		dob = (EditText) findViewById(R.id.dob);
		anniversary = (EditText) findViewById(R.id.anniversary);

		if (getIntent().hasExtra("fromFbLogin")) {
			customer = (Customer) getIntent().getSerializableExtra("customer");
			email.setText(customer.email);
			email.setEnabled(false);
			password.setVisibility(View.GONE);
			confirmPassword.setVisibility(View.GONE);

			try {
				// Splits at the first space only, so "Ana Maria Lopez" gives first name "Ana" and
				// last name "Maria Lopez". A name with no space fills neither field, and the catch
				// absorbs a null name.
				int idx = customer.name.indexOf(" ");
				if (idx != -1) {
					firstName.setText(customer.name.substring(0, idx));
					lastName.setText(customer.name.substring(idx + 1));
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

		}

	}

	/**
	 * Opens a picker preset to 1 January of the given year; confirming writes the dd-MMM-yy text
	 * into the field and the yyyy-MM-dd string into its tag.
	 */
	private void pickDate(final EditText editText, int year) {
		DatePickerDialog picker = new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {

			@Override
			public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
				Calendar calendar = Calendar.getInstance();
				// The picker's month is zero-based, the same as Calendar's, so it passes through
				// unchanged.
				calendar.set(year, monthOfYear, dayOfMonth);
				editText.setText(dateFormatUser.format(calendar.getTime()));
				editText.setTag(dateFormat.format(calendar.getTime()));
			}
		}, year, Calendar.JANUARY, 1);
		picker.show();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			onBackPressed();
			break;
		case R.id.signUp:
			// The first failing check sets the message, and an empty string means every check
			// passed. Date of birth also needs its tag, which is set only by picking a date, not
			// by typing.
			String error = "";
			if (firstName.getText().toString().isEmpty())
				error = "Enter first name";
			else if (email.getText().toString().isEmpty())
				error = "Please enter email";
			else if (phoneNumber.getText().toString().isEmpty())
				error = "Please enter phone number";
			else if (dob.getText().toString().isEmpty() || dob.getTag() == null)
				error = "Please enter date of birth";

			// Password checks apply only without a prefilled customer, and a failure here replaces
			// any earlier field message.
			if (customer == null) {
				if (password.getText().toString().isEmpty())
					error = "Please enter password";
				else if (confirmPassword.getText().toString().isEmpty())
					error = "Please confirm password";
				else if (!password.getText().toString().equals(confirmPassword.getText().toString()))
					error = "Passwords do not match";
			}

			if (!error.isEmpty()) {
				CommonUtil.showDialog(this, error);
			} else {
				final JsonObject params = new JsonObject();
				// Joins the trimmed names with a space and trims again, so an empty last name
				// leaves no trailing space.
				params.addProperty("name", (firstName.getText().toString().trim() + " " + lastName.getText().toString()
						.trim()).trim());
				// A fixed +91 prefix is added to whatever number was typed.
				params.addProperty("contact", "+91" + phoneNumber.getText().toString());
				params.addProperty("email", email.getText().toString());
				params.addProperty("deviceToken", globalData().deviceToken);
				if (getIntent().hasExtra("fromFbLogin")) {
					params.addProperty("fbId", customer.fbId);
					params.addProperty("userImageUrl", "https://graph.facebook.com/"+customer.fbId+"/picture?type=large");
				} else {
					params.addProperty("password", password.getText().toString());
				}
				if (!referralCode.getText().toString().isEmpty())
					params.addProperty("usedPromoCode", referralCode.getText().toString());
				params.addProperty("currentAppVersion",
						CommonUtil.getVersionInfo(this).versionCode);
				// Date of birth is compulsory
				params.addProperty("dateOfBirth", dob.getTag().toString());

				// Anniversary is optional and is sent only once a date has been picked.
				if (anniversary.getTag() != null) {
					params.addProperty("anniversary", anniversary.getTag().toString());
				}

				// On success, the same body goes to the verification screen as a JSON string, so
				// it can add the code and complete sign-up.
				globalData().getWebServices(this).sendOTP(params, new ResponseResolver<String>(this) {

					@Override
					public void onSuccess(String result, Response response) {
						Intent intent = new Intent(SignUpActivity.this, VerifyOTPActivity.class);
						intent.putExtra("params", params.toString());
						startActivityForResult(intent, VERIFY_INTENT);

					}

					@Override
					public void onFailure(RestError restError) {
					}
				});
			}
			break;

		case R.id.dob:
			// The date-of-birth picker opens at 1990; the anniversary picker opens at the current
			// year.
			pickDate((EditText) v, 1990);
			break;
		case R.id.anniversary:
			pickDate((EditText) v, Calendar.getInstance().get(Calendar.YEAR));
			break;
		}
	}

	static final int VERIFY_INTENT = 101;

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only a successful verification closes sign-up; returning any other way leaves this form
		// filled in.
		if (requestCode == VERIFY_INTENT && resultCode == RESULT_OK) {
			finish();
		}
	}

	@Override
	public void onBackPressed() {
		Intent startIntent = new Intent(this, GetStarted.class);
		startActivity(startIntent);
		finish();
	}
}
