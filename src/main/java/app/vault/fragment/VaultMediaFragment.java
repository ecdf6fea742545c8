/*
 * Vault list that shows media entries in a two-column grid with MediaGridAdapter. It loads them
 * with type code 1 and opens the picker in mode 1, so the list and the picker use the same code.
 */
package app.vault.fragment;

import android.os.Bundle;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.torlabex.whatsapp.sticker.base.Framework;

import vaultdata.VaultItemLoader;
import vaultadapter.MediaGridAdapter;
import listadapter.ItemAdapterBase;

import java.util.ArrayList;
import java.util.List;

public class VaultMediaFragment extends VaultBaseFragment {

    @Override
    protected ItemAdapterBase createAdapter() {
        return new MediaGridAdapter(getContext(), new ArrayList<>());
    }

    @Override
    protected LinearLayoutManager createLayoutManager() {
        // GridLayoutManager subclasses LinearLayoutManager, so the base return type still accepts
        // a two-column grid.
        return new GridLayoutManager(requireContext(), 2);
    }

    @Override
    protected List loadData(Bundle savedInstanceState) {
        return VaultItemLoader.load(
                Framework.getContext(),
                1,
                uriFilter,
                nameFilter,
                getQueryArgs());
    }

    @Override
    protected int getViewMode() {
        // Matches the loader code above, so files added from this screen's header use the same
        // mode.
        return 1;
    }
}
