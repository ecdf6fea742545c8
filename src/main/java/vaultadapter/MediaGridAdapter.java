package vaultadapter;

import android.content.Context;
import android.text.format.Formatter;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import com.bumptech.glide.Glide;
import com.elrelor.R;
import com.galvalia.phone.safe.folder.db.VaultItemInfo;

import java.io.File;
import java.util.List;

import listadapter.ItemAdapterBase;

/**
 * Images and videos of the vault as a grid of thumbnails.
 */
public class MediaGridAdapter extends ItemAdapterBase<VaultRowHolder, VaultItemInfo> {
    public MediaGridAdapter(Context context, List<VaultItemInfo> items) {
        super(context, items);
    }

    @Override
    public VaultRowHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new VaultRowHolder(LayoutInflater.from(context).inflate(R.layout.vault_grid_item, parent, false));
    }

    @Override
    public void onBindViewHolder(VaultRowHolder holder, int position) {
        VaultItemInfo item = getItem(position);
        holder.name.setText(item.name);
        if (holder.info != null) {
            holder.info.setText(Formatter.formatShortFileSize(context, item.size));
        }
        Glide.with(context).load(new File(item.path)).placeholder(R.drawable.vault_lock_icon).centerCrop().into(holder.icon);
        bindSelection(holder, holder.check);
    }
}
