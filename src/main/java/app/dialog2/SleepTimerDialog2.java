/*
 * Lets the user pick a sleep-timer duration from paired label and minute arrays, and shows a live
 * countdown while a timer is already running. The constructor preselects the entry matching
 * SleepTimer's current minutes. If time remains, it also starts a one-second CountDownTimer, which
 * onDetachedFromWindow cancels. Choosing a listed value starts SleepTimer and calls the listener's
 * onFinished. The -1 entry instead opens SleepTimerDialog, whose dismissal calls onFinished.
 * Either way this dialog dismisses itself right after the choice.
 */
package app.dialog2;

import android.content.Context;
import android.content.DialogInterface;
import android.os.CountDownTimer;
import android.util.Pair;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.galvalia.music.base.util.SleepTimer;
import com.torlabex.whatsapp.sticker.base.Framework;
import com.dalmelia.lib.uitls.DensityUtils;
import com.dalmelia.lib.uitls.TimeFormatter;
import com.dalmelia.lib.widget.TransparentBackgroundDialog;

import app.ui.adapter.PairAdapter;

import java.util.ArrayList;
import java.util.List;

import app.resources.ArrayIds;
import app.resources.LayoutIds;
import app.resources.StringIds;
import app.resources.ViewIds;

import toast.ToastUtils;

public class SleepTimerDialog2 extends TransparentBackgroundDialog {
    private PairAdapter adapter;
    private RecyclerView recyclerView;
    private TextView timerText;
    private OnTimerFinishedListener listener;
    /**
     * Non-null only when a timer was running at construction. It is cancelled on detach, so ticks
     * stop updating a removed view.
     */
    private CountDownTimer countDownTimer;

    public interface OnTimerFinishedListener {
        void onFinished();
    }

    public SleepTimerDialog2(Context context) {
        super(context);
        setContentView(LayoutIds.dialogSleepTimer);
        initViews();
        DensityUtils.setWidthRatio(getWindow(), 0.8f);

        LinearLayoutManager lm = new LinearLayoutManager(context);
        lm.setOrientation(LinearLayoutManager.VERTICAL);
        adapter = new PairAdapter(buildOptions(context), findSelectedIndex());
        adapter.setOnPairSelectedListener(option -> onOptionSelected(option));
        recyclerView.setLayoutManager(lm);
        recyclerView.setAdapter(adapter);

        long remain = SleepTimer.getInstance().getRemainingMillis();
        // With no remaining time, no countdown is created and timerText keeps the visibility set
        // in the layout.
        if (remain > 0) {
            timerText.setVisibility(View.VISIBLE);
            countDownTimer = new CountDownTimer(remain, 1000) {
                @Override
                public void onTick(long millisUntilFinished) {
                    // Converts to whole seconds for TimeFormatter; for example, 90500 ms becomes
                    // 90.
                    timerText.setText(TimeFormatter.format((int) (millisUntilFinished / 1000)));
                }

                @Override
                public void onFinish() {
                    timerText.setVisibility(View.GONE);
                }
            };
            countDownTimer.start();
        }
    }

    private void initViews() {
        recyclerView = findViewById(ViewIds.recyclerView);
        timerText = findViewById(ViewIds.timerText);
    }

    /**
     * Example: with values {0, 15, 30, 60} and current minutes 45, nothing matches and minutes is
     * non-zero, so index 3 is selected. Unmatched minutes of 0 select index 0.
     */
    private int findSelectedIndex() {
        int minutes = SleepTimer.getInstance().getMinutes();
        int[] timerValues = getContext().getResources().getIntArray(ArrayIds.sleepTimerValues);
        int pos;
        for (pos = 0; pos < timerValues.length; pos++) {
            if (minutes == timerValues[pos]) {
                return pos;
            }
        }

        // An unlisted non-zero value selects the last entry
        return minutes == 0 ? 0 : timerValues.length - 1;
    }

    private void onOptionSelected(Pair<String, Integer> pair) {
        // A value of -1 opens SleepTimerDialog instead of applying a duration
        if (pair.second == -1) {
            showCustomTimerDialog();
        } else {
            applyTimer(getContext(), pair.second);
        }
        dismiss();
    }

    /**
     * Registered only on the custom SleepTimerDialog, so the listener hears back when that dialog
     * closes, however it closes.
     */
    private void onDismissed(DialogInterface dialog) {
        if (listener != null) {
            listener.onFinished();
        }
    }

    private List<Pair<String, Integer>> buildOptions(Context context) {
        String[] options = context.getResources().getStringArray(ArrayIds.sleepTimerLabels);
        int[] timerValues = context.getResources().getIntArray(ArrayIds.sleepTimerValues);
        List<Pair<String, Integer>> optionValues = new ArrayList<>();

        for (int i = 0; i < options.length; i++) {
            // The second value is the minute count itself, not a position. The value array must be
            // at least as long as the label array.
            Pair<String, Integer> option = new Pair(options[i], timerValues[i]);
            optionValues.add(option);
        }

        return optionValues;
    }

    /**
     * SleepTimer.start runs for every value that reaches here, including 0. The toast is skipped
     * for values of 0 or below, while the listener is notified in every case.
     */
    private void applyTimer(Context context, int minutes) {
        SleepTimer.getInstance().start(minutes);
        if (minutes > 0) {
            ToastUtils.makeText(Framework.getContext(), context.getString(StringIds.sleepTimerSet, minutes)).show();
        }

        if (listener != null) {
            listener.onFinished();
        }
    }

    private void showCustomTimerDialog() {
        SleepTimerDialog sleepTimerDialog = new SleepTimerDialog(getContext());
        sleepTimerDialog.setOnDismissListener(this::onDismissed);
        sleepTimerDialog.show();
    }

    public void setListener(OnTimerFinishedListener listener) {
        this.listener = listener;
    }

    /**
     * Stops the countdown when the dialog leaves the window; otherwise it keeps ticking and
     * writing to timerText.
     */
    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();

        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
    }
}
