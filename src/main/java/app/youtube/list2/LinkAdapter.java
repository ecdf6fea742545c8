/*
 * Lists a channel's YTChannel.Link entries as rows with a name and an icon, and hands a tapped
 * link's URL to the system as a view intent. The list is fixed at construction with no setter, and
 * a null list shows no rows.
 */
package app.youtube.list2;

import app.resids.DrawableRes;
import app.resids.LayoutIds2;
import app.resids.ViewIds;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.galvalia.app.youtube.api.model.YTChannel;
import com.bumptech.glide.Glide;
import com.dalmelia.lib.uitls.ThreadUtils;

import java.util.List;

public class LinkAdapter extends RecyclerView.Adapter {
    private Context context;
    private List links;

    public LinkAdapter(Context context, List links) {
        this.context = context;
        this.links = links;
    }

    @Override
    public LinkAdapter.LinkViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        return new LinkAdapter.LinkViewHolder(inflater.inflate(LayoutIds2.linkItem, parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindLink((LinkViewHolder) holder, position);
    }

    @Override
    public int getItemCount() {
        return links == null ? 0 : links.size();
    }

    public void bindLink(LinkViewHolder holder, int position) {
        // Raw list, so each element is cast to YTChannel.Link here.
        YTChannel.Link link = (YTChannel.Link) links.get(position);
        holder.nameView.setText(link.name);
        // The icon value goes straight to Glide, with the thumbnail placeholder shown while it
        // loads.
        Glide.with(context).load(link.icon)
                .placeholder(DrawableRes.thumbnailPlaceholder)
                .into(holder.iconView);
        // Rebound on each bind so a recycled row opens its current link.
        holder.containerView.setOnClickListener(v-> openLink(link, v));
    }

    private void openLink(YTChannel.Link link, View v) {
        // Any app that handles ACTION_VIEW for the parsed URI can receive it. The launch goes
        // through ThreadUtils.startActivitySafely rather than Context.startActivity directly.
        Uri uri = Uri.parse(link.url);
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        ThreadUtils.startActivitySafely(context, intent);
    }

    static class LinkViewHolder extends RecyclerView.ViewHolder {
        public TextView nameView;
        public ImageView iconView;
        public View containerView;

        public LinkViewHolder(View view) {
            super(view);
            nameView = view.findViewById(ViewIds.name);
            iconView = view.findViewById(ViewIds.icon);
            containerView = view.findViewById(ViewIds.itemContainer);
        }
    }
}
