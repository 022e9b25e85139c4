/*
 * Builds a centered, untitled dialog from the vip_dialog layout, stretched to the screen width on
 * a transparent window, which closes from its close image or a touch outside.
 * setButtonClickListener gives both action buttons one shared listener.
 */
package com.normevo.wwbapp;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.support.annotation.NonNull;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

public class VipDialog extends Dialog {
    private Button mVip;
    private Button buy;
    private TextView mText;
    private ImageView cancel;

    public VipDialog(@NonNull Context context) {
        super(context);
        initDialog();
    }

    /**
     * Runs from the constructor; the no-title request must come before setContentView, or the
     * framework rejects it.
     */
    private void initDialog() {
        requestWindowFeature(Window.FEATURE_NO_TITLE);//去掉标题栏
        setContentView(R.layout.vip_dialog);
        mVip = findViewById(R.id.vip_dialog_vip);
        buy = findViewById(R.id.vip_dialog_buy);
        mText = findViewById(R.id.vip_dialog_text);
        cancel = (ImageView) findViewById(R.id.vip_dialog_cancel);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                cancel();
            }
        });
        this.setCanceledOnTouchOutside(true);

        //获取一个Window对象，对Window对象中的LayoutParams进行设置
        Window dw = getWindow();
        WindowManager.LayoutParams params = dw.getAttributes();

        //对Window对象设置重心和背景
        dw.setGravity(Gravity.CENTER);
        dw.setBackgroundDrawable(new ColorDrawable(Color.parseColor("#00000000")));//背景设置为完全透明

        //获取屏幕尺寸
        DisplayMetrics dm = getContext().getResources().getDisplayMetrics();
        // Only width changes: on a 1080-pixel-wide screen the dialog is 1080 px wide, while height
        // keeps its existing value until setAttributes applies both.
        params.width = dm.widthPixels;

        //对Window设置属性
        dw.setAttributes(params);
    }

    /**
     * Both buttons get the same listener, so it must tell them apart by view id; the buttons exist
     * once the constructor has run.
     */
    public void setButtonClickListener(View.OnClickListener listener) {
        mVip.setOnClickListener(listener);
        buy.setOnClickListener(listener);
    }
}
