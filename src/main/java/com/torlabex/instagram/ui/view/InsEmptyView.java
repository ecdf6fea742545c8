/*
 * Shows a login prompt while no login cookie exists for the Instagram login URL and hides it once
 * login succeeds. Tapping the prompt opens a web login screen through the hosting
 * ToolbarBaseActivity. A successful result posts an InsLoginEvent on the default EventBus. While
 * attached, the view listens on that bus, so a login finished from any screen hides the prompt.
 */
package com.torlabex.instagram.ui.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import app.base.ToolbarBaseActivity;

import com.torlabex.download.engine.ui.ThirdWebLoginActivity;
import com.torlabex.download.engine.util.CookieUtils;
import com.torlabex.instagram.event.InsLoginEvent;

import config.InstagramUrlConfig;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import org.greenrobot.eventbus.ThreadMode;

import res.Ids;
import res.Layouts;
import res.Strings;

public class InsEmptyView extends LinearLayout {
    /**
     * Both fields point at the same login_layout view: clicks are wired on mLoginVG, and
     * visibility changes go through loginVG.
     */
    private View mLoginVG, loginVG;

    public InsEmptyView(Context context) {
        this(context, null);
    }

    public InsEmptyView(Context context, AttributeSet attrs) {
        super(context, attrs);

        LayoutInflater.from(context).inflate(Layouts.view_ins_empty, this);
        bindView(this);
        // onShow must run after bindView because it needs loginVG. The first visibility comes from
        // the stored cookie.
        onShow();
    }

    private void bindView(View parent) {
        loginVG = parent.findViewById(Ids.login_layout);
        mLoginVG = parent.findViewById(Ids.login_layout);
        mLoginVG.setOnClickListener(v -> onLoginBtnClicked());
    }

    private void onLoginBtnClicked() {
        Intent intent = new Intent(getContext(), ThirdWebLoginActivity.class);
        intent.putExtra("title", getContext().getString(Strings.ins_login_title));
        intent.putExtra("loginUrl", InstagramUrlConfig.getLoginUrl());
        ((ToolbarBaseActivity) getContext()).startForResult(intent, (requestCode, resultCode, data) -> {
            if (resultCode == Activity.RESULT_OK) {
                EventBus.getDefault().post(new InsLoginEvent());
                loginVG.setVisibility(GONE);
            }
        });
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        EventBus.getDefault().unregister(this);
    }

    /**
     * MAIN mode delivers on the UI thread, so the visibility change is made directly even when the
     * event was posted from another thread.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onLoginMessageReceived(InsLoginEvent event) {
        loginVG.setVisibility(GONE);
    }

    public void onShow() {
        loginVG.setVisibility(CookieUtils.isLogin(InstagramUrlConfig.getLoginUrl()) ? GONE : VISIBLE);
    }
}
