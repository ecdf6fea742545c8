/*
 * Shows a prompt about one track that cannot be cancelled and has three buttons: search, confirm
 * and cancel. Search closes the dialog and opens a media search keyed on the track, confirm closes
 * it and calls the listener if one is set, and cancel only closes it. Setting a listener also
 * makes the action-button view visible.
 */
package app.dialog2;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import app.resources.DrawableIds;
import app.resources.LayoutIds;
import app.resources.StringIds;
import app.resources.ViewIds;

import com.galvalia.music.base.ui.LibMediaSearchActivity;
import com.torlabex.download.engine.db.MusicItemInfo;
import com.dalmelia.lib.uitls.DensityUtils;

public class TrackActionDialog extends Dialog {
    private TextView titleText;
    private View contentView;
    private View searchButton;
    private View confirmButton;
    private View cancelButton;
    private MusicItemInfo musicInfo;
    private OnActionListener listener;

    public TrackActionDialog(Context context, MusicItemInfo item) {
        super(context);
        this.setContentView(LayoutIds.dialogTrackAction);
        musicInfo = item;
        initViews();

        // The track is HTML-escaped before it goes into the HTML message, so characters such as <
        // or & in a name show as text; String.valueOf turns a null track into the text null.
        titleText.setText(Html.fromHtml(context.getString(StringIds.trackActionMessage, TextUtils.htmlEncode(String.valueOf(item.getTrack())))));
        // Back presses and outside taps do not close it, so one of the three buttons has to.
        this.setCancelable(false);

        DensityUtils.setWidthRatio(this.getWindow(), 0.75f);
        this.getWindow().setBackgroundDrawable(context.getDrawable(DrawableIds.trackActionDialogBackground));
    }

    private void initViews() {
        titleText = findViewById(ViewIds.titleText);
        // contentView and confirmButton both look up ViewIds.actionButton, so they refer to the
        // same view.
        contentView = findViewById(ViewIds.actionButton);
        searchButton = findViewById(ViewIds.searchButton);
        confirmButton = findViewById(ViewIds.actionButton);
        cancelButton = findViewById(ViewIds.cancelButton);

        searchButton.setOnClickListener(this::onSearchClick);
        confirmButton.setOnClickListener(this::onConfirmClick);
        cancelButton.setOnClickListener(this::onCancelClick);
    }

    private void onSearchClick(View v) {
        openSearch();
    }

    private void onConfirmClick(View v) {
        confirmAndNotify();
    }

    private void onCancelClick(View v) {
        dismissDialog();
    }

    private void dismissDialog() {
        this.dismiss();
    }

    private void confirmAndNotify() {
        this.dismiss();
        // The listener is optional; without one, confirming just closes the dialog.
        if (listener != null) {
            listener.onAction();
        }
    }

    private void openSearch() {
        this.dismiss();
        Intent intent = new Intent(getContext(), LibMediaSearchActivity.class);
        intent.putExtra("mediaType", 0);
        intent.putExtra("keyword", musicInfo.getTrack());
        getContext().startActivity(intent);
    }

    public void setListener(OnActionListener listener) {
        this.listener = listener;
        // The action-button view is made visible only once a listener has been set.
        contentView.setVisibility(View.VISIBLE);
    }

    public interface OnActionListener {
        void onAction();
    }
}
