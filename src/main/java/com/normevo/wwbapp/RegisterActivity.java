/*
 * The code button calls sendMsg with the register type. The register button checks the fields with
 * checkForm and posts the registration. On success the reply is converted to a login response,
 * stored in the application and the cache, and the app restarts at PageTabActivity. sendMsg and
 * checkForm are package-level statics that ResetPasswordActivity reuses with its own message type.
 */
package com.normevo.wwbapp;

import android.content.Intent;
import android.os.Bundle;
import android.widget.Button;
import android.widget.EditText;

import cn.quavobex.alib.util.CacheUtil;

import com.google.gson.Gson;
import com.normevo.wwbapp.service.RequesterSendMsgApi;
import com.normevo.wwbapp.service.RequesterUserLoginApi;
import com.normevo.wwbapp.service.RequesterUserRegisterApi;

/**
 * 注册：手机号、短信验证码、密码。注册成功即登录（与LoginActivity相同）
 */
public class RegisterActivity extends NavigationActivity {
	/** RequesterSendMsgApi 的 type：注册 */
	public static final String MSG_TYPE_REGISTER = "1";

	private EditText mAccount;
	private EditText mCode;
	private EditText mPassword;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_register);
		setTitle("注册");

		mAccount = (EditText) findViewById(R.id.activity_register_account);
		mCode = (EditText) findViewById(R.id.activity_register_code);
		mPassword = (EditText) findViewById(R.id.activity_register_password);
		Button getCode = (Button) findViewById(R.id.activity_register_getcode);
		Button register = (Button) findViewById(R.id.activity_register_register);

		getCode.setOnClickListener((v) -> sendMsg(this, mAccount.getText().toString(), MSG_TYPE_REGISTER));
		register.setOnClickListener((v) -> {
			closeSoftInput();
			asyncRegister();
		});
	}

	/** 发送短信验证码（注册与找回密码共用） */
	static void sendMsg(NavigationActivity act, String telNum, String type) {
		// The number is checked before any request, so no progress indicator shows for a bad
		// number.
		if (!Validator.isMobile11(telNum)) {
			act.toast("请输入11位有效的手机号");
			return;
		}
		RequesterSendMsgApi req = new RequesterSendMsgApi();
		RequesterSendMsgApi.Params params = req.new Params();
		params.telNum = telNum;
		params.type = type;
		req.setParams(params);

		act.showProgress();
		req.async(act, (response) -> {
			act.hideProgress();
			// A null response means the request got no reply; a reply whose success flag is false
			// shows the server's msg.
			if (response == null) {
				act.toast(R.string.network_tip);
			} else {
				RequesterSendMsgApi.Response res = (RequesterSendMsgApi.Response) response;
				act.toast(res.header.success ? "验证码已发送" : res.header.msg);
			}
		});
	}

	/** 手机号、验证码、密码的检查（注册与找回密码共用）：不通过时提示并返回false */
	static boolean checkForm(NavigationActivity act, String telNum, String code, String pwd) {
		// Checks run in order and stop at the first failure, so only one toast appears: phone,
		// then code, then password. Empty strings fail, but whitespace-only passes.
		if (!Validator.isMobile11(telNum)) {
			act.toast("请输入11位有效的手机号");
		} else if (code.length() == 0) {
			act.toast("请输入验证码");
		} else if (pwd.length() == 0) {
			act.toast("请输入密码");
		} else {
			return true;
		}
		return false;
	}

	private void asyncRegister() {
		String telNum = mAccount.getText().toString();
		String code = mCode.getText().toString();
		String pwd = mPassword.getText().toString();
		if (checkForm(this, telNum, code, pwd)) {
			RequesterUserRegisterApi req = new RequesterUserRegisterApi();
			RequesterUserRegisterApi.Params params = req.new Params();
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
				RequesterUserRegisterApi.Response res = (RequesterUserRegisterApi.Response) response;
				if (res.header.success) {
					// 注册返回的是登录信息，转成登录的Response后按LoginActivity的方式保存
					Gson g = new Gson();
					// A JSON round trip copies fields with matching names across; fields the
					// register reply lacks stay at their defaults in the login object.
					RequesterUserLoginApi.Response login = g.fromJson(g.toJson(res), RequesterUserLoginApi.Response.class);
					((NavitationApplication) getAct().getApplication()).setReslogin(login);
					// Persisted so the session survives a process restart; getResLogin restores
					// from "resLogin".
					CacheUtil.saveBoolean("isNeedAutoLogin", true);
					CacheUtil.saveObject("resLogin", login);
					CacheUtil.saveObject("resLoginAccount", telNum);
					CacheUtil.saveObject("resLoginPsw", pwd);
					Intent intent = new Intent(this, PageTabActivity.class);
					// CLEAR_TASK with NEW_TASK removes this and every earlier activity in the
					// task, so back cannot return to registration.
					intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
					startActivity(intent);
				} else {
					toast(res.header.msg);
				}
			});
		}
	}
}
