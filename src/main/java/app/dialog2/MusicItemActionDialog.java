/*
 * Action menu for one music item that shows its cover and offers cover change, info editing,
 * delete and close. Cover and edit each start an activity with the whole item passed as the
 * "musicItemInfo" extra, then dismiss. Delete reports to the listener given to setListener before
 * dismissing. The constructor skips cover loading and window styling when the host activity is
 * already finishing or destroyed.
 */
package app.dialog2;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.galvalia.music.base.ui.CoverSelectActivity;
import com.galvalia.music.base.ui.EditMusicInfoActivity;
import com.galvalia.music.base.util.PlayerStyleHelper;
import com.torlabex.download.engine.db.MusicItemInfo;
import com.torlabex.download.engine.util.ThumbnailLoader;
import com.dalmelia.lib.uitls.DensityUtils;

import app.resources.DrawableIds;
import app.resources.LayoutIds;
import app.resources.ViewIds;

public class MusicItemActionDialog extends Dialog {
    private ImageView coverImage;
    private TextView titleView;
    private View coverButton;
    private View editButton;
    private View closeButton;
    private View deleteButton;

    private MusicItemInfo musicInfo;
    private ActionListener listener;

    /**
     * Reports the delete press; the dialog itself removes nothing, so any removal is up to the
     * implementer.
     */
    public static interface ActionListener {
        void onDeleted();
    }


    public MusicItemActionDialog(Context context, MusicItemInfo musicInfo) {
        super(context);
        setContentView(LayoutIds.musicItemActionDialog);

        bindViews();

        // Back presses and outside taps are ignored, so one of the buttons must close it.
        setCancelable(false);

        this.musicInfo = musicInfo;

        DensityUtils.setWidthRatio(getWindow(), 0.85f);

        // If the host activity is finishing or destroyed, the dialog dismisses itself and returns
        // before loading the cover or setting the background. A non-Activity context skips this
        // check.
        if (context instanceof Activity) {
            Activity activity = (Activity) context;
            if (activity.isDestroyed() || activity.isFinishing()) {
                dismiss();
                return;
            }
        }
        ThumbnailLoader.loadCover(getContext(), musicInfo, coverImage, PlayerStyleHelper.fallbackStyle);

        getWindow().setBackgroundDrawable(context.getDrawable(DrawableIds.dialogBackground));
    }

    private void bindViews() {
        coverImage = findViewById(ViewIds.coverImage);
        titleView = findViewById(ViewIds.headerText);
        coverButton = findViewById(ViewIds.headerText);
        editButton = findViewById(ViewIds.confirmButton);
        deleteButton = findViewById(ViewIds.deleteButton);
        closeButton = findViewById(ViewIds.closeButton);

        // The header view and the cover image both lead to the cover picker.
        coverButton.setOnClickListener(v -> onCoverClick(v));

        coverImage.setOnClickListener(v -> onImageClick(v));

        editButton.setOnClickListener(v -> onEditClick(v));

        deleteButton.setOnClickListener(v -> onDeleteClick(v));

        closeButton.setOnClickListener(v -> onCloseClick(v));
    }

    private void closeDialog() {
        dismiss();
    }

    private void onCoverClick(View view) {
        openCoverSelect();
    }

    private void onImageClick(View view) {
        openCoverSelect();
    }

    private void onEditClick(View view) {
        openEditor();
    }

    private void onDeleteClick(View view) {
        deleteMusic();
    }

    private void onCloseClick(View view) {
        dismissDialog();
    }

    private void openEditor() {
        Intent intent = new Intent(getContext(), EditMusicInfoActivity.class);
        intent.putExtra("musicItemInfo", musicInfo);
        getContext().startActivity(intent);
        // Closes right after starting the editor, so the menu is not left open behind it.
        closeDialog();
    }

    private void openCoverSelect() {
        Intent intent = new Intent(getContext(), CoverSelectActivity.class);
        intent.putExtra("musicItemInfo", musicInfo);
        getContext().startActivity(intent);
        closeDialog();
    }

    private void dismissDialog() {
        dismiss();
    }

    /**
     * Calls PlayerStyleHelper.switchPlayerStyle, then notifies the listener if one is set, then
     * dismisses. With no listener set, nothing is reported.
     */
    private void deleteMusic() {
        PlayerStyleHelper.switchPlayerStyle();

        if (listener != null) {
            listener.onDeleted();
        }
        closeDialog();
    }

    /**
     * Must be set before delete is pressed to receive the callback; passing null turns the
     * callback off.
     */
    public void setListener(ActionListener listener) {
        this.listener = listener;
    }
}
