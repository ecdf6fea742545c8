/*
 * Shows one user's content in three tabs: posts, stories and IGTV. The "user" extra must hold a
 * user with an id, or the screen closes. Each tab fragment gets the intent's extras as arguments,
 * and the toolbar shows the username with a post count or the full name below it. The avatar is
 * fetched with Glide on a background task, scaled, and set as the toolbar logo on the main thread.
 * The options menu opens the user's profile.
 */
package com.torlabex.instagram.ui;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import app.instagram.fragment.IgtvFragment;
import app.instagram.fragment.PostsFragment;
import app.instagram.fragment.StoryFragment;
import guide.BaseGuideActivity;
import image.BitmapUtils;
import pager.TabPagerAdapter;

import com.bumptech.glide.Glide;
import com.google.android.material.tabs.TabLayout;
import com.torlabex.download.engine.parse.ins.model.User;
import com.torlabex.instagram.R;
import com.torlabex.whatsapp.sticker.base.Framework;
import com.dalmelia.lib.logger.SLogger;
import com.dalmelia.lib.uitls.TaskExecutor;
import com.dalmelia.lib.uitls.ThreadUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

public class InsUserFeedDataActivity extends BaseGuideActivity {
    private User user;
    private TabLayout tabLayout;
    private ViewPager viewPager;
    /**
     * Holds the tab fragments in the same order as the user_feed_tabs title array they are paired
     * with.
     */
    private List fragments = new ArrayList();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ins_user_feed_data);
        initViews();

        user = (User) getIntent().getSerializableExtra("user");
        if (user == null || TextUtils.isEmpty(user.getUserId())) {
            finish();
            return;
        }

        setTitleText(user.getUsername());
        // A user with 0 posts shows the full name; with 42 posts the subtitle is "42".
        getToolbar().setSubtitle(user.getPostsCount() == 0 ? user.getFull_name() : String.valueOf(user.getPostsCount()));
        loadAvatarAsync(user.getProfile_pic_url());
        setupFragments();
        TabPagerAdapter pagerAdapter = new TabPagerAdapter(getSupportFragmentManager(), fragments, getResources().getStringArray(R.array.user_feed_tabs));
        viewPager.setAdapter(pagerAdapter);
        tabLayout.setupWithViewPager(viewPager);

        getToolbar().setElevation(0);
        // A limit of 3 keeps all three tab fragments alive when switching tabs.
        viewPager.setOffscreenPageLimit(3);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_user_feed, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Any menu item opens the profile screen for this user's id.
        Intent intent = new Intent(getContext(), InsProfileActivity.class);
        intent.putExtra("userId", user.getUserId());
        startActivity(intent);
        return true;
    }

    private void initViews() {
        viewPager = findViewById(R.id.feed_view_pager);
        tabLayout = findViewById(R.id.tab_layout);
    }

    private void setupFragments() {
        Bundle args = new Bundle();
        // All three fragments receive the same Bundle instance, holding every intent extra
        // including "user".
        args.putAll(getIntent().getExtras());
        Fragment fragment = new PostsFragment();
        fragment.setArguments(args);
        fragments.add(fragment);

        fragment = new StoryFragment();
        fragment.setArguments(args);
        fragments.add(fragment);

        fragment = new IgtvFragment();
        fragment.setArguments(args);
        fragments.add(fragment);
    }

    private void setToolbarLogo(Bitmap bitmap) {
        getToolbar().setLogo(new BitmapDrawable(getResources(), bitmap));
        getToolbar().setContentInsetStartWithNavigation(0);
    }

    private void loadAvatar(String imgUrl) {
        // submit returns a future, so the bitmap is fetched without a target view and read with a
        // blocking get.
        Future future = Glide.with(Framework.getContext())
                .asBitmap()
                .load(imgUrl)
                .submit();
        try {
            // Waits up to 10 seconds; a timeout or load failure throws and ends up in the log
            // below, leaving the toolbar without a logo.
            Bitmap bitmap = (Bitmap) future.get(10, TimeUnit.SECONDS);
            if (bitmap != null) {
                int size = getResources().getDimensionPixelSize(R.dimen.avatar_size);
                // Scaled to the avatar_size dimension before it is used as the logo.
                bitmap = BitmapUtils.scaleBitmap(bitmap, size);
                Bitmap finalBitmap = bitmap;
                // The toolbar is touched only on the main thread, so the scaled bitmap is posted
                // there.
                ThreadUtils.runOnUiThread(() -> setToolbarLogo(finalBitmap));
            }
        } catch (Exception e) {
            SLogger.e("Cant update avatar, error:" + e.getMessage(), e);
        }
    }

    private void loadAvatarAsync(String imgUrl) {
        TaskExecutor.execute(() -> loadAvatar(imgUrl));
    }
}
