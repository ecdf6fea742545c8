/*
 * Non-cancelable dialog offering a rewarded ad for the MUSIC_CORE_REWARD unit, which it starts
 * preloading on construction when none is ready. On the watch click it shows the ad at once if ads
 * are disabled, an ad is ready, or preloading is limited. Otherwise it shows a LoadingDialog and
 * polls on the main thread until an ad is ready or the wait runs out. When the ad closes, lyrics
 * are marked unlocked, the optional OnAdStatusListener is told, and a toast is shown.
 */
package app.dialog2;

import dialog.LoadingDialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.Html;
import android.view.View;
import android.widget.TextView;

import com.galvalia.app.admob.AdConstants;
import com.galvalia.app.admob.DefaultOnAdStatusListener;
import com.galvalia.app.admob.OnAdStatusListener;
import com.galvalia.app.admob.util.AdUtil;
import com.galvalia.music.base.util.LyricUnlockUtil;
import com.torlabex.whatsapp.sticker.base.Framework;
import com.dalmelia.lib.uitls.DensityUtils;

import app.resources.DrawableIds;
import app.resources.LayoutIds;
import app.resources.StringIds;
import app.resources.ViewIds;

import toast.ToastUtils;

public class RewardAdDialog extends Dialog {

    private TextView messageView;
    private View watchAdView;
    private View closeView;
    private LoadingDialog loadingDialog;
    /**
     * Holds the time of the watch click that began polling; each poll compares against it to
     * enforce the wait limit.
     */
    private long startTime = 0;
    private OnAdStatusListener adStatusListener;

    public RewardAdDialog(Context context) {
        super(context);
        setContentView(LayoutIds.dialog_reward_ad);
        initViews();
        setCancelable(false);
        // The message string is parsed as HTML, so markup inside reward_ad_message is rendered.
        messageView.setText(Html.fromHtml(context.getString(StringIds.reward_ad_message)));

        DensityUtils.setWidthRatio(this.getWindow(), 0.8f);
        this.getWindow().setBackgroundDrawable(context.getDrawable(DrawableIds.dialog_bg));
        if (!isRewardReady()) {
            AdUtil.preloadRewardAd(Framework.getContext(), AdConstants.AdUnit.MUSIC_CORE_REWARD);
        }
    }

    private void initViews() {
        messageView = findViewById(ViewIds.message_text);
        watchAdView = findViewById(ViewIds.action_button);
        closeView = findViewById(ViewIds.close_button);

        watchAdView.setOnClickListener(this::onWatchAdClick);
        closeView.setOnClickListener(this::onCloseClick);
    }

    /**
     * The loading dialog and this dialog are closed on both the normal path and the exception
     * path, so a failure never leaves the spinner showing. Exceptions are swallowed without
     * notifying the listener.
     */
    private void showRewardAd() {
        try {
            AdUtil.showRewardAd(getContext(), AdConstants.AdUnit.MUSIC_CORE_REWARD, new DefaultOnAdStatusListener() {
                @Override
                public void onAdShow() {
                    if (adStatusListener != null) {
                        adStatusListener.onAdShow();
                    }
                }

                @Override
                public void onAdDismiss(boolean userEarnReward) {
                    // Marks lyrics unlocked first, then forwards the userEarnReward flag unchanged
                    // to the listener, then shows the toast.
                    LyricUnlockUtil.markLyricUnlocked(Framework.getContext());
                    if (adStatusListener != null) {
                        adStatusListener.onAdDismiss(userEarnReward);
                    }
                    ToastUtils.makeText(Framework.getContext(), StringIds.reward_ad_finished).show();
                }
            });

            if (loadingDialog != null && loadingDialog.isShowing()) {
                loadingDialog.dismiss();
            }
            dismiss();
        } catch (Exception e) {
            if (loadingDialog != null && loadingDialog.isShowing()) {
                loadingDialog.dismiss();
            }
            dismiss();
        }
    }

    private boolean isRewardReady() {
        return AdUtil.isRewardAvailable(AdConstants.AdUnit.MUSIC_CORE_REWARD);
    }

    private void onWatchAdClick(View view) {
        watchAd();
    }

    private void onCloseClick(View view) {
        dismissDialog();
    }

    private void watchAd() {
        // When ads are disabled the immediate path is also taken, which leaves that case to
        // showRewardAd and AdUtil.
        if (!Framework.getConfig().isAdEnabled() || isRewardReady() || AdUtil.isLimitPreloadStatus(AdConstants.AdUnit.MUSIC_CORE_REWARD)) {
            showRewardAd();
        } else {
            loadingDialog = new LoadingDialog(getContext(), false);
            loadingDialog.show();

            startTime = System.currentTimeMillis();
            scheduleStatusCheck();
        }
    }

    private void dismissDialog() {
        this.dismiss();
    }

    /**
     * Each check schedules at most one follow-up 50 ms later, so only one poll message is pending
     * at any time.
     */
    private void scheduleStatusCheck() {
        statusHandler.sendEmptyMessageDelayed(1010101, 50);
    }

    @Override
    public void dismiss() {
        super.dismiss();
        // Removing pending poll messages here stops polling whenever the dialog closes, including
        // the dismiss inside showRewardAd, so a queued poll cannot show the ad after the dialog is
        // gone.
        statusHandler.removeMessages(1010101);
    }

    // Polls every 50 ms until the reward ad is available or 6 seconds have passed.
    private Handler statusHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // For example, with checks every 50 ms and a 6000 ms limit, about 120 checks run
            // before the timeout calls showRewardAd even though no ad is ready.
            if (isRewardReady() || System.currentTimeMillis() - startTime > 6000) {
                showRewardAd();
            } else {
                scheduleStatusCheck();
            }
        }
    };

    /**
     * The listener is read only when ad callbacks fire, so setting it any time before the ad shows
     * is enough.
     */
    public void setAdStatusListener(OnAdStatusListener adStatusListener) {
        this.adStatusListener = adStatusListener;
    }
}
