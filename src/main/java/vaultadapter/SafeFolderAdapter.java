package vaultadapter;

import android.content.Context;
import android.text.format.Formatter;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import com.elrelor.R;
import com.galvalia.phone.safe.folder.db.VaultItemInfo;

import java.util.List;

import listadapter.ItemAdapterBase;

/**
 * Songs of the vault, one row each with name and size.
 */
public class SafeFolderAdapter extends ItemAdapterBase<VaultRowHolder, VaultItemInfo> {
    public SafeFolderAdapter(Context context, List<VaultItemInfo> items) {
        super(context, items);
    }

    @Override
    public VaultRowHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new VaultRowHolder(LayoutInflater.from(context).inflate(R.layout.vault_list_item, parent, false));
    }

    @Override
    public void onBindViewHolder(VaultRowHolder holder, int position) {
        VaultItemInfo item = getItem(position);
        holder.name.setText(item.name);
        if (holder.info != null) {
            holder.info.setText(Formatter.formatShortFileSize(context, item.size));
        }
        holder.icon.setImageResource(R.drawable.vault_move_icon);
        bindSelection(holder, holder.check);
    }
}
