/*
 * Non-cancelable guide about background playback on the site named by ApiUrls. Its texts depend on
 * config: when background play is supported and neither fake status nor limited mode applies, it
 * shows the support description and hint in place of the default hint. Confirm opens
 * YTPlaySupportActivity. Both buttons dismiss, and dismissal finishes the top activity only when
 * it is a HowPlayYTActivity.
 */
package app.ui.dialog;

import app.res.ids.CommonStringIds;
import app.res.ids.DrawableIds;
import app.res.ids.LayoutIds2;
import app.res.ids.ViewIds;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.torlabex.download.engine.ui.HowPlayYTActivity;
import com.torlabex.whatsapp.sticker.base.Framework;
import com.torlabex.download.engine.ui.YTPlaySupportActivity;
import com.torlabex.whatsapp.sticker.util.ActivityTracker;
import com.torlabex.whatsapp.sticker.util.ActivityUtils;
import com.dalmelia.lib.uitls.SharePreferenceManager;
import com.dalmelia.lib.uitls.ThreadUtils;

import api.ApiUrls;

public class YtPlayGuideDialog extends Dialog {
    private TextView titleView;
    private TextView descView;
    private TextView statusView;
    private TextView extraView;
    private View confirmButton;
    private View cancelButton;

    public YtPlayGuideDialog(Context context) {
        super(context);
        setContentView(LayoutIds2.dialog_yt_play_guide);
        initViews();
        setCancelable(false);
        // The site name from ApiUrls fills the title's format argument.
        titleView.setText(context.getString(CommonStringIds.yt_guide_title, ApiUrls.getSiteName()));
        // All three conditions must hold; otherwise the layout's description and default hint stay
        // as they are.
        if (!Framework.getConfig().isFakeStatus() && !ActivityUtils.isLimitedMode()
                && Framework.getConfig().supportYTPlayBackground()) {
            descView.setText(context.getString(CommonStringIds.yt_guide_support_desc, ApiUrls.getSiteName()));
            statusView.setVisibility(View.VISIBLE);
            extraView.setVisibility(View.GONE);
        }
        int height = ThreadUtils.getScreenHeight(context);
        int width = ThreadUtils.getScreenWidth(context);
        int min = Math.min(width, height);
        getWindow().setLayout((int) (min * 0.8), ViewGroup.LayoutParams.WRAP_CONTENT);
        getWindow().setBackgroundDrawable(context.getDrawable(DrawableIds.bg_dialog));
        // Runs in the constructor, so the guide flag is written whenever the dialog is built, even
        // if show is never called.
        SharePreferenceManager.markGuide("key_yt_player_guide", false);
    }

    private void initViews() {
        titleView = findViewById(ViewIds.title_tv);
        descView = findViewById(ViewIds.content_tv);
        statusView = findViewById(ViewIds.support_hint_tv);
        extraView = findViewById(ViewIds.default_hint_tv);
        confirmButton = findViewById(ViewIds.action_btn);
        cancelButton = findViewById(ViewIds.cancel_btn);
        confirmButton.setOnClickListener(view -> onConfirmClick(view));
        cancelButton.setOnClickListener(view -> onCancelClick(view));
    }

    private void onConfirmClick(View view) {
        openGuide();
    }

    private void onCancelClick(View view) {
        skip();
    }

    private void skip() {
        dismiss();
    }

    private void openGuide() {
        // The activity is started before dismiss, so the launch uses the dialog's context while
        // the dialog is still showing.
        Intent intent = new Intent(getContext(), YTPlaySupportActivity.class);
        getContext().startActivity(intent);
        dismiss();
    }

    @Override
    public void dismiss() {
        super.dismiss();
        Activity activity = ActivityTracker.getInstance().getTopActivity();
        // The instanceof check limits finishing to HowPlayYTActivity; any other top activity, or
        // none, is left running.
        if (activity != null && activity instanceof HowPlayYTActivity) {
            activity.finish();
        }
    }
}
