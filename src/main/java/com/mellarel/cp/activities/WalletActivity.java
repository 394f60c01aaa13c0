/*
 * Shows the customer's wallet balance and offers, and lets them redeem part of the balance.
 * getWalletData loads the balance, an optional description, offers, redeem options and a
 * referral-code flag, and builds the offer rows and options spinner from them. The spinner shows
 * no text itself; the chosen title goes to a separate field and to selectedPositionIdx, which the
 * info and redeem buttons check first. A successful redemption replaces the shown balance with the
 * server's new figure.
 */
package com.mellarel.cp.activities;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.mellarel.cp.R;
import com.mellarel.cp.entities.RedeemOption;
import com.mellarel.cp.util.CommonUtil;
import com.mellarel.cp.util.NDSpinner;
import com.mellarel.cp.util.ResponseResolver;
import com.mellarel.cp.util.RestError;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import retrofit.client.Response;

public class WalletActivity extends BaseActivity {

	private TextView walletBalance;
	private EditText redeemAmount;
	private NDSpinner redeemOptionsPicker;
	private EditText redeemOptionText;
	private TextView walletDesc;
	/**
	 * Maps each spinner position to its option, filled in list order by setRedeemOptions.
	 */
	private Map<Integer, RedeemOption> redeemOptionMap = new HashMap<Integer, RedeemOption>();
	/**
	 * Last balance received from the server, used to refuse redemptions above it.
	 */
	private int walletAmount;
	private LinearLayout offersParent;
	/**
	 * Stays -1 until the user picks an option, because the spinner's automatic first selection
	 * never sets it.
	 */
	private int selectedPositionIdx = -1;
	/**
	 * False until the spinner's first selection event has fired, so that initial event is ignored.
	 */
	private boolean updatePicker;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_wallet);
		walletBalance = (TextView) findViewById(R.id.walletBalance);
		walletDesc = ((TextView) findViewById(R.id.walletDesc));
		redeemAmount = ((EditText) findViewById(R.id.redeemAmount));
		redeemOptionText = ((EditText) findViewById(R.id.redeemOption));
		redeemOptionsPicker = (NDSpinner) findViewById(R.id.redeemOptionPicker);
		offersParent = (LinearLayout) findViewById(R.id.offerParent);
		getWalletData();

	}

	private void getWalletData() {
		globalData().getWebServices(this).getWalletData(globalData().accessToken, new ResponseResolver<JsonObject>(this) {

			@Override
			public void onSuccess(JsonObject result, Response response) {
				// walletBalance, redeemOptions and showReferralCodeInWallet are read directly,
				// while walletDesc and walletOffers are looked up only if present.
				walletAmount = result.get("walletBalance").getAsInt();
				walletBalance.setText(walletAmount + " INR");
				if (result.has("walletDesc")) {
					String desc = result.get("walletDesc").getAsString();
					// The description view is shown only for a non-empty string; otherwise it
					// keeps its layout visibility.
					if (!TextUtils.isEmpty(desc)) {
						walletDesc.setVisibility(View.VISIBLE);
						walletDesc.setText(desc);
					}
				}

				if (result.has("walletOffers")) {
					setWalletOffers(result.get("walletOffers").getAsJsonArray());
				}

				setRedeemOptions(result.get("redeemOptions").getAsJsonArray());

				if (result.get("showReferralCodeInWallet").getAsBoolean()) {
					findViewById(R.id.referralCodeParent).setVisibility(View.VISIBLE);
					((TextView) findViewById(R.id.referralCode)).setText(globalData().getCustomer().promoCode);
				}
			}

			@Override
			public void onFailure(RestError restError) {

			}
		});
	}

	private void setWalletOffers(JsonArray walletOffers) {

		// Rows are appended to offersParent, and tapping a row's title shows that offer's desc in
		// a dialog.
		for (int i = 0; i < walletOffers.size(); i++) {
			// Final so each click listener reads its own offer, not the last one in the loop.
			final JsonObject obj = walletOffers.get(i).getAsJsonObject();
			View offer = getLayoutInflater().inflate(R.layout.offer_item, null);
			offersParent.addView(offer);
			TextView offerText = (TextView) offer.findViewById(R.id.title);
			offerText.setText(obj.get("title").getAsString());
			offer.findViewById(R.id.titleParent).setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					CommonUtil.showDialog(WalletActivity.this, "Description", obj.get("desc").getAsString());
				}
			});
		}

	}

	private void setRedeemOptions(JsonArray redeemOptions) {

		Gson gson = new Gson();
		// The anonymous TypeToken subclass keeps the generic List<RedeemOption> type, so Gson
		// builds typed elements.
		Type listType = new TypeToken<List<RedeemOption>>() {
		}.getType();
		List<RedeemOption> options = gson.fromJson(redeemOptions.toString(), listType);
		List<String> optionTitles = new ArrayList<String>();
		// Titles and map keys share the list index, so spinner position 2 maps to the third
		// option.
		for (int i = 0; i < options.size(); i++) {
			optionTitles.add(options.get(i).title);
			redeemOptionMap.put(i, options.get(i));
		}
		// Creating adapter for spinner
		ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item,
				optionTitles);
		// Drop down layout style
		dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		// attaching data adapter to spinner
		redeemOptionsPicker.setAdapter(dataAdapter);
		redeemOptionsPicker.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				// The spinner shows no text itself; the chosen title goes to
				// redeemOptionText, and the first automatic selection is skipped
				((TextView) view).setText(null);
				if (updatePicker) {
					redeemOptionText.setText(parent.getItemAtPosition(position).toString());
					selectedPositionIdx = position;
				} else {
					updatePicker = true;
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> arg0) {

			}
		});
	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		case R.id.back:
			finish();
			break;
		case R.id.redeemOptionInfo:
			// The info button needs a chosen option, and the description then comes from the
			// option at the spinner's current position.
			if (selectedPositionIdx == -1)
				CommonUtil.showDialog(this, "Please select an option to view description.");
			else
				CommonUtil.showDialog(this, "Description",
						redeemOptionMap.get(redeemOptionsPicker.getSelectedItemPosition()).desc);
			break;
		case R.id.redeem:
			try {
				// Empty or non-numeric input throws NumberFormatException and gets the same
				// message as a zero or negative amount.
				int redeemVal = Integer.parseInt(redeemAmount.getText().toString());
				// Checks run in order: above zero, then not above walletAmount, then an option
				// chosen. For example, 500 against a balance of 300 is refused before the option
				// is checked.
				if (redeemVal <= 0) {
					CommonUtil.showDialog(this, "Please enter correct redeem amount.");
				} else if (redeemVal > walletAmount) {
					CommonUtil.showDialog(this, "Redeem amount cannot be greater than wallet balance.");
				} else if (selectedPositionIdx == -1) {
					CommonUtil.showDialog(this, "Please select an option for redemption.");
				} else {
					RedeemOption option = redeemOptionMap.get(redeemOptionsPicker.getSelectedItemPosition());
					redeemRequest(redeemVal, option._id, option.title);
				}
			} catch (NumberFormatException e) {
				CommonUtil.showDialog(this, "Please enter correct redeem amount.");
			}
			break;

		}
	}

	/**
	 * Sends the amount with the option's _id and title. On success it shows any non-empty message
	 * and reads the new balance from the result field.
	 */
	private void redeemRequest(int redeemVal, String redeemOptionId, String title) {
		globalData()
				.getWebServices(this)
				.redeemWalletMoney(globalData().accessToken, redeemVal, redeemOptionId, title,
						new ResponseResolver<JsonObject>(this) {

							@Override
							public void onSuccess(JsonObject result, Response response) {
								if (result.has("message")) {
									String message = result.get("message").getAsString();
									if (!TextUtils.isEmpty(message)) {
										CommonUtil.showDialog(WalletActivity.this, "Success", message);
									}
								}
								// On Success redeeming, refresh the current
								// wallet amount.
								walletAmount = result.get("result").getAsInt();
								walletBalance.setText(walletAmount + " INR");
							}

							@Override
							public void onFailure(RestError restError) {

							}
						});
	}
}
