/*
 * Offers a reward ad in a non-cancelable dialog and waits for it to load. The constructor starts a
 * preload when no ad is ready. The upgrade button either finishes at once or shows a loading
 * dialog and polls on the main looper until an ad is ready or time runs out. Finishing calls the
 * RewardListener, then dismisses the loading dialog and this dialog; the cancel button dismisses
 * and notifies the CancelListener instead.
 */
package app.ui.dialog;

import app.res.ids.DrawableIds;
import app.res.ids.LayoutIds2;
import app.res.ids.ViewIds;

import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;

import com.galvalia.app.admob.AdConstants;
import com.galvalia.app.admob.util.AdUtil;
import com.torlabex.whatsapp.sticker.base.Framework;
import com.dalmelia.lib.uitls.ThreadUtils;

import dialog.LoadingDialog;

public class RewardAdDialog extends Dialog {
    private AdConstants.AdUnit adUnit;
    /**
     * Set when polling starts; the timeout is measured from it.
     */
    private long startTime = 0L;
    private View upgradeButton;
    private View closeButton;
    private RewardListener listener;
    private LoadingDialog progressDialog;
    private CancelListener cancelListener;

    // Polls every 100 ms until the reward ad is ready or 6 seconds have passed.
    private Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // onFinished fires both when the ad is ready and on timeout, so the call alone does
            // not tell the listener which happened. With checks every 100 ms and a strict > 6000
            // comparison, about 60 polls run before it gives up.
            if (isRewardReady() || System.currentTimeMillis() - startTime > 6000L) {
                closeDialog();
            } else {
                scheduleCheck();
            }
        }
    };

    public RewardAdDialog(Context context, AdConstants.AdUnit adUnit) {
        this(context, adUnit, true);
    }

    public RewardAdDialog(Context context, AdConstants.AdUnit adUnit, boolean showClose) {
        super(context);
        setContentView(LayoutIds2.dialog_reward_ad);
        initViews();
        // adUnit must be set before isRewardReady runs below, since that check reads it.
        this.adUnit = adUnit;
        int height = ThreadUtils.getScreenHeight(context);
        int width = ThreadUtils.getScreenWidth(context);
        int min = Math.min(width, height);
        setCancelable(false);
        getWindow().setLayout((int) (min * 0.8), ViewGroup.LayoutParams.WRAP_CONTENT);
        getWindow().setBackgroundDrawable(context.getDrawable(DrawableIds.bg_reward_dialog));
        if (!isRewardReady()) {
            AdUtil.preloadRewardAd(Framework.getContext(), adUnit);
        }
    }

    private void initViews() {
        upgradeButton = findViewById(ViewIds.action_btn);
        closeButton = findViewById(ViewIds.cancel_btn);
        upgradeButton.setOnClickListener(view -> onUpgradeClick(view));
        closeButton.setOnClickListener(view -> onCloseClick(view));
    }

    private void closeDialog() {
        // Exceptions from the listener or either dismissal are swallowed, so a throw in onFinished
        // skips both dismissals.
        try {
            if (listener != null) {
                listener.onFinished();
            }
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
            dismiss();
        } catch (Exception ignored) {
        }
    }

    private boolean isRewardReady() {
        return AdUtil.isRewardAvailable(adUnit);
    }

    private void onUpgradeClick(View view) {
        openUpgrade();
    }

    private void onCloseClick(View view) {
        onCancel();
    }

    private void openUpgrade() {
        // Skips waiting when ads are off, an ad is already ready, or AdUtil reports the preload
        // limit; the listener is then called at once.
        if (!Framework.getConfig().isAdEnabled()
                || isRewardReady()
                || AdUtil.isLimitPreloadStatus(adUnit)) {
            closeDialog();
        } else {
            progressDialog = new LoadingDialog(getContext(), false);
            progressDialog.show();
            startTime = System.currentTimeMillis();
            scheduleCheck();
        }
    }

    private void onCancel() {
        dismiss();
        if (cancelListener != null) {
            cancelListener.onCanceled();
        }
    }

    private void scheduleCheck() {
        handler.sendEmptyMessageDelayed(1010101, 100L);
    }

    @Override
    public void dismiss() {
        super.dismiss();
        // Removing the pending poll message on every dismissal stops the handler loop, including
        // after cancel.
        handler.removeMessages(1010101);
    }

    public interface RewardListener {
        void onFinished();
    }

    public interface CancelListener {
        void onCanceled();
    }

    public void setCancelListener(CancelListener cancelListener) {
        this.cancelListener = cancelListener;
    }

    public void setListener(RewardListener listener) {
        this.listener = listener;
    }
}
