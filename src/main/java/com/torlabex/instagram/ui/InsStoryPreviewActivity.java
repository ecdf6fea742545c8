/*
 * Shows a list of story items full screen in a pager, one page per item. The list comes from the
 * "data" extra, read on a background task and handed to the adapter on the main thread, and the
 * pager opens at the "position" extra. Each page change updates the page counter and sends the
 * selected item as a local broadcast. The download, repost and share buttons each act on the item
 * under the current page. Results of activities started through startForResult come back through
 * onActivityResult to the same delegate.
 */
package com.torlabex.instagram.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import app.ui.adapter2.InsStoryPagerAdapter;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import app.instagram.fragment.MediaItemFragment;
import app.repost.DownloadSelectTask;
import app.repost.InsRepostLauncher;
import app.repost.InsShareLauncher;
import transform.StoryPageTransformer;

import com.torlabex.download.engine.parse.ins.model.InsItemWrapper;
import com.torlabex.instagram.R;
import com.torlabex.whatsapp.sticker.base.Framework;
import com.dalmelia.lib.uitls.TaskExecutor;
import com.dalmelia.lib.uitls.ThreadUtils;
import com.dalmelia.library.base.ui.ActivityResultDelegate;
import com.dalmelia.library.base.ui.BaseViewActivity;

import java.io.Serializable;
import java.util.List;

public class InsStoryPreviewActivity extends BaseViewActivity implements InsStoryPagerAdapter.OnPageSelectedListener {
    private View headerView;
    protected InsStoryPagerAdapter pagerAdapter;
    private ViewPager viewPager;
    private TextView indexText;
    private ViewGroup bottomBar;
    private View downloadButton;
    private View repostButton;
    private View shareButton;
    /**
     * Stays null until setupAdapter runs; its elements are read back as InsItemWrapper.
     */
    private List items;
    /**
     * Launches made through startForResult and the results in onActivityResult both go through
     * this delegate, so the two stay paired.
     */
    private ActivityResultDelegate resultDelegate = new ActivityResultDelegate(this);

    @Override
    protected boolean isStatusBarVisible() {
        return true;
    }

    @Override
    protected boolean isImmersiveMode() {
        return true;
    }

    /**
     * While this returns false, onCreate hides the bottom bar at once; setupAdapter hides it again
     * once the list is loaded.
     */
    protected boolean isAutoHideBottomBar() {
        return false;
    }

    private void onDownloadClick(View v) {
        downloadCurrentItem();
    }

    private void onRepostClick(View v) {
        repostCurrentItem();
    }

    private void onShareClick(View v) {
        shareCurrentItem();
    }

    private void onItemsLoaded(List items) {
        setupAdapter(items);
    }

    @Override
    public void finish() {
        super.finish();
        // No enter animation; the closing screen fades out.
        overridePendingTransition(0, android.R.anim.fade_out);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        resultDelegate.handleResult(requestCode, resultCode, data);
    }

    /**
     * Runs on the executor thread; only the adapter setup is posted to the main thread.
     */
    private void loadItems() {
        List loadedItems = getDataList();
        ThreadUtils.runOnUiThread(() -> onItemsLoaded(loadedItems));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ins_story_preview);
        bindViews(getWindow().getDecorView());

        if (!isAutoHideBottomBar()) {
            hideBottomBar();
        }

        // Reading the list happens off the main thread; views are bound before this so the later
        // callback can use them.
        TaskExecutor.execute(() -> loadItems(), true);
    }

    private void setupAdapter(List receivedItems) {
        items = receivedItems;
        // A missing or empty list closes the screen, and no adapter is set.
        if (items == null || items.size() == 0) {
            finish();
            return;
        }

        pagerAdapter = new InsStoryPagerAdapter(getSupportFragmentManager(), items, this);
        viewPager.setAdapter(pagerAdapter);
        int pos = getIntent().getIntExtra("position", 0);
        viewPager.setCurrentItem(pos);
        // The counter is one-based: starting at position 2 with 5 items shows the format filled
        // with "3" and "5".
        indexText.setText(getString(R.string.page_index_format, String.valueOf(pos + 1), String.valueOf(pagerAdapter.getCount())));

        // The true argument draws pages in reverse order while the transformer runs.
        viewPager.setPageTransformer(true,  new StoryPageTransformer());
        hideBottomBar();
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if (hasFocus) {
            // Adds the fullscreen flag to the current system UI flags each time the window regains
            // focus.
            getWindow().getDecorView().setSystemUiVisibility(getWindow().getDecorView().getSystemUiVisibility() | View.SYSTEM_UI_FLAG_FULLSCREEN);
        }
    }

    protected List getDataList() {
        // Returns null when the extra is absent, which setupAdapter treats as an empty list.
        return (List) getIntent().getSerializableExtra("data");
    }

    private void bindViews(View rootView) {
        viewPager = rootView.findViewById(R.id.story_view_pager);
        headerView = rootView.findViewById(R.id.header_view);
        indexText = rootView.findViewById(R.id.index_tv);
        // The field named bottomBar is bound to the loading_view id.
        bottomBar = rootView.findViewById(R.id.loading_view);
        downloadButton = rootView.findViewById(R.id.download_btn);
        repostButton = rootView.findViewById(R.id.repost_btn);
        shareButton = rootView.findViewById(R.id.share_btn);

        downloadButton.setOnClickListener(v -> onDownloadClick(v));
        repostButton.setOnClickListener(v -> onRepostClick(v));
        shareButton.setOnClickListener(v -> onShareClick(v));
    }

    private void hideBottomBar() {
        bottomBar.setVisibility(View.GONE);
    }

    @Override
    public void onPageSelected(int position, MediaItemFragment fragment) {
        indexText.setText(getString(R.string.page_index_format, String.valueOf(position + 1), String.valueOf(pagerAdapter.getCount())));

        Intent intent = new Intent();
        // The wrapper at the selected position is sent under the play-video action through the
        // local broadcast manager, so only receivers in this process get it.
        intent.putExtra("item", (Serializable) pagerAdapter.getWrappers().get(position));
        intent.setAction("com.torlabex.action.play.video");
        LocalBroadcastManager.getInstance(Framework.getContext()).sendBroadcast(intent);
    }

    /**
     * Does nothing when no list or pager is ready; the same rule holds for repost and share.
     */
    private void downloadCurrentItem() {
        InsItemWrapper item = getCurrentItemWrapper();
        if (item != null) {
            new DownloadSelectTask(this, item).start();
        }
    }

    private void repostCurrentItem() {
        InsItemWrapper item = getCurrentItemWrapper();
        if (item != null) {
            new InsRepostLauncher(this, item).start();
        }
    }

    private void shareCurrentItem() {
        InsItemWrapper item = getCurrentItemWrapper();
        if (item != null) {
            new InsShareLauncher(this, item).start();
        }
    }

    /**
     * Returns null while the pager is unbound or the list has not loaded. The index comes from the
     * pager, so it matches the list given to the adapter.
     */
    private InsItemWrapper getCurrentItemWrapper() {
        if (viewPager == null || items == null) {
            return null;
        }
        int pos = viewPager.getCurrentItem();
        return (InsItemWrapper) items.get(pos);
    }

    @Override
    public void startForResult(Intent intent, ResultCallback callback) {
        resultDelegate.startForResult(intent, callback);
    }
}
