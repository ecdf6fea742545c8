/*
 * Shows the no-resource panel: a description and buttons to log in, open error details, contact
 * support or open the app's market page. updateUI fills in the text and visibility for the current
 * url and attaches the login and error-detail handlers, while the contact, update and close
 * handlers are wired once at construction. Each button action ends in close, which only notifies
 * the ActionListener, so hiding or removing the view is up to that listener. updateUI needs a
 * non-null currentUrl, since shouldShowSourceButton calls contains on it.
 */
package com.torlabex.fb.download.ui.view;

import B7.LayoutRes;
import B7.ResIds;
import B7.StringRes;

import config.RemoteConfig;

import api.ApiUrls;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.Html;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.torlabex.download.engine.ui.ShowErrorInfoWebViewActivity;
import com.torlabex.download.engine.ui.ThirdWebLoginActivity;
import com.torlabex.download.engine.util.DownloadUtils;
import com.torlabex.whatsapp.sticker.base.Framework;
import com.torlabex.whatsapp.sticker.util.ActivityUtils;
import com.torlabex.whatsapp.sticker.util.ContactUtils;
import com.dalmelia.lib.logger.SLogger;
import com.dalmelia.lib.uitls.ThreadUtils;
import com.dalmelia.library.base.update.MarketUtils;

public class NoResourceView extends LinearLayout {
    /**
     * Login page sent instead of currentUrl when the current url is a YouTube url.
     */
    private static final String YT_LOGIN_URL = "https://accounts.google.com/ServiceLogin?service=youtube&uilel=3&passive=true&continue=https://m.youtube.com/signin?action_handle_signin=true&app=m";
    private TextView descriptionTV;
    private TextView errorUrlTV;
    private TextView contactTV;
    private TextView updateTV;
    private TextView loginTV;
    private View mContactVG;
    private View mUpdateTV;
    private View mCloseIV;

    /**
     * Optional; while it is null, close does nothing.
     */
    private ActionListener mActionListener;

    public interface ActionListener {
        void onClose();
    }

    public NoResourceView(Context context) {
        this(context, null);
    }

    public NoResourceView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Inflating into this view must come before bindView, which finds the children by id.
        LayoutInflater.from(context).inflate(LayoutRes.download_view_no_resource, this);
        bindView(this);
    }

    private void bindView(View view) {
        descriptionTV = view.findViewById(ResIds.tv_description);
        errorUrlTV = view.findViewById(ResIds.tv_error_url);
        contactTV = view.findViewById(ResIds.tv_contact_us);
        updateTV = view.findViewById(ResIds.tv_update);
        loginTV = view.findViewById(ResIds.tv_login);
        mContactVG = view.findViewById(ResIds.vg_contact);
        mUpdateTV = view.findViewById(ResIds.tv_update);
        mCloseIV = view.findViewById(ResIds.iv_close);

        mContactVG.setOnClickListener(v -> onContactClicked());
        mUpdateTV.setOnClickListener(v -> onUpdateClicked());
        mCloseIV.setOnClickListener(v -> onCloseClicked());
    }

    public void setActionListener(ActionListener listener) {
        mActionListener = listener;
    }

    public void updateUI(Context context, String currentUrl, String description, String errorUrl, boolean needLogin) {
        SLogger.e(Framework.getContext().getString(StringRes.fb_toast_no_resource), "url", currentUrl);
        // With a YouTube url and the remote app_support/youtube_processing flag on, the caller's
        // description is replaced by a message that embeds the support url.
        if (DownloadUtils.isYoutubeUrl(currentUrl) && isYoutubeProcessing()) {
            description = context.getString(StringRes.view_no_resource_youtube_error, ApiUrls.getSupportUrl());
        }

        // An empty description leaves whatever text the view already shows, because nothing clears
        // it.
        if (!TextUtils.isEmpty(description)) {
            descriptionTV.setText(Html.fromHtml(description));
        }

        loginTV.setVisibility(needLogin ? VISIBLE : GONE);
        // The handler is replaced on every updateUI call, so it captures the latest context and
        // url.
        loginTV.setOnClickListener(v -> {
            Intent loginIntent = new Intent(context, ThirdWebLoginActivity.class);
            loginIntent.putExtra("title", context.getString(StringRes.facebook));
            loginIntent.putExtra("loginUrl", currentUrl);
            if (DownloadUtils.isYoutubeUrl(currentUrl)) {
                loginIntent.putExtra("loginUrl", YT_LOGIN_URL);
            }
            // The flag is added whatever the context type, so an application context can also
            // start the login screen.
            loginIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(loginIntent);

            close();
        });

        // Shown when errorUrl is set or the url contains the YouTube base url, but hidden whenever
        // login is needed; for example, an empty errorUrl with a YouTube url and needLogin false
        // shows it.
        errorUrlTV.setVisibility(shouldShowSourceButton(currentUrl, errorUrl) && !needLogin ? VISIBLE : GONE);
        errorUrlTV.setOnClickListener(v -> {
            Intent intent = new Intent(context, ShowErrorInfoWebViewActivity.class);
            intent.putExtra("errorUrl", errorUrl);
            // Only a non-Activity context needs a new task to start an activity.
            if (!(context instanceof Activity)) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            context.startActivity(intent);

            close();
        });
        // The update button appears only when a market app is available on the device.
        updateTV.setVisibility(MarketUtils.isMarketAvailable(Framework.getContext()) ? VISIBLE : GONE);
    }

    private boolean isYoutubeProcessing() {
        return RemoteConfig.getBoolean(Framework.getContext(), false, "app_support", "youtube_processing");
    }

    private boolean shouldShowSourceButton(String currentUrl, String errorUrl) {
        return !TextUtils.isEmpty(errorUrl) || currentUrl.contains(ApiUrls.getYoutubeUrl());
    }

    private void onCloseClicked() {
        close();
    }

    private void onContactClicked() {
        ContactUtils.sendContact(ActivityUtils.buildContactIntent(Framework.getContext()));

        close();
    }

    private void onUpdateClicked() {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // Market uri for this app's own package, aimed at the com.android.vending package.
        intent.setData(MarketUtils.getMarketUri("com.android.vending", Framework.getContext().getPackageName()));
        ThreadUtils.startActivitySafely(Framework.getContext(), intent);

        close();
    }

    private void close() {
        if (mActionListener != null) {
            mActionListener.onClose();
        }
    }
}
