package com.galvalia.phone.safe.folder.ui;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import com.dalmelia.lib.uitls.TaskExecutor;
import com.elrelor.R;
import com.galvalia.phone.safe.folder.api.VaultServiceImpl;
import com.galvalia.phone.safe.folder.ui.view.OpenAnimView;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.List;

import app.vault.fragment.TabbedPagerFragment;
import app.vault.fragment.VaultFileFragment;
import app.vault.fragment.VaultMediaFragment;

/**
 * The vault: media, files and songs in three tabs, opened with the door animation. Items are
 * added through the system file picker.
 */
public class SFMainActivity extends TabbedPagerFragment {
    private static final int REQUEST_PICK = 1;

    @Override
    protected String[] getTabTitles() {
        return new String[]{getString(R.string.vault_tab_media), getString(R.string.vault_tab_files),
                getString(R.string.vault_tab_music)};
    }

    @Override
    protected void loadItems(List items) {
        items.add(new VaultMediaFragment());
        items.add(new VaultFileFragment());
        items.add(new SafeFolderFragment());
    }

    @Override
    protected void onViewsReady() {
        resetToolbar();
        OpenAnimView door = new OpenAnimView(this);
        ((ViewGroup) getWindow().getDecorView()).addView(door,
                new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        door.startEnterAnimation(400);
        door.postDelayed(() -> door.setVisibility(View.GONE), 400 + OpenAnimView.DURATION);
    }

    /** Opens the system picker for the tab's kind of file: 1 media, 0 songs, else any file. */
    public void launchPicker(int viewMode) {
        Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT);
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true);
        if (viewMode == 1) {
            intent.setType("*/*");
            intent.putExtra(Intent.EXTRA_MIME_TYPES, new String[]{"image/*", "video/*"});
        } else {
            intent.setType(viewMode == 0 ? "audio/*" : "*/*");
        }
        startActivityForResult(intent, REQUEST_PICK);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode != REQUEST_PICK || resultCode != RESULT_OK || data == null) {
            return;
        }
        if (data.getClipData() != null) {
            for (int i = 0; i < data.getClipData().getItemCount(); i++) {
                addPicked(data.getClipData().getItemAt(i).getUri());
            }
        } else if (data.getData() != null) {
            addPicked(data.getData());
        }
    }

    /** Copies a picked document into the vault (the picker's copy stays where it is). */
    private void addPicked(Uri uri) {
        android.content.Context app = getApplicationContext();
        TaskExecutor.execute(() -> {
            String name = uri.getLastPathSegment() == null ? "file" : new File(uri.getLastPathSegment()).getName();
            File temp = new File(getCacheDir(), name);
            try (InputStream in = app.getContentResolver().openInputStream(uri)) {
                Files.copy(in, temp.toPath(), StandardCopyOption.REPLACE_EXISTING);
                VaultServiceImpl.add(app, temp.getAbsolutePath());
            } catch (Exception ignored) {
                temp.delete();
            }
        });
    }

    public void initToolbar(int selectedCount) {
        setTitleText(getString(R.string.vault_selected, selectedCount));
    }

    public void resetToolbar() {
        setTitleText(getString(R.string.vault_title));
    }

    /** Shows which tab the opened item belongs to. */
    public void updateToolbarTitle(int position) {
        setTitleText(getTabTitles()[pager.getCurrentItem()]);
    }
}
