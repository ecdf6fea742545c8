package vaultadapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.elrelor.R;

/** A vault row or grid cell: thumbnail, name, details and the selected mark. */
public class VaultRowHolder extends RecyclerView.ViewHolder {
    final ImageView icon;
    final TextView name;
    final TextView info;
    final View check;

    VaultRowHolder(View itemView) {
        super(itemView);
        icon = itemView.findViewById(R.id.icon);
        name = itemView.findViewById(R.id.name);
        info = itemView.findViewById(R.id.info);
        check = itemView.findViewById(R.id.check);
    }
}
