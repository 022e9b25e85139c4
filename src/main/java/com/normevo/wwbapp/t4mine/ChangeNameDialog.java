/*
 * Shows a title-less dialog with a name field and two buttons, centred and sized to four fifths of
 * the screen width. Each click goes to the listener set through setListener, or is dropped while
 * none is set. The text is read only when the right button is pressed, so the listener can be set
 * at any time before then.
 */
package com.normevo.wwbapp.t4mine;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.support.annotation.NonNull;
import android.view.Gravity;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;

import com.normevo.wwbapp.R;

/**
 * Centred dialog with a name field: the left button cancels, the right one hands the text over.
 */
public class ChangeNameDialog extends Dialog {
    private EditText input;
    private DialogButtonClick listener;

    public ChangeNameDialog(@NonNull Context context) {
        super(context);
        // Must come before setContentView, because the platform rejects window feature requests
        // once content has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_changename);
        input = (EditText) findViewById(R.id.dialog_changename_input);
        findViewById(R.id.dialog_changename_left).setOnClickListener(v -> {
            if (listener != null) listener.OnLeftButtonClick();
        });
        findViewById(R.id.dialog_changename_right).setOnClickListener(v -> {
            // Trimmed at click time, so "  Lin  " arrives as "Lin" and a field of only spaces
            // arrives as "".
            if (listener != null) listener.OnRightButtonClick(input.getText().toString().trim());
        });
        Window dw = getWindow();
        dw.setGravity(Gravity.CENTER);
        // A fully transparent background replaces the default window frame.
        dw.setBackgroundDrawable(new ColorDrawable(Color.parseColor("#00000000")));
        WindowManager.LayoutParams params = dw.getAttributes();
        // The multiplication runs before the integer division. On a 1080 px wide display this
        // gives 1080 * 4 / 5 = 864 px.
        params.width = getContext().getResources().getDisplayMetrics().widthPixels * 4 / 5;
        dw.setAttributes(params);
    }

    public void setListener(DialogButtonClick listener) {
        this.listener = listener;
    }

    public interface DialogButtonClick {
        void OnLeftButtonClick();

        void OnRightButtonClick(String name);
    }
}
