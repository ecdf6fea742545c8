package com.torlabex.fb.download.ui.view;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elrelor.R;
import com.torlabex.whatsapp.sticker.base.BaseConstants;
import com.dalmelia.lib.uitls.ThreadUtils;

/**
 * The floating download badge: the title being fetched and its state. While it is still working a
 * tap tells the parse listener; once it is done a tap opens the downloads.
 */
public class FloatDownloadView extends LinearLayout {
    public interface OnParseListener {
        void onParse();
    }

    private final TextView titleTV;
    private final TextView statusTV;
    private OnParseListener onParseListener;
    private boolean complete;

    public FloatDownloadView(Context context) {
        this(context, null);
    }

    public FloatDownloadView(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.float_download_view, this);
        titleTV = findViewById(R.id.float_download_title);
        statusTV = findViewById(R.id.float_download_status);
        setOnClickListener(v -> onClicked());
    }

    public void setOnParseListener(OnParseListener listener) {
        this.onParseListener = listener;
    }

    public void show(String title, boolean complete, boolean success) {
        this.complete = complete;
        titleTV.setText(title);
        statusTV.setText(!complete ? R.string.float_download_working
                : success ? R.string.float_download_done : R.string.float_download_failed);
        statusTV.setTextColor(!complete ? 0xFF64B5F6 : success ? 0xFF81C784 : 0xFFE57373);
    }

    private void onClicked() {
        if (!complete) {
            if (onParseListener != null) {
                onParseListener.onParse();
            }
            return;
        }
        Intent intent = new Intent(BaseConstants.getDownloadAction());
        intent.setPackage(getContext().getPackageName());
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        ThreadUtils.startActivitySafely(getContext(), intent);
    }
}
