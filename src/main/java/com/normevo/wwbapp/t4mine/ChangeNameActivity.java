/*
 * Edits the nickname. The field starts with the stored nickname, and a trimmed, non-empty value is
 * sent with the user id and token while a progress indicator shows. On success the login response
 * gets the new name and is cached, then the screen closes. On failure a toast shows the network
 * tip or the server message, and the screen stays open.
 */
package com.normevo.wwbapp.t4mine;

import android.os.Bundle;
import android.text.TextUtils;
import android.widget.Button;
import android.widget.EditText;

import cn.quavobex.alib.network.IRequester;
import cn.quavobex.alib.util.CacheUtil;

import com.normevo.wwbapp.NavigationActivity;
import com.normevo.wwbapp.NavitationApplication;
import com.normevo.wwbapp.R;
import com.normevo.wwbapp.service.RequesterUpdateUserInfo;
import com.normevo.wwbapp.service.RequesterUserLoginApi;

/**
 * 修改昵称. On success the login body held by the application and the cached "resLogin" get the
 * new nickname, which PersonInfoActivity re-reads in onResume.
 */
public class ChangeNameActivity extends NavigationActivity {
    private EditText input;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_changename);
        setTitle("修改昵称");
        input = (EditText) findViewById(R.id.activity_changename_input);
        input.setText(((NavitationApplication) getApplication()).getResLogin().body.nickName);
        Button save = (Button) findViewById(R.id.activity_changename_save);
        save.setOnClickListener(v -> {
            // The value is trimmed, so input of only spaces counts as empty.
            String name = input.getText().toString().trim();
            if (TextUtils.isEmpty(name)) {
                toast("请填写姓名");
            } else {
                asyncSave(name);
            }
        });
    }

    private void asyncSave(final String name) {
        // Read once here and captured by the callback, which writes the new name into this same
        // object.
        final RequesterUserLoginApi.Response login = ((NavitationApplication) getApplication()).getResLogin();
        RequesterUpdateUserInfo req = new RequesterUpdateUserInfo();
        RequesterUpdateUserInfo.Params p = req.new Params();
        // Only nickName, id and token are filled; the other profile fields are sent as null.
        p.city = null;
        p.birthday = null;
        p.sex = null;
        p.icon = null;
        p.selfDescription = null;
        p.nickName = name;
        p.id = login.body.id;
        p.token = login.body.token;
        req.setParams(p);
        showProgress();
        req.async(this, new IRequester() {
            @Override
            public void callback(Object response) {
                // Hidden before any branch, so the indicator goes away on every outcome.
                hideProgress();
                if (response == null) {
                    toast(R.string.network_tip);
                    return;
                }
                RequesterUpdateUserInfo.Response res = (RequesterUpdateUserInfo.Response) response;
                if (res.header.success) {
                    // The local name changes only after the server confirms, so a failed save
                    // leaves it as it was.
                    login.body.nickName = name;
                    // The updated object is saved under the key "resLogin" in addition to the
                    // in-memory change.
                    CacheUtil.saveObject("resLogin", login);
                    finish();
                } else {
                    toast(res.header.msg);
                }
            }
        });
    }
}
