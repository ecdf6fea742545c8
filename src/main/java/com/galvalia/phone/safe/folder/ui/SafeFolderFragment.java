/*
 * Shows a vault folder's audio items: the base fragment drives loading and display, and this
 * subclass supplies the adapter, the loader query and a long-press handler.
 */
package com.galvalia.phone.safe.folder.ui;

import android.os.Bundle;
import android.view.View;

import com.galvalia.phone.safe.folder.db.VaultItemInfo;

import vaultdata.VaultItemLoader;

import com.torlabex.whatsapp.sticker.base.Framework;

import app.vault.fragment.VaultBaseFragment;

import vaultadapter.SafeFolderAdapter;

import listadapter.ItemAdapterBase;

import java.util.ArrayList;
import java.util.List;

public class SafeFolderFragment extends VaultBaseFragment {
    @Override
    protected int getViewMode() {
        return 0;
    }

    @Override
    protected ItemAdapterBase createAdapter() {
        return new SafeFolderAdapter(getContext(), new ArrayList<>());
    }

    @Override
    protected List loadData(Bundle savedInstanceState) {
        // Queries audio-type vault items under the inherited parentId and exportPathId, narrowed
        // by getMediaType().
        return VaultItemLoader.loadItems(Framework.getContext(), VaultItemInfo.TYPE_AUDIO, parentId, exportPathId, getMediaType());
    }

    private boolean onItemLongClick(int groupPos, Object item) {
        selectItem(groupPos, false);
        return false;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Attached only after super.onViewCreated has run the base setup; the lambda forwards each
        // long press to onItemLongClick, which selects the pressed group.
        adapter.setOnItemLongClickListener((groupPos, item) -> onItemLongClick(groupPos, item));
    }
}
