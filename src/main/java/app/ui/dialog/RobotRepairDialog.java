package app.ui.dialog;

import app.res.ids.CommonStringIds;
import app.res.ids.DrawableIds;
import app.res.ids.LayoutIds2;
import app.res.ids.ViewIds;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.text.Html;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.torlabex.download.engine.ui.ThirdWebLoginActivity;
import com.torlabex.download.engine.util.CookieUtils;
import com.torlabex.download.engine.util.DownloadUtils;
import com.dalmelia.lib.logger.SLogger;
import com.dalmelia.lib.uitls.ThreadUtils;

import api.ApiUrls;

public class RobotRepairDialog extends Dialog {
    private TextView titleView;
    private TextView hintView;
    private ImageView iconView;
    private View retryButton;
    private View cancelButton;
    private TextView actionView;
    private String url;

    public RobotRepairDialog(Context context, String url) {
        super(context);
        setContentView(LayoutIds2.dialog_robot_repair);
        initViews();
        this.url = url;
        // For display only: YouTube links show the site name from ApiUrls instead of their host
        // name, while openLogin still works from the full url.
        String loginUrl = DownloadUtils.getHostName(url);
        if (DownloadUtils.isYoutubeUrl(url)) {
            loginUrl = ApiUrls.getSiteName();
        }
        try {
            ApplicationInfo info = context.getPackageManager().getApplicationInfo(context.getPackageName(), 0);
            Drawable icon = context.getPackageManager().getApplicationIcon(info);
            iconView.setImageDrawable(icon);
        } catch (PackageManager.NameNotFoundException e) {
        }
        // The host fills both format arguments, and the result is parsed as HTML.
        String message = context.getString(CommonStringIds.robot_repair_message, loginUrl, loginUrl);
        titleView.setText(Html.fromHtml(message));
        boolean isCopyrightError = CookieUtils.isCopyrightRestricted(url);
        if (isCopyrightError) {
            hintView.setVisibility(View.GONE);
            // Replaces the HTML message set above, so restricted links do not show the host.
            titleView.setText(CommonStringIds.robot_repair_restricted_message);
            actionView.setText(CommonStringIds.robot_repair_restricted_action);
        }

        int height = ThreadUtils.getScreenHeight(context);
        int width = ThreadUtils.getScreenWidth(context);
        int min = Math.min(width, height);
        setCancelable(false);
        // Width is 76% of the shorter side for restricted links and 83% otherwise, e.g. a 1080 px
        // side gives 820 or 896.
        getWindow().setLayout((int) (min * (isCopyrightError ? 0.76 : 0.83)), ViewGroup.LayoutParams.WRAP_CONTENT);
        getWindow().setBackgroundDrawable(context.getDrawable(DrawableIds.bg_dialog));
        SLogger.eu("show robot repair dialog", "host", loginUrl, "url", this.url);
    }

    private void initViews() {
        titleView = findViewById(ViewIds.content_tv);
        hintView = findViewById(ViewIds.sub_hint_tv);
        iconView = findViewById(ViewIds.app_icon_iv);
        // actionView and retryButton are the same action_btn view, one typed for its text and one
        // for clicks.
        actionView = findViewById(ViewIds.action_btn);
        retryButton = findViewById(ViewIds.action_btn);
        cancelButton = findViewById(ViewIds.cancel_btn);
        retryButton.setOnClickListener(view -> onRetryClick(view));
        cancelButton.setOnClickListener(view -> onCancelClick(view));
    }

    private void onRetryClick(View view) {
        openLogin();
    }

    private void onCancelClick(View view) {
        skip();
    }

    // Opens the site's login page so the user can pass the robot check; restricted links only close the dialog.
    private void openLogin() {
        // Dismissal comes first so the dialog closes on both the restricted path and the login
        // path.
        dismiss();
        if (CookieUtils.isCopyrightRestricted(url)) {
            return;
        }
        String loginUrl = url;
        if (DownloadUtils.isYoutubeUrl(url)) {
            // YouTube links open a fixed library page instead of the original link.
            loginUrl = "https://m.youtube.com/feed/library";
        }
        Intent intent = new Intent(getContext(), ThirdWebLoginActivity.class);
        intent.putExtra("loginUrl", loginUrl);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        getContext().startActivity(intent);
    }

    private void skip() {
        dismiss();
    }
}
