/*
 * Hosts a channel categories list under a fixed title. On first creation a
 * ChannelCategoriesFragment is added to the container. On restore the fragment manager brings back
 * the existing fragment, so skipping the add avoids a second copy.
 */
package com.galvalia.app.youtube.ui;

import app.resids.LayoutIds2;
import app.resids.StringRes;
import app.resids.ViewIds;

import guide.BaseGuideActivity;

import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import youtube.ui.fragment.ChannelCategoriesFragment;

public class YTGuideChannelsActivity extends BaseGuideActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(LayoutIds2.guideChannels);
        setTitle(StringRes.guideChannelsTitle);

        if (savedInstanceState == null) {
            Fragment fragment = new ChannelCategoriesFragment();
            FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
            ft.add(ViewIds.container, fragment);
            ft.commit();
        }
    }
}
