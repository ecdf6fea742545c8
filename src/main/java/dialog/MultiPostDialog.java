package dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.view.View;

import com.elrelor.R;
import com.torlabex.download.engine.model.DownloadItem;

/**
 * Tells the user that the media of a post with several items are in the gallery, to be picked in
 * the photo app.
 */
public class MultiPostDialog extends AlertDialog {
    private View.OnClickListener confirmListener;

    public MultiPostDialog(Context context, DownloadItem firstItem) {
        super(context);
        setTitle(firstItem.title);
        setMessage(context.getString(R.string.ins_repost_multi));
        setButton(BUTTON_POSITIVE, context.getString(android.R.string.ok), (d, w) -> {
            if (confirmListener != null) {
                confirmListener.onClick(getButton(BUTTON_POSITIVE));
            }
        });
    }

    public void setConfirmListener(View.OnClickListener listener) {
        this.confirmListener = listener;
    }
}
