package share;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.text.TextUtils;
import android.widget.ArrayAdapter;

import com.dalmelia.lib.uitls.ThreadUtils;
import com.torlabex.lib.share.ShareInfo;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Lists the apps that can take a link or media files, the usual ones first, and sends to the one
 * the user picks.
 */
public class ShareDialog {
    private final Context context;
    private final Intent baseIntent;
    private final List<ShareInfo> targets = new ArrayList<>();
    private ShareEvents.Listener listener;
    private AlertDialog dialog;

    /** Shares a link as text. */
    public ShareDialog(Context context, String url) {
        this.context = context;
        baseIntent = new Intent(Intent.ACTION_SEND);
        baseIntent.setType("text/plain");
        baseIntent.putExtra(Intent.EXTRA_TEXT, url);
        resolveTargets(url);
    }

    /** Shares files of the given MIME type, e.g. "image/*". */
    public ShareDialog(Context context, String mimeType, ArrayList<Uri> uris) {
        this(context, mimeType, uris, null);
    }

    /** Shares files of the given MIME type with a text beside them. */
    public ShareDialog(Context context, String mimeType, ArrayList<Uri> uris, String text) {
        this.context = context;
        if (uris.size() == 1) {
            baseIntent = new Intent(Intent.ACTION_SEND);
            baseIntent.putExtra(Intent.EXTRA_STREAM, uris.get(0));
        } else {
            baseIntent = new Intent(Intent.ACTION_SEND_MULTIPLE);
            baseIntent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris);
        }
        baseIntent.setType(mimeType);
        if (!TextUtils.isEmpty(text)) {
            baseIntent.putExtra(Intent.EXTRA_TEXT, text);
        }
        baseIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        resolveTargets(text);
    }

    private void resolveTargets(String text) {
        List<ResolveInfo> infos = context.getPackageManager().queryIntentActivities(baseIntent, PackageManager.MATCH_DEFAULT_ONLY);
        for (ResolveInfo info : infos) {
            ShareInfo shareInfo = new ShareInfo();
            shareInfo.resolveInfo = info;
            shareInfo.label = String.valueOf(info.loadLabel(context.getPackageManager()));
            shareInfo.icon = info.loadIcon(context.getPackageManager());
            shareInfo.text = text;
            Intent intent = new Intent(baseIntent);
            intent.setClassName(info.activityInfo.packageName, info.activityInfo.name);
            shareInfo.intent = intent;
            targets.add(shareInfo);
        }
        Collections.sort(targets);
    }

    public void setListener(ShareEvents.Listener listener) {
        this.listener = listener;
    }

    public void show() {
        List<String> labels = new ArrayList<>();
        for (ShareInfo info : targets) {
            labels.add(info.label);
        }
        dialog = new AlertDialog.Builder(context)
                .setAdapter(new ArrayAdapter<>(context, android.R.layout.simple_list_item_1, labels), (d, which) -> share(targets.get(which)))
                .setOnCancelListener(d -> {
                    if (listener != null) {
                        listener.onCancel();
                    }
                })
                .create();
        if (ThreadUtils.isActivityAlive(context)) {
            dialog.show();
        }
    }

    public void dismiss() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    private void share(ShareInfo info) {
        ThreadUtils.startActivitySafely(context, info.intent);
        if (listener != null) {
            listener.onShared(info);
        }
    }
}
