/*
 * The form is the same as registration's. It reuses RegisterActivity.sendMsg with the forget type
 * and checkForm for checking, then posts the phone number, code and new password. On success it
 * shows a toast and finishes, returning to the previous screen. On failure it shows the server's
 * message or the network tip, and the form stays.
 */
package com.normevo.wwbapp;

import android.os.Bundle;
import android.widget.Button;
import android.widget.EditText;

import com.normevo.wwbapp.service.RequesterUserForgetPwdApi;

/**
 * 找回密码：手机号、短信验证码、新密码，成功后回到登录页
 */
public class ResetPasswordActivity extends NavigationActivity {
	/** RequesterSendMsgApi 的 type：找回密码 */
	public static final String MSG_TYPE_FORGET = "2";

	private EditText mAccount;
	private EditText mCode;
	private EditText mPassword;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_resetpassword);
		setTitle("找回密码");

		mAccount = (EditText) findViewById(R.id.activity_resetpassword_account);
		mCode = (EditText) findViewById(R.id.activity_resetpassword_code);
		mPassword = (EditText) findViewById(R.id.activity_resetpassword_pwd);
		Button getCode = (Button) findViewById(R.id.activity_resetpassword_getcode);
		Button commit = (Button) findViewById(R.id.activity_resetpassword_sign);

		// The number is read at tap time, so the field's current text is used.
		getCode.setOnClickListener((v) -> RegisterActivity.sendMsg(this, mAccount.getText().toString(), MSG_TYPE_FORGET));
		commit.setOnClickListener((v) -> {
			closeSoftInput();
			asyncReset();
		});
	}

	private void asyncReset() {
		String telNum = mAccount.getText().toString();
		String code = mCode.getText().toString();
		String pwd = mPassword.getText().toString();
		if (RegisterActivity.checkForm(this, telNum, code, pwd)) {
			RequesterUserForgetPwdApi req = new RequesterUserForgetPwdApi();
			RequesterUserForgetPwdApi.Params params = req.new Params();
			params.telNum = telNum;
			params.code = code;
			params.password = pwd;
			req.setParams(params);

			showProgress();
			req.async(this, (response) -> {
				hideProgress();
				if (response == null) {
					toast(R.string.network_tip);
					return;
				}
				RequesterUserForgetPwdApi.Response res = (RequesterUserForgetPwdApi.Response) response;
				if (res.header.success) {
					toast("密码已重置，请重新登录");
					// Nothing is stored locally here; the new password is used only at the next
					// login.
					finish();
				} else {
					toast(res.header.msg);
				}
			});
		}
	}
}
