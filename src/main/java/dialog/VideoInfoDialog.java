package dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.text.TextUtils;

import com.galvalia.app.youtube.api.model.YTItem;

import java.util.ArrayList;
import java.util.List;

/** A video's title, channel, views and date, and its description. */
public class VideoInfoDialog extends AlertDialog {
    public VideoInfoDialog(Context context, YTItem item) {
        super(context);
        setTitle(item.title);
        List<String> parts = new ArrayList<>();
        if (item.channel != null && !TextUtils.isEmpty(item.channel.title)) {
            parts.add(item.channel.title);
        }
        if (!TextUtils.isEmpty(item.viewCount)) {
            parts.add(item.getViewCount());
        }
        if (!TextUtils.isEmpty(item.publishDate)) {
            parts.add(item.publishDate);
        }
        String info = TextUtils.join(" • ", parts);
        setMessage(TextUtils.isEmpty(item.description) ? info : info + "\n\n" + item.description);
        setButton(BUTTON_POSITIVE, context.getString(android.R.string.ok), (d, which) -> dismiss());
    }
}
