/*
 * First-run guide that shows three pages, inflated up front, in a ViewPager with a circle
 * indicator. The action button moves forward one page at a time; on the last page it opens the
 * app's main screen and calls markGuide with key_show_music_guide set to false. The skip button
 * only finishes the activity. A page-change listener swaps the button label between next and done.
 */
package com.torlabex.music.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.torlabex.whatsapp.sticker.base.BaseConstants;
import com.dalmelia.lib.uitls.SharePreferenceManager;

import java.util.ArrayList;
import java.util.List;

import me.relex.circleindicator.CircleIndicator;

import guide.BaseGuideActivity;
import res.AppIds;
import res.AppLayouts;
import res.AppStrings;

public class MusicGuideActivity extends BaseGuideActivity {
    private ViewPager pager;
    private CircleIndicator indicator;
    private TextView nextButton;
    private View skipButton;

    private void bindViews() {
        pager = findViewById(AppIds.pager);
        indicator = findViewById(AppIds.indicator);
        nextButton = findViewById(AppIds.actionButton);
        skipButton = findViewById(AppIds.skipButton);
        nextButton.setOnClickListener(this::onNextClick);
        skipButton.setOnClickListener(this::onSkipClick);
    }

    private void onNextClick(View view) {
        goNext();
    }

    private void onSkipClick(View view) {
        closeGuide();
    }

    /**
     * Index 2 is the last of the three pages built in onCreate; adding or removing a page means
     * changing this bound and the one in updateButtonText. The main-action intent is limited to
     * this package, and CLEAR_TOP brings an existing main activity forward instead of stacking a
     * new one on top of it.
     */
    private void goNext() {
        if (pager.getCurrentItem() < 2) {
            pager.setCurrentItem(pager.getCurrentItem() + 1, true);
        } else {
            Intent intent = new Intent();
            intent.setAction(BaseConstants.getMainAction());
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.setPackage(getPackageName());
            startActivity(intent);
            finish();
            SharePreferenceManager.markGuide("key_show_music_guide", false);
        }
    }

    /**
     * Unlike goNext, this does not call markGuide.
     */
    private void closeGuide() {
        finish();
    }

    /**
     * Called only from onPageSelected, so on the first page the label is whatever the layout sets.
     */
    private void updateButtonText() {
        if (pager.getCurrentItem() == 2) {
            nextButton.setText(AppStrings.doneText);
        } else {
            nextButton.setText(AppStrings.nextText);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(AppLayouts.guideLayout);
        bindViews();

        List<View> pages = new ArrayList<>();
        pages.add(LayoutInflater.from(this).inflate(AppLayouts.guidePage1, null));
        pages.add(LayoutInflater.from(this).inflate(AppLayouts.guidePage2, null));
        pages.add(LayoutInflater.from(this).inflate(AppLayouts.guidePage3, null));

        GuidePagerAdapter adapter = new GuidePagerAdapter(pages);
        pager.setAdapter(adapter);
        indicator.setViewPager(pager);

        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                updateButtonText();
            }
        });
    }

    @Override
    protected boolean usesCustomLayout() {
        return false;
    }

    /**
     * Uses the views built in onCreate and adds and removes those same instances. instantiateItem
     * can add a view again only because destroyItem took it out of the container first.
     * isViewFromObject compares by identity because the page view itself is returned as the key.
     */
    class GuidePagerAdapter extends PagerAdapter {
        private List pages;

        public GuidePagerAdapter(List pages) {
            this.pages = pages;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) pages.get(position));
        }

        @Override
        public int getCount() {
            return pages.size();
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            View view = (View) pages.get(position);
            container.addView(view);
            return view;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }
    }
}
