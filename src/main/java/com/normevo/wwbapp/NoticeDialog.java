/*
 * Shows a centered, untitled consent dialog whose text carries a tappable agreement link that
 * opens UserServiceActivity. The constructor sizes the window and then wires the views, so the
 * layout must be set before initView looks them up. Declining only closes the dialog. Agreeing
 * records the "isNotice" flag through CacheUtil, closes the dialog and starts LoginActivity.
 */
package com.normevo.wwbapp;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.support.annotation.NonNull;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import cn.quavobex.alib.util.CacheUtil;

import com.normevo.wwbapp.t4mine.UserServiceActivity;

public class NoticeDialog extends Dialog {
    public NoticeDialog(@NonNull Context context) {
        super(context);
        // Stored first because the link and the agree handler both launch activities from this
        // context.
        this.context = context;

        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_notice);
        setCanceledOnTouchOutside(true);

        Window dialogWindow = getWindow();
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        dialogWindow.setGravity(Gravity.CENTER);
        // A fully transparent ARGB color lets the layout's own background show instead of the
        // default dialog frame.
        dialogWindow.setBackgroundDrawable(new ColorDrawable(Color.parseColor("#00000000")));
        // Width is 70% of the screen width, e.g. a 1080 px wide screen gives (int)(0.7 * 1080) =
        // 756 px.
        lp.width = (int) (0.7 * this.getContext().getResources().getDisplayMetrics().widthPixels);
        dialogWindow.setAttributes(lp);
        initView();
    }

    private void initView() {
        TextView tvLeft = (TextView)findViewById(R.id.dialog_notice_leftchoose),
                tvRight=(TextView)findViewById(R.id.dialog_notice_rightchoose);
        TextView tvcontent=(TextView)findViewById(R.id.dialog_notice_content);
        String strContent="请你务必审核阅读.、充分理解”用户协议和隐私政策”各条款，包括但不限于:为了向你提供训练数据记录、内容分享等服务，我们需要收集你的设备信息、操作日志等个人信息。你可以在设置中查看。你可阅读《用户协议及隐私政策》了解信息。如果你同意，请点击”同意”开始接受我们的服务。";
        SpannableString spanStr = new SpannableString(strContent);
        // The range 94..105 is the 《...》 agreement title, which opens the agreement page
        spanStr.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                Intent intent=new Intent(context, UserServiceActivity.class);
                context.startActivity(intent);
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                // Draws the link in the accent color without the default underline.
                ds.setColor(Color.parseColor("#56C2D7"));
                ds.setUnderlineText(false);
            }
        },94,105, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        tvcontent.setText(spanStr);
        // Without LinkMovementMethod the TextView ignores taps on the ClickableSpan.
        tvcontent.setMovementMethod(LinkMovementMethod.getInstance());

        tvLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                cancel();
            }
        });

        tvRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Only this button stores true under "isNotice", before closing and moving on to
                // login; the left button stores nothing.
                CacheUtil.saveBoolean("isNotice",true);
                cancel();
                context.startActivity(new Intent(context,LoginActivity.class));
            }
        });
    }
    /**
     * The context passed to the constructor, used to start activities from the span and the agree
     * button.
     */
    private Context context;
}
