/*
 * Non-cancelable prompt that shows the app icon and a title naming either the music library or the
 * site. Its main button sends an authorize action to this app's own package. When the top activity
 * is a ToolbarBaseActivity, the intent is started for a result, and an OK result opens the music
 * source (from settings) or the video source. Otherwise the intent is started plainly and no
 * result comes back. The fromSettings flag given to the constructor drives the title, the icon
 * shown and the destination.
 */
package app.dialog2;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.galvalia.music.base.util.NavigationUtils;
import com.torlabex.whatsapp.sticker.base.BaseConstants;
import com.torlabex.whatsapp.sticker.base.Framework;
import com.torlabex.whatsapp.sticker.util.ActivityTracker;
import com.torlabex.whatsapp.sticker.util.StringHelper;
import com.dalmelia.lib.uitls.DensityUtils;

import app.base.ToolbarBaseActivity;

import app.resources.DrawableIds;
import app.resources.LayoutIds;
import app.resources.StringIds;
import app.resources.ViewIds;

import api.ApiUrls;

public class RatePromptDialog extends Dialog {
    private TextView titleView;
    private ImageView iconView;
    private ImageView primaryIcon;
    private ImageView secondaryIcon;
    private View closeButton;
    private View rateButton;

    /**
     * Fixed at construction; after an OK result it also decides which source openStoreOrFeedback
     * opens.
     */
    private boolean fromSettings;

    public RatePromptDialog(Context context, boolean fromSettings) {
        super(context);
        setContentView(LayoutIds.ratePromptDialog);

        bindViews();

        setCancelable(false);

        this.fromSettings = fromSettings;

        iconView.setImageResource(StringHelper.getAppIconRes(Framework.getConfig().getAppName()));
        String name = fromSettings ? context.getString(StringIds.musicLibraryName) : ApiUrls.getSiteName();
        String title = context.getString(StringIds.sourceTitleFormat, name);
        titleView.setText(title);

        // Exactly one of the two icons shows: primary for the site case, secondary for the
        // settings case.
        primaryIcon.setVisibility(fromSettings ? View.GONE : View.VISIBLE);
        secondaryIcon.setVisibility(fromSettings ? View.VISIBLE : View.GONE);

        DensityUtils.setWidthRatio(getWindow(), 0.8f);
        getWindow().setBackgroundDrawable(context.getDrawable(DrawableIds.dialogBackground));
    }

    private void bindViews() {
        titleView = findViewById(ViewIds.titleText);
        iconView = findViewById(ViewIds.appIcon);
        primaryIcon = findViewById(ViewIds.primaryIcon);
        secondaryIcon = findViewById(ViewIds.secondaryIcon);
        rateButton = findViewById(ViewIds.rateButton);
        closeButton = findViewById(ViewIds.closeButton);

        rateButton.setOnClickListener(v -> onRateClick(v));
        closeButton.setOnClickListener(v -> onCloseClick(v));
    }

    private void onRateClick(View view) {
        startRate();
    }

    private void onCloseClick(View view) {
        closeDialog();
    }

    /**
     * Any result other than RESULT_OK, including a cancel, leads nowhere further.
     */
    private void onRateResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == Activity.RESULT_OK) {
            openStoreOrFeedback();
        }
    }

    private void startRate() {
        // Dismisses first; the result callback later runs on this dismissed dialog and only reads
        // fromSettings.
        dismiss();

        Intent intent = new Intent();
        intent.setAction(BaseConstants.getAuthorizeAction());
        // setPackage limits resolution to components inside this app, so no other app can handle
        // the action.
        intent.setPackage(Framework.getContext().getPackageName());
        Activity activity = ActivityTracker.getInstance().getTopActivity();
        // Only this activity type can report the result back; otherwise just launch the intent
        if (activity != null && activity instanceof ToolbarBaseActivity) {
            ((ToolbarBaseActivity) activity).startForResult(intent, (requestCode, resultCode, data) -> {
                onRateResult(requestCode, resultCode, data);
            });
        } else {
            // Started without a result callback, so openStoreOrFeedback never runs on this path.
            getContext().startActivity(intent);
        }
    }

    private void closeDialog() {
        dismiss();
    }

    private void openStoreOrFeedback() {
        if (fromSettings) {
            NavigationUtils.openMusicSource(Framework.getContext());
        } else {
            NavigationUtils.openVideoSource(Framework.getContext());
        }
    }
}
