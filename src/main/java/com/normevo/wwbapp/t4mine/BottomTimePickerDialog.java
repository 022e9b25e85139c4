/*
 * A full-width dialog at the bottom of the screen whose picker stops at today. The confirm button
 * formats the chosen date and hands it to the listener, and the cancel button closes the dialog.
 */
package com.normevo.wwbapp.t4mine;

import android.app.Dialog;
import android.content.Context;
import android.support.annotation.NonNull;
import android.view.Gravity;
import android.view.Window;
import android.view.WindowManager;
import android.widget.DatePicker;

import com.normevo.wwbapp.R;

import java.util.Locale;

/**
 * Bottom dialog with a date picker; "确定" hands the date over as yyyy-MM-dd.
 */
public class BottomTimePickerDialog extends Dialog {
    private onTimePickerChoose listener;

    public BottomTimePickerDialog(@NonNull Context context) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_bottom_timepicker);
        final DatePicker picker = (DatePicker) findViewById(R.id.dialog_bottom_timepicker_picker);
        // Dates after the current moment cannot be picked.
        picker.setMaxDate(System.currentTimeMillis());
        findViewById(R.id.dialog_bottom_timepicker_cancel).setOnClickListener(v -> cancel());
        // Confirm leaves the dialog open, so closing it is up to the listener.
        findViewById(R.id.dialog_bottom_timepicker_sure).setOnClickListener(v -> {
            if (listener != null) {
                // DatePicker months are zero-based, hence the +1: month index 0 becomes 01 and
                // index 11 becomes 12.
                listener.OnChoose(String.format(Locale.US, "%04d-%02d-%02d",
                        picker.getYear(), picker.getMonth() + 1, picker.getDayOfMonth()));
            }
        });
        Window dw = getWindow();
        dw.setGravity(Gravity.BOTTOM);
        WindowManager.LayoutParams params = dw.getAttributes();
        // Together with the bottom gravity, this full width makes the dialog span the screen along
        // the bottom edge.
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        dw.setAttributes(params);
    }

    public void setListener(onTimePickerChoose listener) {
        this.listener = listener;
    }

    public interface onTimePickerChoose {
        void OnChoose(String date);
    }
}
