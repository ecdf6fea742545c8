package com.galvalia.music.widget.ui;

import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.os.Bundle;

import com.galvalia.music.widget.MusicAppLargeWidgetProvider;
import com.galvalia.music.widget.MusicAppSmallWidgetProvider;

import app.resources.LayoutIds;
import app.resources.StringIds;
import guide.BaseGuideActivity;
import resources.ViewIds;
import toast.ToastUtils;

/**
 * Shows the two home-screen widgets and asks the launcher to pin the one the user picks; where the
 * launcher can't pin, it tells the user to add it from the home screen.
 */
public class AddWidgetGuideActivity extends BaseGuideActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutIds.activityAddWidgetGuide);
        findViewById(ViewIds.addSmallWidgetButton).setOnClickListener(v -> pinWidget(MusicAppSmallWidgetProvider.class));
        findViewById(ViewIds.addLargeWidgetButton).setOnClickListener(v -> pinWidget(MusicAppLargeWidgetProvider.class));
    }

    private void pinWidget(Class<?> provider) {
        AppWidgetManager manager = AppWidgetManager.getInstance(this);
        if (manager.isRequestPinAppWidgetSupported()) {
            manager.requestPinAppWidget(new ComponentName(this, provider), null, null);
        } else {
            ToastUtils.makeText(this, StringIds.addWidgetFromHomeScreen).show();
        }
    }
}
