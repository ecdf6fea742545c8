/*
 * Shows a RatingDialog titled from the "title" intent extra half a second after creation, and
 * closes with no exit animation.
 */
package com.torlabex.download.engine.ui;

import android.os.Bundle;
import android.os.Handler;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import app.ui.dialog.RatingDialog;

import com.dalmelia.lib.uitls.ThreadUtils;
import com.dalmelia.library.base.application.ActivityMarker;

public class NewBetaVersionActivity extends AppCompatActivity implements ActivityMarker {


    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        new Handler().postDelayed(this::showBetaVersionDialog, 500);
    }

    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(0, 0);
    }

    private void showBetaVersionDialog() {
        // The dialog is created only if the activity is still alive after the delay; the title is
        // null when the extra is absent.
        if (ThreadUtils.isActivityAlive(this)) {
            String title = getIntent().getStringExtra("title");
            RatingDialog dialog = new RatingDialog(this, title);
            dialog.show();
        }
    }
}
