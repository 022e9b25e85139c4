/*
 * A centred dialog at 80% of the screen width with two buttons. Each button dismisses the dialog
 * and then reports through RechargeActivity.OnPayViewListener, one calling onPayClick and the
 * other cancel. Tapping outside closes the dialog without calling the listener.
 */
package com.normevo.wwbapp.t4mine;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.support.annotation.NonNull;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.normevo.wwbapp.R;

/**
 * 放弃支付确认框：继续支付，或放弃并离开开通会员页
 */
public class CancelRechargeDialog extends Dialog {
    private RechargeActivity.OnPayViewListener listener;

    public CancelRechargeDialog(@NonNull Context context) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_cancelrecharge);
        setCanceledOnTouchOutside(true);

        Window dw = getWindow();
        WindowManager.LayoutParams lp = dw.getAttributes();
        dw.setGravity(Gravity.CENTER);
        // A transparent window background leaves the layout's own background as the dialog's look.
        dw.setBackgroundDrawable(new ColorDrawable(Color.parseColor("#00000000")));
        // Example: a 1080 px wide screen gives an 864 px wide dialog.
        lp.width = (int) (0.8 * getContext().getResources().getDisplayMetrics().widthPixels);
        dw.setAttributes(lp);

        findViewById(R.id.dialog_cancelrecharge_pay).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog is dismissed before the listener runs. Without a listener, each
                // button only closes it.
                dismiss();
                if (listener != null) {
                    listener.onPayClick();
                }
            }
        });
        findViewById(R.id.dialog_cancelrecharge_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                if (listener != null) {
                    listener.cancel();
                }
            }
        });
    }

    public void setOnPayViewListener(RechargeActivity.OnPayViewListener listener) {
        this.listener = listener;
    }
}
