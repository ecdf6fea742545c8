/*
 * Tells the user a video is not supported and returns RESULT_OK from either button. The primary
 * button reports feedback with a toast unless the config is in review or safe mode. In that mode,
 * onCreate hides the feedback view and relabels the button as confirm, and tapping it just
 * finishes. The message shows the app version, or a separate string when
 * isYTPlayModeWhenFakeStatus is set.
 */
package com.torlabex.download.engine.ui;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import guide.BaseGuideActivity;
import app.res.ids.CommonStringIds;
import app.res.ids.LayoutIds2;
import app.res.ids.ViewIds;
import com.torlabex.whatsapp.sticker.base.Framework;
import com.dalmelia.lib.logger.SLogger;
import com.dalmelia.lib.uitls.ThreadUtils;
import toast.ToastUtils;

public class YTNotSupportActivity extends BaseGuideActivity {
    private TextView primaryButton;
    private View feedbackView;
    private TextView messageView;
    private View confirmButton;

    private void initViews() {
        primaryButton = findViewById(ViewIds.action_button);
        feedbackView = findViewById(ViewIds.feedback_view);
        messageView = findViewById(ViewIds.message_view);
        confirmButton = findViewById(ViewIds.close_button);
        // The primary button, taken from the action_button id, carries the feedback handler even
        // when it is relabelled as confirm.
        primaryButton.setOnClickListener(this::onFeedbackClick);
        confirmButton.setOnClickListener(this::onConfirmClick);
    }

    private boolean isReviewOrSafeMode() {
        return Framework.getConfig().isReview() || Framework.getConfig().isSafeMode();
    }

    private void onFeedbackClick(View view) {
        reportFeedback();
    }

    private void onConfirmClick(View view) {
        onConfirmed();
    }

    private void reportFeedback() {
        // In review or safe mode, no log line or toast is produced.
        if (isReviewOrSafeMode()) {
            finishWithResult();
            return;
        }
        // The report consists of this log line and the toast.
        SLogger.du("report download feedback");
        ToastUtils.makeText(this, CommonStringIds.feedback_reported)
                .show();
        finishWithResult();
    }

    private void onConfirmed() {
        finishWithResult();
    }

    private void finishWithResult() {
        // Both buttons set the same RESULT_OK, so the caller can't tell feedback from confirm by
        // the result code.
        setResult(Activity.RESULT_OK);
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutIds2.activity_yt_not_support);
        initViews();

        if (isReviewOrSafeMode()) {
            feedbackView.setVisibility(View.GONE);
            primaryButton.setText(CommonStringIds.confirm_label);
        }
        messageView.setText(getString(CommonStringIds.yt_not_support_message, ThreadUtils.getAppVersion(this)));
        // When this flag is on, it overwrites the version message set just above.
        if (Framework.getConfig().isYTPlayModeWhenFakeStatus()) {
            messageView.setText(getString(CommonStringIds.yt_not_support_fake_status_message));
        }
    }

    @Override
    protected boolean usesCustomLayout() {
        return false;
    }
}
