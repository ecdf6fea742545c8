/*
 * Shows a floating download status window as a singleton. The first show builds the view and the
 * window; later calls update and reshow the same objects. A call with complete false schedules an
 * automatic hide six seconds later through a main-thread handler, and the view's parse listener
 * cancels that pending hide.
 */
package app.overlay;

import floatwindow.FloatWindow;
import floatwindow.WindowFactory;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.torlabex.fb.download.ui.view.FloatDownloadView;
import com.torlabex.whatsapp.sticker.base.Framework;
import com.torlabex.whatsapp.sticker.util.ActivityUtils;
import com.dalmelia.lib.uitls.ThreadUtils;

public class FloatDownloadManager {
    /**
     * A random id from 0 to 9999, fixed for the process, used only to tell hide messages apart.
     */
    private static final int hideMessageId = (int) (Math.random() * 10000);
    private FloatDownloadView floatView;
    private FloatWindow floatWindow;

    private static FloatDownloadManager instance = null;

    public static FloatDownloadManager getInstance() {
        if (instance == null) {
            synchronized (FloatDownloadManager.class) {
                if (instance == null) {
                    instance = new FloatDownloadManager();
                }
            }
        }
        return instance;
    }

    private FloatDownloadManager() {
    }

    /**
     * Bound to the main looper, so the timed dismiss runs on the UI thread whatever thread called
     * show.
     */
    private Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            if (msg.what == hideMessageId) {
                dismiss();
            }
        }
    };

    private void cancelHide() {
        handler.removeMessages(hideMessageId);
    }

    private void showView(String title, boolean complete, boolean success) {
        floatView.show(title, complete, success);
    }

    /**
     * Only hides the window and keeps the window and view for reuse; exceptions from hiding are
     * swallowed.
     */
    public void dismiss() {
        try {
            if (floatWindow != null && floatWindow.isShowing()) {
                floatWindow.hide();
            }
        } catch (Exception e) {
            // ignore
        }
    }

    public void show(String title, boolean complete, boolean success) {
        if (!complete) {
            // Removing before sending keeps a single pending hide, so each incomplete update
            // pushes it back: calls at 0 s and 4 s hide at 10 s. A complete call leaves any
            // pending hide in place.
            handler.removeMessages(hideMessageId);
            handler.sendEmptyMessageDelayed(hideMessageId, 6000);
        }

        // Reuse path: update the view first, then show the window.
        if (floatWindow != null) {
            showView(title, complete, success);
            floatWindow.show();
            return;
        }

        floatView = new FloatDownloadView(ActivityUtils.getThemedContext(Framework.getContext()));
        floatView.setOnParseListener(() -> {
            cancelHide();
        });

        // X is 75.5% of the screen width; Y is set with the values (1, 0.764F).
        floatWindow = WindowFactory.with(Framework.getContext()).setTag("FloatDownloadWindow").
                setView(floatView).
                setDesktopShow(true).
                setX((int) (ThreadUtils.getScreenWidth(Framework.getContext()) * 0.755F)).
                setY(1, 0.764F).
                build();
        floatWindow.show();

        showView(title, complete, success);
    }
}
