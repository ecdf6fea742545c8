package toast;

import android.content.Context;
import android.widget.Toast;

/**
 * Short toasts for plain messages and for success, info, warning and error results. Each returns
 * the toast for the caller to show.
 */
public final class ToastUtils {
    private ToastUtils() {
    }

    public static Toast makeText(Context context, CharSequence text) {
        return Toast.makeText(context, text, Toast.LENGTH_SHORT);
    }

    public static Toast makeText(Context context, int resId) {
        return makeText(context, context.getText(resId));
    }

    public static Toast makeText(Context context, CharSequence text, int duration) {
        return Toast.makeText(context, text, duration);
    }

    public static Toast makeText(Context context, int resId, int duration) {
        return Toast.makeText(context, context.getText(resId), duration);
    }

    public static Toast success(Context context, CharSequence text) {
        return makeText(context, text);
    }

    public static Toast success(Context context, int resId) {
        return makeText(context, resId);
    }

    public static Toast info(Context context, CharSequence text) {
        return makeText(context, text);
    }

    public static Toast info(Context context, int resId) {
        return makeText(context, resId);
    }

    public static Toast warning(Context context, CharSequence text) {
        return makeText(context, text);
    }

    public static Toast warning(Context context, int resId) {
        return makeText(context, resId);
    }

    /** Errors stay up longer than the other kinds. */
    public static Toast error(Context context, CharSequence text) {
        return makeText(context, text, Toast.LENGTH_LONG);
    }

    public static Toast error(Context context, int resId) {
        return makeText(context, resId, Toast.LENGTH_LONG);
    }
}
