package com.torlabex.music.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.torlabex.whatsapp.sticker.base.Framework;
import com.dalmelia.lib.uitls.SharePreferenceManager;

import app.resources.StringIds;

import res.AppIds;
import res.AppLayouts;

public class DeezerCopyrightView extends LinearLayout implements View.OnClickListener {

    public DeezerCopyrightView(Context context) {
        this(context, null);
    }

    public DeezerCopyrightView(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(AppLayouts.view_deezer_copyright, this);
        TextView msgView = findViewById(AppIds.message_text);
        msgView.setText(context.getString(StringIds.copyright_notice, "Deezer"));
        findViewById(AppIds.close_view).setOnClickListener(this);
        // The whole bar shares the close listener, so tapping anywhere on it dismisses it the same
        // way the close control does.
        setOnClickListener(this);
    }

    public void updateStatus(int count) {
        boolean canShow = count > 0;
        // Both conditions must hold. With a count of 0, or with the flag off, visibility is forced
        // to GONE without reading the preference. For example, a count of 3 with the flag on shows
        // the bar only if the guide key has not been cleared.
        if (canShow && Framework.getConfig().isFakeStatus()) {
            canShow = SharePreferenceManager.showGuide("key_show_copyright", true);
        } else {
            canShow = false;
        }
        setVisibility(canShow ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onClick(View v) {
        setVisibility(View.GONE);
        // The flag is cleared after hiding, so any later updateStatus call resolves canShow to
        // false.
        SharePreferenceManager.markGuide("key_show_copyright", false);
    }
}
