package common;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

/**
 * Actions on a selection, shown as a bar of buttons over the top of the screen while the
 * selection lasts.
 */
public class ToolbarActions {
    public static class ToolbarAction {
        public final int titleRes;
        public final int iconRes;
        public final Runnable action;

        public ToolbarAction(int titleRes, int iconRes, Runnable action) {
            this.titleRes = titleRes;
            this.iconRes = iconRes;
            this.action = action;
        }
    }

    /** Shows the actions at the top right of the activity; the caller dismisses the popup. */
    public static PopupWindow showPopup(Activity activity, ToolbarAction... actions) {
        LinearLayout bar = new LinearLayout(activity);
        bar.setOrientation(LinearLayout.HORIZONTAL);
        bar.setBackground(new ColorDrawable(0xFF37474F));
        int padding = (int) (12 * activity.getResources().getDisplayMetrics().density);
        for (ToolbarAction action : actions) {
            TextView button = new TextView(activity);
            button.setText(action.titleRes);
            button.setTextColor(0xFFFFFFFF);
            button.setCompoundDrawablesWithIntrinsicBounds(action.iconRes, 0, 0, 0);
            button.setCompoundDrawablePadding(padding / 2);
            button.setPadding(padding, padding, padding, padding);
            button.setOnClickListener(v -> action.action.run());
            bar.addView(button);
        }
        PopupWindow popup = new PopupWindow(bar, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        View anchor = activity.getWindow().getDecorView();
        if (anchor.getWindowToken() != null) {
            popup.showAtLocation(anchor, Gravity.TOP | Gravity.END, 0, 0);
        }
        return popup;
    }
}
