/*
 * Lets the user choose hours (0–12) and minutes (1–60) on two number pickers and starts the shared
 * sleep timer for their total in minutes. Confirm applies the timer and dismisses; cancel opens
 * SleepTimerDialog2 and dismisses this dialog.
 */
package app.dialog2;

import android.content.Context;
import android.view.View;
import android.widget.NumberPicker;

import app.resources.LayoutIds;
import app.resources.StringIds;
import app.resources.ViewIds;

import com.galvalia.music.base.util.SleepTimer;
import com.torlabex.whatsapp.sticker.base.Framework;
import com.dalmelia.lib.uitls.DensityUtils;
import com.dalmelia.lib.widget.TransparentBackgroundDialog;

import toast.ToastUtils;

public class SleepTimerDialog extends TransparentBackgroundDialog {
    private NumberPicker hourPicker;
    private NumberPicker minutePicker;
    private View confirmView;
    private View cancelView;

    public SleepTimerDialog(Context context) {
        super(context);

        setContentView(LayoutIds.dialogSleepTimerCustom);
        bindViews();
        DensityUtils.setWidthRatio(getWindow(), 0.9f);
        hourPicker.setMaxValue(12);
        hourPicker.setMinValue(0);
        hourPicker.setValue(0);
        // Minutes run 1–60, so totals range from 1 to 780 minutes and a zero-length timer cannot
        // be chosen here.
        minutePicker.setMaxValue(60);
        minutePicker.setMinValue(1);
        minutePicker.setValue(10);
        // Blocking descendant focus keeps each picker's text field from taking focus and raising
        // the keyboard, so values change only by scrolling.
        hourPicker.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
        minutePicker.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
    }

    private void bindViews() {
        hourPicker = findViewById(ViewIds.hourPicker);
        minutePicker = findViewById(ViewIds.minutePicker);
        confirmView = findViewById(ViewIds.okButton);
        cancelView = findViewById(ViewIds.cancelButton);
        confirmView.setOnClickListener(this::onConfirmClick);
        cancelView.setOnClickListener(this::onCancelClick);
    }

    private void onConfirmClick(View view) {
        applyTimer();
    }

    private void onCancelClick(View view) {
        openTimerTip();
    }

    private void openTimerTip() {
        // The next dialog is shown before this one dismisses.
        SleepTimerDialog2 dialog = new SleepTimerDialog2(getContext());
        dialog.show();
        dismiss();
    }

    private void applyTimer() {
        // Example: 1 hour and 30 minutes gives 1 * 60 + 30 = 90; the maximum, 12 and 60, gives
        // 780.
        int hourMinute = hourPicker.getValue() * 60 + minutePicker.getValue();
        setSleepTimer(getContext(), hourMinute);
        dismiss();
    }

    private void setSleepTimer(Context context, int minutes) {
        SleepTimer.getInstance().start(minutes);
        // applyTimer always passes at least 1, so the confirmation toast with the minute count
        // appears on every confirm.
        if (minutes > 0) {
            ToastUtils.info(Framework.getContext(), context.getString(StringIds.sleepTimerSet, minutes)).show();
        }
    }
}
