/*
 * Turns the profile URL in the "url" extra into a user and opens the posts task screen for them. A
 * loading dialog stays up while a background task asks WebSourceFetcher for the page and pulls the
 * user id and picture URL out of the page text with a regular expression. The worker waits up to
 * 10 seconds for a result, then hands the user, or null, to the main thread. The dialog is
 * dismissed and the screen closed whether the user is found, not found, or the URL is empty.
 */
package com.torlabex.instagram.ui;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import app.base.ToolbarBaseActivity;
import dialog.LoadingDialog;
import toast.ToastUtils;

import com.torlabex.download.engine.parse.ins.model.User;
import com.torlabex.download.engine.util.WebSourceFetcher;
import com.torlabex.instagram.R;
import com.dalmelia.lib.logger.SLogger;
import com.dalmelia.lib.uitls.TaskExecutor;
import com.dalmelia.lib.uitls.ThreadUtils;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ProfileParsingActivity extends ToolbarBaseActivity {
    /**
     * Created and shown at the start of onCreate, before any exit path, so dismissAndFinish always
     * has a dialog to dismiss.
     */
    LoadingDialog loadingDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        loadingDialog = new LoadingDialog(this);
        loadingDialog.show();

        String url = getIntent().getStringExtra("url");
        // A null or empty URL fails at once with an error toast.
        if (TextUtils.isEmpty(url)) {
            ToastUtils.error(this, R.string.operation_failed).show();
            dismissAndFinish();
            return;
        }

        loadUserAsync(url);
    }

    private void dismissAndFinish() {
        loadingDialog.dismiss();
        finish();
    }

    private void loadUserAsync(String url) {
        TaskExecutor.execute(() -> resolveUser(url));
    }

    private void onUserLoaded(User user) {
        if (user == null) {
            ToastUtils.error(getContext(), R.string.operation_failed).show();
            dismissAndFinish();
            return;
        }

        Intent intent = new Intent(getContext(), InsPostsTaskActivity.class);
        intent.putExtra("user", user);
        // Starts the posts screen in a new task and clears any screens above an existing instance.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);

        dismissAndFinish();
    }

    private void resolveUser(String url) {
        // fetchUser blocks on a latch, so this runs on the executor thread.
        User user = fetchUser(url);
        ThreadUtils.runOnUiThread(() -> onUserLoaded(user));
    }

    private User fetchUser(String url) {
        // Released only when a non-null user is stored, so a failed parse leaves the wait running
        // until its 10 second limit.
        final CountDownLatch countDownLatch = new CountDownLatch(1);
        // A one-element array lets the anonymous callback hand its result back to this method.
        final User[] resolvedUser = new User[1];

        WebSourceFetcher.getInstance().fetchSource(url, new WebSourceFetcher.WebSourceCallback() {
            @Override
            public boolean isSourceReady(String url) {
                return false;
            }

            @Override
            public void onSourceReady(String url, Object response) {
                storeUser(url, (User) response);
            }

            @Override
            public User getCachedSource(String content) {
                String name = getIntent().getStringExtra("userName");
                // The url used here is fetchUser's parameter, since this callback gets only the
                // page content; the name comes from the "userName" extra.
                return parseUser(name, url, content);
            }

            @Override
            public void onRequestUrl(String url) {
            }

            // Not part of the callback interface; onSourceReady calls it to store the result.
            public void storeUser(String url, User user) {
                resolvedUser[0] = user;
                if (user != null) {
                    countDownLatch.countDown();
                }
            }
        });

        try {
            // Returns after a release or 10 seconds, and the stored value, possibly null, is
            // returned either way.
            countDownLatch.await(10, TimeUnit.SECONDS);
        } catch (InterruptedException e) {

        }

        return resolvedUser[0];
    }

    private User parseUser(String name, String url, String responseContent) {
        // matches "props":{"id":"<id>","profile_pic_url":"<url>"
        Pattern pattern = Pattern.compile("\"props\":\\{\"id\":\"(.+?)\",\"profile_pic_url\":\"(.+?)\"", Pattern.DOTALL);
        Matcher matcher = pattern.matcher(responseContent);
        // Page text without the pattern gives null, which the caller reports as a failure.
        if (!matcher.find()) {
            return null;
        }

        User user = null;
        try {
            user = new User();
            user.setProfile_pic_url(matcher.group(2));
            user.setUsername(name);
            // If the id is not a valid long, the exception is swallowed and the user is still
            // returned, with picture and name set but pk not set here.
            user.setPk(Long.parseLong(matcher.group(1)));
            SLogger.d("parse user profile, url: " + url + ", name: " + user.getUsername() + ", id: " + user.getPk());
        } catch (Exception e) {
        }
        return user;
    }
}
