package com.torlabex.whatsapp.sticker.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.torlabex.whatsapp.sticker.util.ActivityUtils;
import com.dalmelia.lib.uitls.ThreadUtils;

/**
 * Shares the app: the text of the extra "shareText" goes to the system's share chooser (the
 * default app share when there is none), and this screen closes.
 */
public class ShareAppActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String shareText = getIntent().getStringExtra("shareText");
        if (TextUtils.isEmpty(shareText)) {
            ActivityUtils.shareApp(this);
        } else {
            Intent intent = new Intent(Intent.ACTION_SEND);
            intent.setType("text/plain");
            intent.putExtra(Intent.EXTRA_TEXT, shareText);
            ThreadUtils.startActivitySafely(this, Intent.createChooser(intent, ThreadUtils.getAppName(this)));
        }
        finish();
    }
}
