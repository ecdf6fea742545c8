/*
 * Tells the user that no downloadable resource was found for a URL. From an Activity it starts a
 * full-screen activity. Otherwise it shows a toast when overlay permission is missing, or a
 * full-screen floating window when it is granted, and for three known hosts it also opens an error
 * web page. dismiss destroys the window and drops the singleton, so the next getInstance builds a
 * new manager.
 */
package app.overlay;

import res.StringRes;

import floatwindow.FloatWindow;
import floatwindow.WindowFactory;

import network.NetworkChecker;

import api.ApiUrls;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.torlabex.download.engine.parse.exception.LowStorageException;
import com.torlabex.download.engine.parse.exception.NotSupportException;
import com.torlabex.download.engine.parse.exception.RobotCheckException;
import com.torlabex.download.engine.parse.exception.VideoUnavailableException;
import com.torlabex.download.engine.ui.ShowErrorInfoWebViewActivity;
import com.torlabex.fb.download.ui.NoResourceActivity;
import com.torlabex.fb.download.ui.view.NoResourceView;
import com.torlabex.whatsapp.sticker.base.Framework;
import com.dalmelia.lib.logger.SLogger;
import com.dalmelia.lib.uitls.ThreadUtils;

import toast.ToastUtils;

public class NoResourceManager {

    private NoResourceView view;
    private FloatWindow window;
    private static NoResourceManager instance;

    public static NoResourceManager getInstance() {
        if (instance == null) {
            synchronized (NoResourceManager.class) {
                if (instance == null) {
                    instance = new NoResourceManager();
                }
            }
        }
        return instance;
    }

    private NoResourceManager() {
    }

    /**
     * Checks run in order, and a later match overrides an earlier one. A NotSupportException whose
     * text contains a network phrase shows the network string, while LowStorageException and
     * RobotCheckException win over the network string. A null exception returns the message
     * unchanged.
     */
    private String getMessage(Context context, String message, Exception e) {
        String displayMessage = message;

        if (e != null && e instanceof NotSupportException) {
            displayMessage = context.getString(StringRes.notSupported);
        }

        if (e != null && e instanceof VideoUnavailableException) {
            displayMessage = context.getString(StringRes.videoUnavailable);
        }

        if (e != null && !TextUtils.isEmpty(e.getMessage()) && (e.getMessage().contains("Network is unreachable") || e.getMessage().contains("No address associated with hostname"))) {
            displayMessage = context.getString(StringRes.networkUnreachable);
        }

        if (e != null && e instanceof LowStorageException) {
            displayMessage = context.getString(StringRes.lowStorage);
        }

        if (e != null && e instanceof RobotCheckException) {
            displayMessage = context.getString(StringRes.robotCheck);
        }

        return displayMessage;
    }

    private void onActionClick() {
        dismiss();
    }

    /**
     * Acts only when a window exists. Clearing instance makes getInstance return a fresh manager,
     * while a reference held elsewhere keeps the old, emptied object.
     */
    public void dismiss() {
        try {
            if (window != null) {
                WindowFactory.destroy("NoResourceWindow");
                window = null;
                view = null;
                instance = null;
            }
        } catch (Exception e) {
            // ignore
        }

    }

    public void show(Context context, String url, String errorUrl, Exception e) {
        // Passes an empty message, so only the exception can give the displayed text.
        showInternal(context, url, "", errorUrl, e);
    }

    public void showInternal(Context context, String url, String message, String errorUrl, Exception e) {
        SLogger.e(Framework.getContext().getString(StringRes.noResourceFound), "url", url);

        // Activity callers never reach the overlay or the error page. shouldLogin is true only for
        // a RobotCheckException, and instanceof is false for null.
        if (context instanceof Activity) {
            Intent intent = new Intent(context, NoResourceActivity.class);
            intent.putExtra("websiteUrl", url);
            intent.putExtra("message", getMessage(context, message, e));
            intent.putExtra("errorUrl", errorUrl);
            intent.putExtra("shouldLogin", e instanceof RobotCheckException);
            context.startActivity(intent);
            return;
        }

        if (!NetworkChecker.hasOverlayPermission(Framework.getContext())) {
            // The exception is not consulted here, so calls from show, which pass an empty
            // message, always display the generic hint.
            String display = TextUtils.isEmpty(message) ? Framework.getContext().getString(StringRes.noResourceHint) : message;
            ToastUtils.makeText(Framework.getContext(), display).show();
            return;
        }

        // An existing window is reshown as it is: the new url, message and exception are not
        // applied, and no error page is opened.
        if (window != null) {
            window.show();
            return;
        }

        // The view uses the caller's context, while the window is built with the application
        // context from Framework.
        view = new NoResourceView(context);
        view.updateUI(context, url, getMessage(context, message, e), errorUrl, e instanceof RobotCheckException);
        view.setActionListener(() -> {
            NoResourceManager.this.onActionClick();
        });

        // Fills the whole screen and cannot be moved; closing it goes through the view's action
        // listener to dismiss.
        window = WindowFactory.with(Framework.getContext()).
                setTag("NoResourceWindow").
                setMovable(false).
                setWidth(ThreadUtils.getScreenWidth(Framework.getContext())).
                setHeight(ThreadUtils.getScreenHeight(Framework.getContext())).
                setView(view).
                setDesktopShow(true).
                build();
        window.show();

        // The error page opens only with a non-empty error URL for one of the three hosts.
        if (!TextUtils.isEmpty(errorUrl) && (url.contains(ApiUrls.primaryHost()) || url.contains(ApiUrls.secondaryHost()) || url.contains(ApiUrls.tertiaryHost()))) {
            Intent intent = new Intent(Framework.getContext(), ShowErrorInfoWebViewActivity.class);
            intent.putExtra("errorUrl", errorUrl);
            // Needed because a non-Activity context starts this activity.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            Framework.getContext().startActivity(intent);
        }
    }
}
