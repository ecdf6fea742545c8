/*
 * Full-screen, non-cancelable prompt about lyric settings. The action button opens
 * LyricSettingActivity and closes the dialog, and the close button only closes it. The window is
 * stretched to MATCH_PARENT in both directions on top of the full_screen_dialog style and gets its
 * own lyric background.
 */
package app.dialog2;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.WindowManager;

import com.galvalia.music.base.lyrics.ui.LyricSettingActivity;

import app.resources.DrawableIds;
import app.resources.LayoutIds;
import app.resources.StyleIds;
import app.resources.ViewIds;

public class LyricSettingsDialog extends Dialog {

    private View closeView;
    private View settingsView;

    public LyricSettingsDialog(Context context) {
        super(context, StyleIds.full_screen_dialog);
        setContentView(LayoutIds.dialog_lyric_settings);
        initViews();
        setCancelable(false);
        getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
        getWindow().setBackgroundDrawable(context.getDrawable(DrawableIds.lyric_dialog_bg));
    }

    private void initViews() {
        settingsView = findViewById(ViewIds.action_button);
        closeView = findViewById(ViewIds.close_button);

        settingsView.setOnClickListener(this::onSettingsClick);
        closeView.setOnClickListener(this::onCloseClick);
    }

    private void onSettingsClick(View view) {
        openLyricSettings();
    }

    private void onCloseClick(View view) {
        dismissDialog();
    }

    private void openLyricSettings() {
        Intent intent = new Intent(getContext(), LyricSettingActivity.class);
        getContext().startActivity(intent);
        // The settings screen is started from the dialog's context first, and the dialog is
        // dismissed afterwards, so it is gone when the user returns.
        this.dismiss();
    }

    private void dismissDialog() {
        this.dismiss();
    }

}
