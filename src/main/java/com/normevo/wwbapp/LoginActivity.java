/*
 * Login screen. It pre-fills the account and password from CacheUtil, validates the input on tap
 * and sends RequesterUserLoginApi asynchronously. On a successful header it stores the response in
 * the application object and the cache, saves the credentials and sets isNeedAutoLogin. It then
 * opens PageTabActivity in a new, cleared task. The static isForeground records whether the screen
 * is currently resumed.
 */
package com.normevo.wwbapp;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import cn.quavobex.alib.util.CacheUtil;

import com.normevo.wwbapp.service.RequesterUserLoginApi;

public class LoginActivity extends NavigationActivity {

	private Button mLogin; //登錄

	private TextView mLosepwd; //忘記密碼
	private EditText mPassword; //密碼
	private ImageView mShowpwd;//密碼是否顯示

	/**
	 * Static, so it is shared by all instances; true only between onResume and onPause.
	 */
	public static boolean isForeground = false;
    //登錄提示用戶賬號
	private EditText mAccount;

	public static final String MESSAGE_RECEIVED_ACTION = "com.normevo.wwbapp.MESSAGE_RECEIVED_ACTION";
	public static final String KEY_TITLE = "title";
	public static final String KEY_MESSAGE = "message";
	public static final String KEY_EXTRAS = "extras";


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login);

		mLogin = (Button) findViewById(R.id.activity_login_login);

		mLosepwd = (TextView) findViewById(R.id.activity_login_losepwd);
		mPassword = (EditText) findViewById(R.id.activity_login_password);
		mShowpwd = (ImageView) findViewById(R.id.activity_login_showpwd);
		mAccount = (EditText) findViewById(R.id.activity_login_account);
		setTitle("登录");

		// Both keys must be cached; if only one is present, neither field is filled.
		if(CacheUtil.getObject("resLoginAccount") != null && CacheUtil.getObject("resLoginPsw") != null){
			mAccount.setText((String) CacheUtil.getObject("resLoginAccount"));
			mPassword.setText((String) CacheUtil.getObject("resLoginPsw"));
		}
		//登录
		mLogin.setOnClickListener((v) -> {
					// Hides the keyboard before the request starts so the progress indicator is
					// not covered.
					closeSoftInput();
					asyncLogin();
		});

	//点击忘记密码之后的逻辑，找回密码
		mLosepwd.setOnClickListener((v) ->
				startActivity(ResetPasswordActivity.class));

	}

	/**
	 * Checks run in order: an 11-digit mobile via Validator.isMobile11, then a non-empty password.
	 * The first failure shows a toast and no request is sent.
	 */
	private void asyncLogin() {
		String telNum = mAccount.getText().toString();
		if (!Validator.isMobile11(telNum)) {
			toast("请输入11位有效的手机号");
		} else {
			String pwd = mPassword.getText().toString();
			// Only an empty string is rejected; a password of spaces passes.
			if (pwd.length() == 0) {
				toast("请输入密码");
			} else {
				RequesterUserLoginApi req = new RequesterUserLoginApi();
				// Params is an inner class, so it must be created through the request instance.
				RequesterUserLoginApi.Params params = req.new Params();
				params.telNum = telNum;
				params.password = mPassword.getText().toString();
				req.setParams(params);

				// Every path in the callback calls hideProgress first, so the indicator never
				// stays up once a reply arrives.
				showProgress();
				req.async(this, (response) -> {
					hideProgress();
					// A null response is treated as a network failure rather than a login refusal.
					if (response == null) {
						toast(R.string.network_tip);
					} else {
						RequesterUserLoginApi.Response res = (RequesterUserLoginApi.Response) response;
						// header.success decides the outcome; on failure the server's header.msg
						// is shown as is.
						if (res.header.success) {
							((NavitationApplication) getAct().getApplication()).setReslogin(res);
							CacheUtil.saveBoolean("isNeedAutoLogin", true);
							CacheUtil.saveObject("resLogin", res);
							CacheUtil.saveObject("resLoginAccount", telNum);
							CacheUtil.saveObject("resLoginPsw",mPassword.getText().toString());
							Intent intent = new Intent(this, PageTabActivity.class);
							// NEW_TASK with CLEAR_TASK empties the back stack, so back from the
							// tabs cannot reach this login screen.
							intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
							startActivity(intent);
						} else {
							toast(res.header.msg);
						}
					}
				});
			}
		}
	}

	@Override
	protected void onResume() {
		isForeground = true;
		super.onResume();
	}

	@Override
	protected void onPause() {
		isForeground = false;
		super.onPause();
	}


}
