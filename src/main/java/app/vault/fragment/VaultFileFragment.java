/*
 * Vault list that shows file entries with FileListAdapter, loading them through VaultItemLoader
 * with type code 6 and the inherited URI, name and query filters.
 */
package app.vault.fragment;

import android.os.Bundle;

import com.torlabex.whatsapp.sticker.base.Framework;

import vaultdata.VaultItemLoader;
import vaultadapter.FileListAdapter;
import listadapter.ItemAdapterBase;

import java.util.ArrayList;
import java.util.List;

public class VaultFileFragment extends VaultBaseFragment {

    @Override
    protected ItemAdapterBase createAdapter() {
        return new FileListAdapter(getContext(), new ArrayList<>());
    }

    @Override
    protected List loadData(Bundle savedInstanceState) {
        return VaultItemLoader.load(
                Framework.getContext(),
                6,
                uriFilter,
                nameFilter,
                getQueryArgs());
    }
}
