package com.galvalia.app.youtube.ui;

import android.os.Bundle;

import androidx.fragment.app.FragmentTransaction;

import guide.BaseGuideActivity;
import res.LayoutIds;
import app.resids.StringRes;
import app.resids.ViewIds;
import youtube.ui.fragment.TrendingFragment;

public class YTTrendingActivity extends BaseGuideActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(LayoutIds.yt_trending_activity);

        setTitle(StringRes.trending_title);

        // A new TrendingFragment is created only when there is no saved state to restore. The
        // transaction targets the fragment_container view of this layout.
        if (savedInstanceState == null) {
            TrendingFragment fragment = new TrendingFragment();
            FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
            ft.add(ViewIds.fragment_container, fragment);
            ft.commit();
        }
    }
}
