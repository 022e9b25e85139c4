/*
 * Collects free-text feedback and submits it for the logged-in user. The click handler rejects
 * blank input, then asyncSubmit sends the text with the user id and token taken from the
 * application's login response. A successful reply thanks the user and closes the screen, while a
 * failed one shows the server's message.
 */
package com.normevo.wwbapp.t4mine;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import cn.quavobex.alib.network.IRequester;

import com.normevo.wwbapp.NavigationActivity;
import com.normevo.wwbapp.NavitationApplication;
import com.normevo.wwbapp.R;
import com.normevo.wwbapp.service.RequesterMyFeedBackApi;

public class FeedbackActivity extends NavigationActivity {


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_feedback);
        final EditText input = (EditText) findViewById(R.id.activity_feedback_input);
        Button feedback = (Button) findViewById(R.id.activity_feedback_submit);
        feedback.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only space characters are stripped for this check, so input made only of spaces
                // is rejected while tabs or line breaks still count as content. The text sent is
                // the original, unstripped value.
                if (input.getText().toString().replaceAll(" ", "").isEmpty()) {
                    FeedbackActivity.this.toast("输入不能为空");
                } else {
                    FeedbackActivity.this.asyncSubmit(input.getText().toString());
                }
            }
        });
        setTitle("意见反馈");
    }

    private void asyncSubmit(String content) {
        RequesterMyFeedBackApi req = new RequesterMyFeedBackApi();
        RequesterMyFeedBackApi.Params p = req.new Params();
        p.clientUserId = ((NavitationApplication) getAct().getApplication()).getResLogin().body.id;
        p.content = content;
        p.token = ((NavitationApplication) getAct().getApplication()).getResLogin().body.token;
        req.setParams(p);
        req.async(this, new IRequester() {
            @Override
            public void callback(Object response) {
                // A null response produces no toast and keeps the screen open, so the user can
                // submit again.
                if (response != null) {
                    RequesterMyFeedBackApi.Response res = (RequesterMyFeedBackApi.Response) response;
                    if (res.header.success) {
                        FeedbackActivity.this.toast("提交成功，感谢您的反馈");
                        FeedbackActivity.this.finish();
                    } else {
                        FeedbackActivity.this.toast(res.header.msg);
                    }
                }
            }
        });
    }
}
