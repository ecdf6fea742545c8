/*
 * Shows a channel's "about" details. The description comes with the launching intent, and the
 * other fields come from a request keyed by the channel's canonical base URL. onCreate reads the
 * "channel" extra, binds the views, then starts that request. On success, dispatchAbout moves to
 * the UI thread, and updateAbout fills the views there.
 */
package com.galvalia.app.youtube.ui;

import app.resids.LayoutIds2;
import app.resids.StringRes;
import app.resids.ViewIds;
import app.youtube.list2.LinkAdapter;

import guide.BaseGuideActivity;
import api.ApiUrls;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.galvalia.app.youtube.api.model.YTChannel;
import com.galvalia.app.youtube.api.request.YTDataHelper;
import com.galvalia.app.youtube.api.request.YTReqListener;
import com.google.android.gms.common.util.CollectionUtils;
import com.dalmelia.lib.uitls.ThreadUtils;

public class YTChannelAboutActivity extends BaseGuideActivity {

    private TextView descriptionView;
    private TextView canonicalUrlView;
    private TextView joinedDateView;
    private TextView countryView;
    private TextView viewsCountView;
    private RecyclerView linksView;

    private YTChannel channel;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The extra must be a serialized YTChannel. Without it the activity finishes before
        // setContentView, so initViews and the request never run.
        channel = (YTChannel) getIntent().getSerializableExtra("channel");
        if (channel == null) {
            finish();
            return;
        }

        setContentView(LayoutIds2.channelAbout);
        initViews();

        setTitle(channel.title);
        // A null or empty description leaves the text view as the layout defines it.
        if (!TextUtils.isEmpty(channel.getDescription())) {
            descriptionView.setText(channel.getDescription());
        }

        // Errors are ignored, so on failure the screen keeps only the title and description.
        YTDataHelper.getChannelAbout(channel.getCanonicalBaseUrl(), new YTReqListener() {
            @Override
            public void onSuccess(Object data) {
                dispatchAbout((YTChannel.About) data);
            }

            @Override
            public void onError(String msg, int code, String errorCode) {
            }
        });
    }

    private void initViews() {
        descriptionView = findViewById(ViewIds.descriptionText);
        canonicalUrlView = findViewById(ViewIds.urlText);
        joinedDateView = findViewById(ViewIds.joinedDateText);
        countryView = findViewById(ViewIds.countryText);
        viewsCountView = findViewById(ViewIds.viewsCountText);
        linksView = findViewById(ViewIds.recyclerView);
    }

    private void dispatchAbout(YTChannel.About about) {
        // The listener may be called off the main thread, and the views must be updated on the UI
        // thread.
        ThreadUtils.runOnUiThread(() -> {
            updateAbout(about);
        });
    }

    private void updateAbout(YTChannel.About about) {
        // The site URL prefix becomes part of the format pattern, and the canonical base URL fills
        // its single %s. For a prefix P and a base "@abc" the text is "P@abc".
        canonicalUrlView.setText(String.format(ApiUrls.getYoutubeUrl() + "%s", channel.canonicalBaseUrl));

        // Each optional field is made visible only when its value is non-empty. Otherwise its view
        // keeps the visibility the layout gives it.
        if (!TextUtils.isEmpty(about.joinedDate)) {
            joinedDateView.setText(about.joinedDate);
            joinedDateView.setVisibility(View.VISIBLE);
        }

        if (!TextUtils.isEmpty(about.country)) {
            countryView.setText(about.country);
            countryView.setVisibility(View.VISIBLE);
        }

        if (!TextUtils.isEmpty(about.viewsCount)) {
            viewsCountView.setText(getString(StringRes.viewsCount, about.viewsCount));
            viewsCountView.setVisibility(View.VISIBLE);
        }

        // A null or empty links list hides the list. Otherwise a vertical list shows the links
        // through a LinkAdapter.
        if (CollectionUtils.isEmpty(about.links)) {
            linksView.setVisibility(View.GONE);
        } else {
            LinearLayoutManager layoutManager = new LinearLayoutManager(getContext(), RecyclerView.VERTICAL, false);
            linksView.setLayoutManager(layoutManager);

            RecyclerView.Adapter linkAdapter = new LinkAdapter(getContext(), about.links);
            linksView.setAdapter(linkAdapter);
        }
    }
}
