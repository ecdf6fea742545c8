/*
 * Shows the details of one identified track: the Metadata extra is handed to the detail view. The
 * screen uses a transparent status bar without light styling, shows no navigation icon and closes
 * without an animation.
 */
package com.galvalia.music.base.ui;

import android.os.Bundle;

import com.galvalia.music.base.lyrics.Metadata;
import com.galvalia.music.base.lyrics.view.IdentifyTrackDetailView;

import app.base.ToolbarBaseActivity;
import app.resources.LayoutIds;
import resources.ViewIds;

public class IdentifyTrackDetailActivity extends ToolbarBaseActivity {

    private IdentifyTrackDetailView detailView;

    @Override
    protected boolean usesCustomLayout() {
        return false;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutIds.identifyTrackDetailLayout);
        initViews();
        Metadata metadata = (Metadata) getIntent().getSerializableExtra("metadata");
        // With no metadata extra, the detail view is left as inflated.
        if (metadata != null) {
            detailView.attachMetadata(metadata, false);
        }
    }

    private void initViews() {
        detailView = findViewById(ViewIds.trackDetailView);
    }

    @Override
    public void finish() {
        super.finish();
        // Zero animation ids drop the exit transition.
        overridePendingTransition(0, 0);
    }

    @Override
    public boolean showsNavigationIcon() {
        return false;
    }

    @Override
    protected boolean isLightStatusBar() {
        return false;
    }

    @Override
    protected boolean isTransparentStatusBar() {
        return true;
    }
}
