/*
 * Runs a three-page onboarding pager with a circle indicator. An action button moves forward
 * through the pages, and a skip button closes the guide. On the last page the button opens the
 * first installed music app from a fixed package list and then closes the guide. The button label
 * names that app, or shows OK when none is installed. The YT_MUSIC entry is left out of both the
 * label and the launch whenever the feature switch is off, so the label and the action pick the
 * same app.
 */
package com.galvalia.music.base.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import resources.ImageIds;
import app.resources.LayoutIds;
import app.resources.StringIds;
import resources.ViewIds;

import com.torlabex.whatsapp.sticker.base.BaseConstants;
import com.torlabex.whatsapp.sticker.util.FeatureSwitchUtils;
import com.dalmelia.lib.uitls.ThreadUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import me.relex.circleindicator.CircleIndicator;

import guide.BaseGuideActivity;

public class MusicDownloadGuideActivity extends BaseGuideActivity {
    private ViewPager viewPager;
    private CircleIndicator indicator;
    private TextView actionButton;
    private View skipButton;

    @Override
    protected boolean usesCustomLayout() {
        return false;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutIds.activity_music_download_guide);

        bindViews();

        List<View> viewList = new ArrayList<>();
        View firstPage = LayoutInflater.from(this).inflate(LayoutIds.guide_page_1, null);
        // When the switch is off, the first page's hint text is replaced with a different string.
        if (!FeatureSwitchUtils.isYtbAutoEnabled()) {
            TextView firstPageHint = firstPage.findViewById(ViewIds.first_page_hint);
            firstPageHint.setText(StringIds.first_page_hint);
        }

        viewList.add(firstPage);
        viewList.add(LayoutInflater.from(this).inflate(LayoutIds.guide_page_2, null));

        View pageThree = LayoutInflater.from(this).inflate(LayoutIds.guide_page_3, null);
        ImageView pageThreeImgView = pageThree.findViewById(ViewIds.image);
        pageThreeImgView.setImageResource(ImageIds.ic_guide_image_download);
        viewList.add(pageThree);

        GuidePagerAdapter adapter = new GuidePagerAdapter(viewList);
        viewPager.setAdapter(adapter);
        indicator.setViewPager(viewPager);

        // updateActionLabel runs only when a page is selected, so the label is recomputed as the
        // user moves between pages.
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                updateActionLabel();
            }
        });
    }

    private void bindViews() {
        viewPager = findViewById(ViewIds.view_pager);
        indicator = findViewById(ViewIds.indicator);
        actionButton = findViewById(ViewIds.action_btn);
        skipButton = findViewById(ViewIds.skip_view);
        actionButton.setOnClickListener(this::onActionClick);
        skipButton.setOnClickListener(this::onSkipClick);
    }

    private void onActionClick(View view) {
        onNextOrOpenApp();
    }

    private void onSkipClick(View view) {
        finishGuide();
    }

    /**
     * Pages 0 and 1 advance to the next page. Otherwise the first installed package in list order is
     * launched and the guide closes; with none installed it just closes.
     */
    private void onNextOrOpenApp() {
        // Index 2 is the third and last page; earlier pages scroll forward with animation.
        if (viewPager.getCurrentItem() < 2) {
            viewPager.setCurrentItem(viewPager.getCurrentItem() + 1, true);
        } else {
            // The list order sets the priority: the first installed package wins.
            List<String> packages = Arrays.asList(
                    BaseConstants.Packages.SPOTIFY,
                    "com.apple.android.music",
                    BaseConstants.Packages.YT_MUSIC
            );
            for (String pkg : packages) {
                // The YT_MUSIC package is skipped while the feature switch is off, matching
                // updateActionLabel.
                if (BaseConstants.Packages.YT_MUSIC.equals(pkg) && !FeatureSwitchUtils.isYtbAutoEnabled()) {
                    continue;
                }
                if (ThreadUtils.isAppInstalled(this, pkg)) {
                    ThreadUtils.openPackage(this, pkg);
                    finish();
                    break;
                }
            }

            // This also closes the guide when no package matched, so the last page's button always
            // ends the guide.
            finish();
        }
    }

    private void finishGuide() {
        finish();
    }

    /**
     * Serves prebuilt page views, so pages are added and removed but never inflated again.
     */
    class GuidePagerAdapter extends PagerAdapter {
        private List<View> pages;

        public GuidePagerAdapter(List<View> pages) {
            this.pages = pages;
        }

        @Override
        public int getCount() {
            return pages.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // Identity match, because instantiateItem returns the page view itself as the key.
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // The same View instance is reused each time its position is instantiated.
            View view = pages.get(position);
            container.addView(view);
            return view;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // The view is looked up by position, so this relies on the page list never changing
            // while it is attached.
            container.removeView(pages.get(position));
        }
    }

    /**
     * The label uses the same skip rule and package order as onNextOrOpenApp, so it names the app
     * that the button would open.
     */
    private void updateActionLabel() {
        if (viewPager.getCurrentItem() < 2) {
            actionButton.setText(StringIds.next_step_label);
        } else {
            List<String> packages = Arrays.asList(
                    BaseConstants.Packages.SPOTIFY,
                    "com.apple.android.music",
                    BaseConstants.Packages.YT_MUSIC
            );
            for (String pkg : packages) {
                if (BaseConstants.Packages.YT_MUSIC.equals(pkg) && !FeatureSwitchUtils.isYtbAutoEnabled()) {
                    continue;
                }
                if (ThreadUtils.isAppInstalled(this, pkg)) {
                    String appName = ThreadUtils.getAppLabel(this, pkg);
                    actionButton.setText(getString(StringIds.open_app_label, appName));
                    return;
                }
            }

            // With no candidate installed, the button shows the platform's "OK" string.
            actionButton.setText(android.R.string.ok);
        }
    }

    @Override
    protected boolean isDefaultEnabled() {
        return false;
    }

}
