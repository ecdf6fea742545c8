/*
 * Shows share targets as a row of icon-and-label tiles, each a quarter of the screen wide, and
 * handles a tap on one. Callers supply the text with setShareContent and the targets with
 * setShareItems. Every tap first copies the text to the clipboard. A copy-link item then shows a
 * toast, a "more" item opens the system share chooser with the text, and in both cases the
 * listener gets handled=true. Any other item reaches the listener with handled=false so it can act
 * on it. setTextColor recolors every label.
 */
package app.ui.adapter;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.torlabex.whatsapp.sticker.base.Framework;
import com.torlabex.whatsapp.sticker.share.ShareItem;
import com.dalmelia.lib.uitls.ClipboardHelper;
import com.dalmelia.lib.uitls.ThreadUtils;

import java.util.List;

import app.resources.ColorRes;
import app.resources.LayoutIds;
import app.resources.StringIds;
import app.resources.ViewIds;

import toast.ToastUtils;

public class ShareAdapter extends RecyclerView.Adapter {
    private List<ShareItem> shareItems;
    private Context context;
    /**
     * Set by setShareContent; it is read only when a tile is tapped, for the clipboard and for the
     * chooser's EXTRA_TEXT.
     */
    private String shareText;
    private Uri shareUri;

    /**
     * Starts as the shareLabel colour and can be replaced by setTextColor.
     */
    private int textColor;

    private ShareAdapter.OnShareListener listener;

    public ShareAdapter(Context context) {
        this.context = context;
        textColor = context.getColor(ColorRes.shareLabel);
    }

    private void copyLink(Context context) {
        ClipboardHelper
                .getInstance(Framework.getContext())
                .copy("share", shareText);
        // The toast uses the application-wide context from Framework.
        ToastUtils.makeText(Framework.getContext(), StringIds.linkCopied).show();
    }

    private void onShareItemClick(ShareItem shareItem, View view) {
        // The text is copied before the item type is checked, so every kind of tap leaves it on
        // the clipboard.
        ClipboardHelper
                .getInstance(context)
                .copy("share", shareText);
        if (shareItem.isCopyLinkItem) {
            copyLink(context);
            // setListener must be called before any tap, because onShare is invoked here without a
            // null check.
            listener.onShare(shareItem, true);
        } else if (shareItem.isMoreItem) {
            openShareChooser(context);
            listener.onShare(shareItem, true);
        } else {
            // handled=false means the adapter did nothing item-specific, so the listener has to
            // carry out the share.
            listener.onShare(shareItem, false);
        }
    }

    private void openShareChooser(Context context) {
        Intent sharingIntent = new Intent(Intent.ACTION_SEND);
        // The plain-text MIME type lets any app that accepts text appear in the chooser.
        sharingIntent.setType("text/plain");
        sharingIntent.putExtra(Intent.EXTRA_TEXT, shareText);
        // The activity is started through the adapter's context field, while the chooser title
        // comes from the context argument.
        this.context.startActivity(Intent.createChooser(sharingIntent, context.getString(StringIds.shareVia)));
    }

    public void setTextColor(int color) {
        textColor = color;
        // The colour is applied only in bindItem, so existing rows need a full rebind to pick it
        // up.
        notifyDataSetChanged();
    }

    public void bindItem(ShareAdapter.ShareViewHolder viewHolder, int position) {
        ShareItem item = shareItems.get(position);
        // The label and icon both come from the item's shareInfo.
        viewHolder.labelView.setText(item.shareInfo.label);
        viewHolder.labelView.setTextColor(textColor);
        viewHolder.iconView.setImageDrawable(item.shareInfo.icon);
        viewHolder.containerView.setOnClickListener((v) -> onShareItemClick(item, v));
    }

    @Override
    public ShareAdapter.ShareViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View view = inflater.inflate(LayoutIds.shareItem, parent, false);
        return new ShareAdapter.ShareViewHolder(view);
    }

    public void setListener(ShareAdapter.OnShareListener listener) {
        this.listener = listener;
    }

    public void setShareContent(String shareText, Uri shareUri) {
        this.shareText = shareText;
        // No notify is needed, since bound rows never show these values.
        this.shareUri = shareUri;
    }

    public void setShareItems(List<ShareItem> shareItems) {
        this.shareItems = shareItems;
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        // Null gives 0; an empty list also gives 0 through size().
        return shareItems == null ? 0 : shareItems.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindItem((ShareAdapter.ShareViewHolder) holder, position);
    }

    public static class ShareViewHolder extends RecyclerView.ViewHolder {
        public ImageView iconView;
        public TextView labelView;
        public View containerView;

        public ShareViewHolder(View itemView) {
            super(itemView);
            containerView = itemView.findViewById(ViewIds.container);
            iconView = itemView.findViewById(ViewIds.icon);
            labelView = itemView.findViewById(ViewIds.label);

            // Four items fit across the screen width
            int itemWidth = ThreadUtils.getScreenWidth(itemView.getContext()) / 4;
            ViewGroup.LayoutParams layoutParams = containerView.getLayoutParams();
            layoutParams.width = itemWidth;
            // The params are set again so the new width takes effect on the container.
            containerView.setLayoutParams(layoutParams);
        }
    }

    public interface OnShareListener {
        void onShare(ShareItem item, boolean handled);
    }
}
