/*
 * Shows three follow counts for the logged-in account. onCreate fills the three rows with
 * placeholders and runs computeFollowStats on TaskExecutor. That method reads the following and
 * follower sets from InsDBHelper, works out the set differences and posts their sizes to the UI
 * thread. Tapping a row opens the matching user-list activity, which loads its own list through
 * its provider, separately from these counts.
 */
package com.torlabex.instagram.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.torlabex.download.engine.util.AccountHelper;
import com.torlabex.instagram.db.InsDBHelper;
import com.torlabex.whatsapp.sticker.base.Framework;
import com.dalmelia.lib.uitls.TaskExecutor;
import com.dalmelia.lib.uitls.ThreadUtils;
import com.dalmelia.lib.widget.SettingItemView;

import java.util.HashSet;
import java.util.Set;

import guide.BaseGuideActivity;
import res.Strings;

public class InsFollowAnalysisActivity extends BaseGuideActivity {
    private SettingItemView unFollowerMeItem;
    private SettingItemView unFollowingItem;
    private SettingItemView bothFollowItem;

    private void initViews() {
        unFollowerMeItem = findViewById(res.Ids.un_follower_me_item);
        unFollowingItem = findViewById(res.Ids.un_following_item);
        bothFollowItem = findViewById(res.Ids.both_follow_item);

        unFollowerMeItem.setOnClickListener(v -> onUnFollowerMeClick(v));
        unFollowingItem.setOnClickListener(v -> onUnFollowingClick(v));
        bothFollowItem.setOnClickListener(v -> onBothFollowClick(v));
    }

    private void onUnFollowerMeClick(View view) {
        openUnFollowerMe();
    }

    private void onUnFollowingClick(View view){
        openUnFollowing();
    }

    private void onBothFollowClick(View view) {
        openBothFollow();
    }

    private void openBothFollow() {
        Intent intent = new Intent(this, InsBothFollowActivity.class);
        startActivity(intent);
    }

    private void openUnFollowerMe() {
        Intent intent = new Intent(this, InsUnFollowerMeActivity.class);
        startActivity(intent);
    }

    private void openUnFollowing() {
        Intent intent = new Intent(this, InsIUnFollowingActivity.class);
        startActivity(intent);
    }

    private void computeFollowStats() {
        // Runs on a TaskExecutor thread, started from onCreate, so these database reads stay off
        // the UI thread.
        Set followings = InsDBHelper.getFollowingSet(Framework.getContext(), AccountHelper.getUserId(), null);

        Set followers = InsDBHelper.getFollowerSet(Framework.getContext(), AccountHelper.getUserId(), null);

        // Followings minus followers: the unfollowers list (UnFollowerMeProvider). Followers
        // {a,b,c} and followings {b,c,d} give {d}.
        Set unFollowerMeUsers = new HashSet(followings);
        // The difference is taken on a fresh HashSet copy, so followings and followers stay whole
        // for the later differences. Users are matched by their equals and hashCode.
        unFollowerMeUsers.removeAll(new HashSet(followers));

        // Followers minus followings: those not followed back (IUnFollowProvider); here {a}.
        Set unFollowingUsers = new HashSet(followers);
        unFollowingUsers.removeAll(new HashSet(followings));

        // Followers minus those not followed back is the intersection; the same example gives
        // {b,c}.
        Set bothFollowUsers = new HashSet(followers);
        bothFollowUsers.removeAll(new HashSet(unFollowingUsers));

        // Views may only be changed on the UI thread, so the three sizes are posted there. The
        // sets are effectively final locals captured by the Runnable.
        ThreadUtils.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                unFollowerMeItem.setItemValue(String.valueOf(unFollowerMeUsers.size()));
                unFollowingItem.setItemValue(String.valueOf(unFollowingUsers.size()));
                bothFollowItem.setItemValue(String.valueOf(bothFollowUsers.size()));
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(res.Layouts.activity_ins_follow_analysis);

        initViews();
        setTitleText(getString(Strings.follow_analysis_title_format, getString(Strings.follow_analysis_title_first), getString(Strings.follow_analysis_title_second)));

        // The placeholders stay until the background computation posts the real counts.
        unFollowerMeItem.setItemValue(getString(Strings.value_placeholder));
        unFollowingItem.setItemValue(getString(Strings.value_placeholder));
        bothFollowItem.setItemValue(getString(Strings.value_placeholder));
        TaskExecutor.execute(new Runnable() {
            @Override
            public void run() {
                computeFollowStats();
            }
        });
    }
}
