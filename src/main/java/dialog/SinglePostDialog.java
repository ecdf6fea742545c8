package dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.view.View;
import android.widget.CheckBox;

import com.dalmelia.lib.uitls.SharePreferenceManager;
import com.elrelor.R;
import com.torlabex.download.engine.model.DownloadItem;

/**
 * Asks before one saved post is handed to the photo app. "Don't show again" stores the choice, so
 * later reposts share at once.
 */
public class SinglePostDialog extends AlertDialog {
    private View.OnClickListener repostListener;

    public SinglePostDialog(Context context, DownloadItem item) {
        super(context);
        setTitle(item.title);
        setMessage(context.getString(R.string.ins_repost_single));
        CheckBox dontShowAgain = new CheckBox(context);
        dontShowAgain.setText(R.string.ins_dont_show_again);
        setView(dontShowAgain);
        setButton(BUTTON_NEGATIVE, context.getString(android.R.string.cancel), (d, w) -> dismiss());
        setButton(BUTTON_POSITIVE, context.getString(R.string.ins_repost), (d, w) -> {
            if (dontShowAgain.isChecked()) {
                SharePreferenceManager.markGuide("key_repost_dont_show_again", true);
            }
            if (repostListener != null) {
                repostListener.onClick(dontShowAgain);
            }
        });
    }

    public void setRepostListener(View.OnClickListener listener) {
        this.repostListener = listener;
    }
}
