/*
 * Shows the progress of a song-matching run in a dialog that cannot be cancelled by back or
 * outside touch, only through its cancel button or a dismiss call. The constructor registers the
 * dialog with the default EventBus and dismiss unregisters it. While it is open, each
 * MatchSongEvent replaces the title with the event's track and the message with a total/remain
 * line rendered as HTML.
 */
package app.dialog2;

import android.app.Dialog;
import android.content.Context;
import android.text.Html;
import android.view.View;
import android.widget.TextView;

import app.resources.DrawableIds;
import app.resources.LayoutIds;
import app.resources.StringIds;
import app.resources.ViewIds;

import com.galvalia.music.base.event.MatchSongEvent;
import com.dalmelia.lib.uitls.DensityUtils;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class MatchSongDialog extends Dialog {

    private TextView titleText;
    private TextView messageText;

    public MatchSongDialog(Context context) {
        super(context);
        setContentView(LayoutIds.dialogMatchSong);
        bindViews();
        setCancelable(false);

        DensityUtils.setWidthRatio(getWindow(), 0.8f);
        getWindow().setBackgroundDrawable(context.getDrawable(DrawableIds.dialogBackground));

        // Registered last, after bindViews has set the text views that the handler writes to.
        EventBus.getDefault().register(this);
    }

    private void bindViews() {
        titleText = findViewById(ViewIds.titleTv);
        messageText = findViewById(ViewIds.descriptionTv);
        findViewById(ViewIds.cancelBtn).setOnClickListener(this::onCancelClicked);
    }

    private void onCancelClicked(View view) {
        dismiss();
    }

    @Override
    public void dismiss() {
        // Unregistering here covers both the cancel button and any dismiss from calling code, so
        // no events arrive after close.
        super.dismiss();
        EventBus.getDefault().unregister(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMatchSongInfoEvent(MatchSongEvent event) {
        // Delivered on the main thread, so the views can be updated directly.
        titleText.setText(event.track);
        String msg = getContext().getString(StringIds.matchSongProgress, event.total, event.remain);
        messageText.setText(Html.fromHtml(msg));
    }

}
