/*
 * WebChromeClient base that saves received favicons, shows page JavaScript alerts as modal dialogs
 * on the top tracked Activity, supplies a drawable when the default video poster cannot be
 * obtained, and serves file inputs through a system chooser. File choosing spans two calls:
 * onShowFileChooser keeps the page's callback and starts the chooser with request code 1000, and
 * the host Activity must pass its result to onFileChooserResult, which answers the callback once
 * and clears it. Without a top Activity, alerts and the chooser return false.
 */
package app.web;

import app.browser.PageEventListener;
import app.res.ids.CommonStringIds;
import app.res.ids.DrawableIds;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.text.TextUtils;
import android.webkit.JsResult;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import com.torlabex.download.engine.util.UrlUtils;
import com.torlabex.whatsapp.sticker.base.Framework;
import com.torlabex.whatsapp.sticker.util.ActivityTracker;
import com.dalmelia.lib.uitls.DialogUtils;

public abstract class BaseWebChromeClient extends WebChromeClient {
    protected PageEventListener callback;
    /**
     * Holds the page's pending file request between the chooser starting and its result; a new
     * request replaces it.
     */
    private ValueCallback<Uri[]> filePathCallback;

    public BaseWebChromeClient(PageEventListener callback) {
        this.callback = callback;
    }

    @Override
    public void onReceivedIcon(WebView view, Bitmap icon){
        super.onReceivedIcon(view, icon);
        // Null icons are skipped; the icon is stored under the view's current URL.
        if(icon != null){
            UrlUtils.saveFavicon(view.getContext(), view.getUrl(), icon);
        }
    }

    @Override
    public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
        Activity activity = ActivityTracker.getInstance().getTopActivity();
        if(activity == null){
            // Returning false leaves the alert to the WebView's own handling since there is
            // nothing to show a dialog on.
            return false;
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle(CommonStringIds.alert_title)
                .setMessage(message)
                .setPositiveButton(android.R.string.ok,
                        new DialogInterface.OnClickListener()
                        {
                            public void onClick(DialogInterface dialog, int which)
                            {
                                // Confirming the result lets the page script that is blocked on
                                // alert() continue.
                                result.confirm();
                            }
                        });
        // Not cancelable, so OK is the only way out and the result is always confirmed when the
        // dialog closes.
        builder.setCancelable(false);
        DialogUtils.show(builder);
        return true;
    }

    @Override
    public Bitmap getDefaultVideoPoster() {
        // Any Throwable from the platform call, not just exceptions, falls back to the bundled
        // poster drawable.
        try {
            return super.getDefaultVideoPoster();
        } catch (Throwable e){
            return BitmapFactory.decodeResource(
                    Framework.getContext().getResources(), DrawableIds.default_video_poster);
        }
    }

    @Override
    public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {
        // The platform intent is used only for its MIME type; startFileChooser builds its own
        // GET_CONTENT intent.
        Intent intent = fileChooserParams.createIntent();
        this.filePathCallback = filePathCallback;
        return startFileChooser(intent);
    }

    /**
     * Hands the chooser's result (request code 1000) back to the page: the one file picked (the
     * chooser allows no more), or null when it was cancelled.
     */
    public void onFileChooserResult(int resultCode, Intent data) {
        // A result with no pending request is ignored, and clearing the field afterwards makes a
        // repeat call do nothing.
        if (filePathCallback != null) {
            boolean picked = resultCode == Activity.RESULT_OK && data != null && data.getData() != null;
            // A cancelled chooser returns RESULT_CANCELED, so the page receives null instead of a
            // one-item array.
            filePathCallback.onReceiveValue(picked ? new Uri[]{data.getData()} : null);
            filePathCallback = null;
        }
    }

    private boolean startFileChooser(Intent inIntent) {

        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        String mediaType = inIntent.getType();
        // An empty type from the page's accept attribute falls back to images only.
        mediaType = TextUtils.isEmpty(mediaType) ? "image/*" : mediaType;
        intent.setType(mediaType);
        Activity activity = ActivityTracker.getInstance().getTopActivity();
        if(activity == null){
            return false;
        }
        // Request code 1000 is what the host Activity must match before forwarding to
        // onFileChooserResult.
        activity.startActivityForResult(Intent.createChooser(intent, "Choose"), 1000);
        return true;
    }
}
