/*
 * Home screen of the ringtone section. It lists the categories with a synthetic "make ringtone"
 * entry in front, and its menu opens favourites or search, or runs a check. The check shows a
 * loading dialog, runs RingtoneChecker on a background task and posts the result back, where the
 * dialog is dismissed and a toast reports the outcome. A one-time guide dialog is scheduled 500 ms
 * after creation and appears only while the stored guide flag is still true.
 */
package com.galvalia.ringtone.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import androidx.recyclerview.widget.LinearLayoutManager;

import com.galvalia.ringtone.mode.RingtoneCategory;
import com.torlabex.whatsapp.sticker.base.Framework;
import com.dalmelia.lib.uitls.SharePreferenceManager;
import com.dalmelia.lib.uitls.TaskExecutor;
import com.dalmelia.lib.uitls.ThreadUtils;
import com.dalmelia.lib.widget.RecyclerViewForEmpty;

import java.util.List;

import app.ringtone.adapter.RingtoneCategoryAdapter;

import guide.BaseGuideActivity;

import core.RingtoneChecker;

import data.RingtoneRepository;

import dialog.GuideDialog;

import com.elrelor.R;

import toast.ToastUtils;

import dialog.LoadingDialog;

public class RingtoneMainActivity extends BaseGuideActivity {
    private RecyclerViewForEmpty ringtoneList;

    private void initViews() {
        ringtoneList = findViewById(R.id.list);
    }

    private void showGuideIfNeeded() {
        // The delayed call can land after the screen is finishing or destroyed, so both are
        // checked first. The flag defaults to true and is written false after the dialog is shown,
        // so the guide appears only once.
        if (!isFinishing() && !isDestroyed() && SharePreferenceManager.showGuide("key_ringtone_guide", true)) {
            GuideDialog guideDialog = new GuideDialog(getContext());
            guideDialog.show();
            SharePreferenceManager.markGuide("key_ringtone_guide", false);
        }
    }

    private void setupList() {
        final LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        RingtoneCategoryAdapter adapter = new RingtoneCategoryAdapter(getContext(), buildCategoryList());
        ringtoneList.setLayoutManager(layoutManager);
        ringtoneList.setAdapter(adapter);
    }

    private void runDeferredGuide() {
        showGuideIfNeeded();
    }

    /**
     * Static and given the dialog explicitly. The dialog is dismissed before the toast for either
     * result, unless its screen is gone (rotated or closed), whose window went with it.
     */
    private static void showResult(LoadingDialog dialog, boolean result) {
        if (ThreadUtils.isActivityAlive(dialog.getContext())) {
            dialog.dismiss();
        }
        if (result) {
            ToastUtils.success(Framework.getContext(), R.string.ringtone_check_success).show();
        } else {
            ToastUtils.warning(Framework.getContext(), R.string.ringtone_play_failed).show();
        }
    }

    private void loadAndReport(LoadingDialog dialog) {
        // Runs on the executor thread. The dialog is passed along so showResult dismisses exactly
        // the one this check opened.
        final boolean result = RingtoneChecker.check(getContext());
        ThreadUtils.runOnUiThread(() -> showResult(dialog, result));
    }

    private List<RingtoneCategory> buildCategoryList() {
        // The list is modified in place by add(0, ...) below, so the repository must return a
        // mutable list.
        List<RingtoneCategory> categoryList = RingtoneRepository.getCategories(this);
        // The "make ringtone" entry always comes first.
        RingtoneCategory makeRingtone = new RingtoneCategory();
        makeRingtone.categoryId = RingtoneCategory.CATEGORY_ID_MAKE;
        makeRingtone.name = getString(R.string.make_ringtone);
        categoryList.add(0, makeRingtone);
        return categoryList;
    }

    private void startCheck() {
        // The dialog is shown before the task is queued, so it stays visible for the whole check.
        LoadingDialog loadingDialog = new LoadingDialog(this);
        loadingDialog.show();
        TaskExecutor.execute(() -> loadAndReport(loadingDialog));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ringtone_main);
        initViews();
        setTitleRes(R.string.ringtone);
        setupList();
        // The guide is deferred 500 ms after onCreate; showGuideIfNeeded rechecks that the screen
        // is still alive.
        ThreadUtils.postDelayed(() -> runDeferredGuide(), 500);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_ringtone_main, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.favorite) {
            startActivity(new Intent(this, RingtoneFavoriteActivity.class));
        } else if (item.getItemId() == R.id.search) {
            startActivity(new Intent(this, RingtoneSearchActivity.class));
        } else if (item.getItemId() == R.id.check) {
            startCheck();
        }
        // Returns true for every item, so none is passed on to the superclass.
        return true;
    }
}
