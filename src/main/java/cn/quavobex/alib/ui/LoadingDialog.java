/*
 * Builds a loading dialog entirely in code: a transparent window holds a root layout, inside which
 * a centered 120dp rounded panel shows a progress bar with an optional message along its bottom.
 * The constructor assembles the whole view tree and sets it as content, so setMessage only changes
 * the text of an already attached label.
 */
package cn.quavobex.alib.ui;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.quavobex.alib.util.AUtil;

public class LoadingDialog extends Dialog {

    private final RelativeLayout root;
    private TextView tv_text;
    private final RelativeLayout panel;

    public LoadingDialog(Context context) {
        super(context);
        //设置dialog的背景透明
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        root = new RelativeLayout(context);
        root.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT));
        // The alpha byte is 00, so the root paints nothing and only the panel is visible.
        root.setBackgroundColor(Color.parseColor("#00ff0000"));


        panel = new RelativeLayout(context);
        RelativeLayout.LayoutParams panelLP = new RelativeLayout.LayoutParams(AUtil.dp2px(context, 120), AUtil.dp2px(context, 120));
        panelLP.addRule(RelativeLayout.CENTER_IN_PARENT);
        panel.setLayoutParams(panelLP);
        int strokeWidth = AUtil.dp2px(context, 1);
        int roundRadius = AUtil.dp2px(context, 8); // 矩形圆角半径
        // Stroke and fill share one color, so the 1dp border does not show as a separate outline.
        int strokeColor = Color.parseColor("#DFDFE0");
        int fillColor = Color.parseColor("#DFDFE0");

        GradientDrawable gd = new GradientDrawable();
        gd.setColor(fillColor); // 矩形内部的填充色
        gd.setCornerRadius(roundRadius); // 4个角圆角
        gd.setStroke(strokeWidth, strokeColor); // 边线的宽、颜色

        panel.setBackground(gd);

        tv_text = new TextView(context);

        root.addView(panel);

        ProgressBar pb = new ProgressBar(context);
        RelativeLayout.LayoutParams pbLP = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        pbLP.addRule(RelativeLayout.CENTER_IN_PARENT);
        panel.addView(pb, pbLP);

        RelativeLayout.LayoutParams tvLP = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        tvLP.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        tvLP.addRule(RelativeLayout.CENTER_HORIZONTAL);
        // The 10dp bottom padding lifts the text off the panel's lower edge, below the centered
        // progress bar.
        tv_text.setPadding(0, 0, 0, AUtil.dp2px(context, 10));
        panel.addView(tv_text, tvLP);

        tv_text.setBackgroundColor(Color.parseColor("#00cccccc"));

        setContentView(root);

        // Touches outside the panel do not dismiss it, but the dialog itself stays cancelable, so
        // the back key can still close it.
        setCanceledOnTouchOutside(false);
    }

    /**
     * Returns the dialog so calls can be chained, for example new
     * LoadingDialog(context).setMessage(text).show().
     */
    public LoadingDialog setMessage(String message) {
        tv_text.setText(message);
        return this;
    }

}
