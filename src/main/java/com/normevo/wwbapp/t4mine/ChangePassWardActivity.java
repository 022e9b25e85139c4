/*
 * Lets a logged-in user change their password. A click handler checks the three input fields in
 * order and, once all pass, sends the old and new passwords through an asynchronous request,
 * together with the stored login token and user id. The server reply decides the outcome: success
 * shows a confirmation and closes the screen, and failure shows the server's message.
 */
package com.normevo.wwbapp.t4mine;

import android.os.Bundle;
import android.widget.Button;
import android.widget.EditText;

import cn.quavobex.alib.network.IRequester;

import com.normevo.wwbapp.NavigationActivity;
import com.normevo.wwbapp.NavitationApplication;
import com.normevo.wwbapp.R;
import com.normevo.wwbapp.service.RequesterUserUpdatePwdApi;

public class ChangePassWardActivity extends NavigationActivity {
    private EditText oldPwd, newPwd, newPwdAgain;
    private Button commit;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_changepassward);
        setTitle("修改密码");
        oldPwd = (EditText) findViewById(R.id.activity_resetpassword_oldpwd);
        newPwd = (EditText) findViewById(R.id.activity_changepassword_pwd);
        newPwdAgain = (EditText) findViewById(R.id.activity_changepassword_pwd_again);
        commit = (Button) findViewById(R.id.activity_changepassword_sign);
        // The checks stop at the first failure, so only one toast appears per click. The match
        // test compares the two new-password entries as exact strings, with no trimming.
        commit.setOnClickListener(click -> {
            if (isEmpty(oldPwd)) {
                toast("请输入旧密码");
            } else if (isEmpty(newPwd)) {
                toast("请输入新密码");
            } else if (isEmpty(newPwdAgain)) {
                toast("请重复输入新密码");
            } else if (!newPwd.getText().toString().equals(newPwdAgain.getText().toString())) {
                toast("重复新密码输入错误，请重新输入");
            } else {
                asyncCahngePwd();
            }
        });
    }

    public void asyncCahngePwd() {
        RequesterUserUpdatePwdApi req = new RequesterUserUpdatePwdApi();
        RequesterUserUpdatePwdApi.Params p = req.new Params();
        // The token and id both come from the login response kept by the application object, so
        // this screen needs a completed login before it is used.
        p.token = ((NavitationApplication) getAct().getApplication()).getResLogin().body.token;
        p.newpassword = newPwd.getText().toString();
        p.oldpassword = oldPwd.getText().toString();
        p.id = ((NavitationApplication) getAct().getApplication()).getResLogin().body.id;
        req.setParams(p);
        req.async(this, new IRequester() {
            @Override
            public void callback(Object response) {
                // A null response is ignored without any message, and the screen stays open for
                // another attempt.
                if (response != null) {
                    RequesterUserUpdatePwdApi.Response res = (RequesterUserUpdatePwdApi.Response) response;
                    if (res.header.success) {
                        ChangePassWardActivity.this.toast("修改成功，下次登录时请使用新密码");
                        ChangePassWardActivity.this.finish();
                    } else {
                        ChangePassWardActivity.this.toast(res.header.msg);
                    }
                }
            }
        });
    }
}
