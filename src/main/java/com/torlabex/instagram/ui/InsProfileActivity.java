/*
 * Shows another user's avatar and follower and following counts in a transparent screen, for the
 * id passed as the "userId" extra; a missing id finishes at once. loadProfile shows the loading
 * view and requests a ProfileInfo through InsRequest. Failure toasts and finishes; success stores
 * the result in profileInfo, binds it and reveals the container. The click handlers read that
 * stored profile: the profile button opens the user's Instagram page, the avatar opens a
 * story-style preview of the profile pictures, and both then finish. finish is overridden so every
 * exit skips the transition animation.
 */
package com.torlabex.instagram.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.CircleCrop;
import com.bumptech.glide.request.RequestOptions;
import com.torlabex.download.engine.model.SourceInfo;
import com.torlabex.download.engine.parse.ins.model.Hd_profile_pic_versions;
import com.torlabex.download.engine.parse.ins.model.InsItemWrapper;
import com.torlabex.download.engine.parse.ins.model.ProfileInfo;
import com.torlabex.download.engine.parse.ins.model.User;
import com.torlabex.whatsapp.sticker.base.Framework;
import com.torlabex.whatsapp.sticker.util.ActivityUtils;
import com.dalmelia.lib.uitls.SharePreferenceManager;
import com.dalmelia.lib.uitls.ThreadUtils;
import com.dalmelia.lib.widget.BreatheView;

import action.UserActions;
import app.base.ToolbarBaseActivity;
import config.InstagramUrlConfig;
import instagram.parse.InsRequest;
import toast.ToastUtils;

import java.lang.reflect.Type;
import java.util.ArrayList;

public class InsProfileActivity extends ToolbarBaseActivity {
    private ImageView avatarView;
    private TextView followerCountView;
    private TextView followingCountView;
    private ViewGroup loadingView;
    private ViewGroup profileContainer;
    private BreatheView breatheView;
    /**
     * Set only in the request's onSuccess; openUserPage and openStoryPreview read the user from
     * it.
     */
    private ProfileInfo profileInfo;

    private View profileButton;
    private View closeButton;

    @Override
    protected boolean usesCustomLayout() {
        return false;
    }

    @Override
    protected boolean useTransparentStyle() {
        return true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(res.Layouts.activityInsProfile);

        initViews();
        String userId = getIntent().getStringExtra("userId");
        // Without an id, no request is made and the screen closes.
        if (TextUtils.isEmpty(userId)) {
            finish();
            return;
        }
        loadProfile(userId);
    }

    private void initViews() {
        avatarView = findViewById(res.Ids.avatarView);
        followerCountView = findViewById(res.Ids.followerCountView);
        followingCountView = findViewById(res.Ids.followingCountView);
        loadingView = findViewById(res.Ids.loadingView);
        profileContainer = findViewById(res.Ids.profileContainer);
        breatheView = findViewById(res.Ids.breatheView);

        profileButton = findViewById(res.Ids.profileButton);
        closeButton = findViewById(res.Ids.closeButton);
        profileButton.setOnClickListener(this::onProfileButtonClicked);
        avatarView.setOnClickListener(this::onAvatarClicked);
        closeButton.setOnClickListener(this::onCloseClicked);
    }

    /**
     * Shown after every successful load until the "key_show_ins_profile_click" flag is cleared.
     * dismissBreatheGuide clears it only when the avatar preview opens while the guide is on
     * screen.
     */
    private void showBreatheGuide(Context context) {
        final String recordName = "key_show_ins_profile_click";
        if (!SharePreferenceManager.showGuide(recordName, true)) {
            return;
        }

        breatheView.setVisibility(View.VISIBLE);
        breatheView.setInterval(2000)
                .setCoreRadius(5).setDiffusMaxWidth(context.getResources().getDimensionPixelOffset(res.Dimens.breatheDiffusWidth))
                .setDiffusColor(context.getResources().getColor(res.Colors.breatheDiffusColor))
                .setCoreColor(0).onStart();
    }

    private void hideLoading() {
        loadingView.setVisibility(View.GONE);
    }

    private void onProfileButtonClicked(View v) {
        openUserPage();
    }

    private void onAvatarClicked(View v) {
        openStoryPreview();
    }

    private void onCloseClicked(View v) {
        closeActivity();
    }

    private void loadProfile(String userId) {
        showLoading();
        InsRequest.requestProfile(userId, new InsRequest.RequestCallback<ProfileInfo>() {
            @Override
            public Type getType() {
                return ProfileInfo.class;
            }

            @Override
            public void onFailure(String requestUrl, int status, String response) {
                // The toast uses Framework's context rather than the activity, which is finished
                // on the next lines.
                ToastUtils.makeText(Framework.getContext(), res.Strings.loadFailedMessage).show();
                hideLoading();
                InsProfileActivity.this.finish();
            }

            @Override
            public void onSuccess(String requestUrl, ProfileInfo profile, String content) {
                // The response can arrive after the screen was closed, in which case binding is
                // skipped.
                if (!ThreadUtils.isActivityAlive(InsProfileActivity.this)) {
                    return;
                }

                profileInfo = profile;
                bindProfileInfo(profileInfo);
                profileContainer.setVisibility(View.VISIBLE);

                showBreatheGuide(InsProfileActivity.this);
            }
        });
    }

    /**
     * Opens the page by username when a user is present, and finishes in either case.
     */
    private void openUserPage() {
        if (profileInfo.getUser() != null) {
            UserActions.openInstagramProfile(this, profileInfo.getUser().getUsername());
        }
        finish();
    }

    /**
     * Builds one single-item wrapper per HD picture version, each owned by the profile's user.
     * Example: three HD versions give three wrappers of one media item each; with no HD list, one
     * wrapper is built from getProfileUrl. A null user returns without opening anything or
     * finishing.
     */
    private void openStoryPreview() {
        ArrayList<InsItemWrapper> wrapperList = new ArrayList<>();
        User user = profileInfo.getUser();
        if (user == null) {
            return;
        }
        if (user.getHd_profile_pic_versions() != null) {
            for (Hd_profile_pic_versions hd : profileInfo.getUser().getHd_profile_pic_versions()) {
                InsItemWrapper wrapper = new InsItemWrapper();
                wrapper.sourceWebsiteUrl = InstagramUrlConfig.getSourceUrl();
                wrapper.owner = profileInfo.getUser();
                wrapper.addMediaItem(new SourceInfo.MediaItem(1,
                        hd.getUrl()));
                wrapperList.add(wrapper);
            }
        } else {
            InsItemWrapper wrapper = new InsItemWrapper();
            wrapper.sourceWebsiteUrl = InstagramUrlConfig.getSourceUrl();
            wrapper.owner = profileInfo.getUser();
            wrapper.addMediaItem(new SourceInfo.MediaItem(1,
                    user.getProfileUrl()));
            wrapperList.add(wrapper);
        }

        Intent intent = new Intent(this, InsStoryPreviewActivity.class);
        intent.putExtra("data", wrapperList);
        // With FLAG_ACTIVITY_CLEAR_TOP, an InsStoryPreviewActivity already in the task has the
        // activities above it cleared instead of a second copy stacking on top.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);

        // This is the only place the profile-click guide flag gets cleared.
        dismissBreatheGuide();
        finish();
    }

    private void closeActivity() {
        finish();
    }

    /**
     * Hides the loading view first; a missing user finishes the screen. The avatar is loaded
     * circle-cropped only for a non-empty URL; otherwise the view keeps its layout image.
     */
    private void bindProfileInfo(ProfileInfo profileInfo) {
        hideLoading();
        User user = profileInfo.getUser();
        if (user == null) {
            finish();
            return;
        }

        RequestOptions requestOptions = RequestOptions.bitmapTransform(new CircleCrop());
        if (!TextUtils.isEmpty(user.getProfile_pic_url())) {
            Glide
                    .with(this).load(user.getProfile_pic_url())
                    .placeholder(res.Drawables.defaultAvatar)
                    .apply(requestOptions)
                    .into(avatarView);
        }
        followerCountView.setText(ActivityUtils.formatCount(user.getFollower_count()));
        followingCountView.setText(ActivityUtils.formatCount(user.getFollowing_count()));

    }

    private void showLoading() {
        loadingView.setVisibility(View.VISIBLE);
    }

    private void dismissBreatheGuide() {
        // isShown is true only when the view and all its ancestors are visible, so the flag is
        // marked only if the guide was actually displayed.
        if (breatheView != null && breatheView.isShown()) {
            breatheView.onStop();
            SharePreferenceManager.markGuide("key_show_ins_profile_click", false);
        }
    }

    @Override
    public void finish() {
        super.finish();
        // Called after super.finish, disabling the exit animation for every finish path, including
        // the ones in callbacks.
        overridePendingTransition(0, 0);
    }
}
