package app.caption;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.PopupMenu;
import android.widget.Toast;

import com.elrelor.R;

/**
 * The options of a post's caption: copy it to the clipboard.
 */
public final class CaptionHelper {
    private CaptionHelper() {
    }

    public static void showOptions(Context context, String caption, View anchor) {
        PopupMenu menu = new PopupMenu(context, anchor);
        menu.getMenu().add(R.string.ins_copy_caption).setEnabled(!TextUtils.isEmpty(caption));
        menu.setOnMenuItemClickListener(item -> {
            ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
            clipboard.setPrimaryClip(ClipData.newPlainText("caption", caption));
            Toast.makeText(context, R.string.ins_caption_copied, Toast.LENGTH_SHORT).show();
            return true;
        });
        menu.show();
    }
}
