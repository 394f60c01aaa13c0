/*
 * Resets a forgotten customer password in two steps on one screen. The e-mail is sent first to
 * request a reset code. When that call succeeds, the e-mail section is hidden and the password
 * section shown, and onClick reads that visibility to decide which step the button performs. The
 * second step checks the two password fields, then sends the e-mail, the new password and the
 * entered reset code together. Success shows a dialog that closes the screen.
 */
package com.mellarel.cp.activities;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.mellarel.cp.R;
import com.mellarel.cp.util.CommonUtil;
import com.mellarel.cp.util.ResponseResolver;
import com.mellarel.cp.util.RestError;

import java.util.HashMap;
import java.util.Map;

import retrofit.client.Response;

public class ForgotPassword extends BaseActivity {
	EditText email, password, retypePassword, resetCode;
	/**
	 * The visibility of these two sections is the only record of which step the flow is in.
	 */
	LinearLayout emailParent,passwordParent;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_forgot_passwor);
		
		email=(EditText) findViewById(R.id.email);
		
		password=(EditText) findViewById(R.id.password);
		retypePassword=(EditText) findViewById(R.id.retypePassword);
		emailParent=(LinearLayout) findViewById(R.id.emailParent);
		passwordParent=(LinearLayout) findViewById(R.id.passwordParent);
		resetCode=(EditText) findViewById(R.id.resetCode);
		
	}
	
	@Override
	public void onClick(View v) {
		switch(v.getId())
		{
		case R.id.back:
			finish();
			break;
			
		case R.id.changePassword:
			// First step asks for the e-mail, second step for the new password
			if (passwordParent.getVisibility()==View.GONE)
			{
				if (email.getText().toString().isEmpty())
				{
					CommonUtil.showDialog(this, "Please enter email");
				}
				else
				{
					generatePasswordResetToken(email.getText().toString());
				}
				
			}
			else
			{
				// The checks run in order and only the first failure is kept. An empty password
				// with an empty retype reports "Please enter password". An empty string means
				// every check passed.
				String errorMsg="";
				if (password.getText().toString().isEmpty())
				{
					errorMsg="Please enter password";
				}
				else if (retypePassword.getText().toString().isEmpty())
				{
					errorMsg="Please confirm password";
				}
				else if (!password.getText().toString().equals(retypePassword.getText().toString()))
				{
					errorMsg="Passwords do not match";
				}
				
				if (!errorMsg.isEmpty())
				{
					CommonUtil.showDialog(this, errorMsg);
				}
				else
				{
					// The e-mail entered in the first step is read again here and sent with the
					// new password.
					forgotPassword(email.getText().toString(), password.getText().toString(),resetCode.getText().toString());
				}
			}
			break;
			
		default:
			break;
		}
	}
	
	private void forgotPassword(String emailId,String newPassword,String resetCode)
	{
		Map<String, Object> data = new HashMap<String, Object>();
		
		data.put("emailId", emailId);
		data.put("newPassword",newPassword);
		// The reset code is sent under the key accessToken.
		data.put("accessToken",resetCode);
		data.put("userType", "CUSTOMER");
		
		globalData()
		.getWebServices(this)
		.forgotPassword(data,new ResponseResolver<String>(this) {
			
			@Override
			public void onSuccess(String result, Response response) {
				// The listener dismisses the dialog and finishes this screen.
				CommonUtil.showDialog(ForgotPassword.this, "Success", "Password updated successfully.Please login.", new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						finish();
					}
				}, null, false, false);
			}
			
			@Override
			public void onFailure(RestError error) {
				
			}
		});
	}
	
	private void generatePasswordResetToken(String emailId)
	{
		Map<String, Object> data = new HashMap<String, Object>();
		
		data.put("emailId", emailId);
		data.put("userType", "CUSTOMER");
		
		globalData()
		.getWebServices(this)
		.generatePasswordResetToken(data,new ResponseResolver<String>(this) {
			
			@Override
			public void onSuccess(String result, Response response) {
				// Swapping the sections moves the next button press into the password step.
				emailParent.setVisibility(View.GONE);
				passwordParent.setVisibility(View.VISIBLE);
			}
			
			@Override
			public void onFailure(RestError error) {
				
			}
		});
	}
}
