package com.dalmelia.lib.uitls;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;

/**
 * Copies text to the system clipboard and reads it back.
 */
public final class ClipboardHelper {
    private final ClipboardManager clipboard;
    private final Context context;

    private ClipboardHelper(Context context) {
        this.context = context;
        this.clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
    }

    public static ClipboardHelper getInstance(Context context) {
        return new ClipboardHelper(context);
    }

    public void copy(String label, CharSequence text) {
        if (clipboard != null) {
            clipboard.setPrimaryClip(ClipData.newPlainText(label, text));
        }
    }

    /** The clipboard's first item as text; null when it is empty. */
    public String getText() {
        ClipData clip = clipboard == null ? null : clipboard.getPrimaryClip();
        if (clip == null || clip.getItemCount() == 0) {
            return null;
        }
        CharSequence text = clip.getItemAt(0).coerceToText(context);
        return text == null ? null : text.toString();
    }
}
