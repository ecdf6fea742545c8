/*
 * Non-cancelable promotional dialog that shows the app name in its title and, when a download item
 * is given, that item's thumbnail loaded with Glide. Both buttons end in dismiss, which finishes
 * whatever activity ActivityTracker reports on top, not necessarily the one that built the dialog.
 * The upgrade button also asks ReviewHelper for a review after dismissing.
 */
package app.ui.dialog;

import app.res.ids.CommonStringIds;
import app.res.ids.DrawableIds;
import app.res.ids.LayoutIds2;
import app.res.ids.ViewIds;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;
import com.torlabex.download.engine.model.DownloadItem;
import com.torlabex.download.engine.util.ThumbnailLoader;
import com.torlabex.whatsapp.sticker.util.ActivityTracker;
import com.torlabex.whatsapp.sticker.util.ReviewHelper;
import com.dalmelia.lib.uitls.DensityUtils;
import com.dalmelia.lib.uitls.ThreadUtils;

import compat.ResourceLoader;

public class ProBannerDialog extends Dialog {
    private Activity host;
    private TextView titleView;
    private ImageView bannerView;
    private View upgradeButton;
    private View closeButton;

    public ProBannerDialog(Context context, DownloadItem item) {
        super(context);
        // The context must be an Activity, or this cast throws ClassCastException.
        host = (Activity) context;
        setContentView(LayoutIds2.dialog_pro_banner);
        initViews();
        setCancelable(false);
        titleView.setText(context.getString(CommonStringIds.pro_banner_title, ThreadUtils.getAppName(context)));
        int height = ThreadUtils.getScreenHeight(context);
        int width = ThreadUtils.getScreenWidth(context);
        int min = Math.min(width, height);
        getWindow().setLayout((int) (min * 0.85), ViewGroup.LayoutParams.WRAP_CONTENT);
        // With a null item nothing is loaded and the image view keeps whatever the layout gives
        // it.
        if (item != null) {
            Object sourceModel = ThumbnailLoader
                    .resolveSourceModel(item.convert2SourceInfo(), 1);
            // When no source model resolves, the placeholder drawable itself is loaded, so Glide
            // gets a real model rather than null.
            if (sourceModel == null) {
                sourceModel = DrawableIds.thumbnail_placeholder;
            }
            Glide.with(context)
                    .load(sourceModel)
                    .apply(RequestOptions.bitmapTransform(new RoundedCorners(DensityUtils.dp2px(getContext(), 4F))))
                    .placeholder(DrawableIds.thumbnail_placeholder)
                    .into(bannerView);
        }
        getWindow().setBackgroundDrawable(ResourceLoader.getDrawable(context, DrawableIds.bg_dialog));
    }

    private void initViews() {
        bannerView = findViewById(ViewIds.snapshot_iv);
        upgradeButton = findViewById(ViewIds.action_btn);
        closeButton = findViewById(ViewIds.close_btn);
        titleView = findViewById(ViewIds.content_tv);
        upgradeButton.setOnClickListener(view -> onUpgradeClick(view));
        closeButton.setOnClickListener(view -> onCloseClick(view));
    }

    private void close() {
        dismiss();
    }

    private void onUpgradeClick(View view) {
        upgrade();
    }

    private void onCloseClick(View view) {
        dismissDialog();
    }

    private void dismissDialog() {
        dismiss();
    }

    private void upgrade() {
        close();
        // Called after close, so the top activity has already been asked to finish; the request
        // uses the dialog's own context.
        ReviewHelper.requestReview(getContext());
    }

    @Override
    public void dismiss() {
        super.dismiss();
        // The tracker may report no top activity, in which case nothing is finished.
        Activity activity = ActivityTracker.getInstance().getTopActivity();
        if (activity != null) {
            activity.finish();
        }
    }
}
