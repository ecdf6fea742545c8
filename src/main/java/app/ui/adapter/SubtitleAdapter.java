/*
 * Lists SubtitleRequest results and downloads the one tapped into the current player item.
 * bindSubtitle tags the row with its item and highlights the first case-insensitive match of the
 * query in red. It also fills in the size, download count and language. startDownload swaps the
 * button for a progress view and calls SubtitleHelper.fetchSubtitle with musicItemInfo and
 * subtitleIndex. Its callback returns to the UI thread, where showResult shows a toast and, on
 * success, finishes the host Activity.
 */
package app.ui.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.torlabex.download.engine.db.MusicItemInfo;
import com.torlabex.download.engine.player.MediaPlayer;
import com.torlabex.whatsapp.sticker.base.Framework;
import com.dalmelia.lib.uitls.ThreadUtils;

import java.io.File;
import java.text.NumberFormat;
import java.util.List;
import java.util.Locale;

import app.player.SubtitleHelper;
import app.player.SubtitleRequest;
import app.resources.LayoutIds;
import app.resources.StringIds;
import resources.ViewIds;

import toast.ToastUtils;

public class SubtitleAdapter extends RecyclerView.Adapter {
    private Context context;
    private List items;
    /**
     * This is read when a download starts, so call setSubtitleIndex before the tap to target
     * another slot.
     */
    private MediaPlayer.SubtitleIndex subtitleIndex = MediaPlayer.SubtitleIndex.SUB1;
    private MusicItemInfo musicItemInfo;
    /**
     * Set together with the items in setItems, and used only for highlighting.
     */
    private String query;

    public SubtitleAdapter(Context context, List items, MusicItemInfo musicItemInfo) {
        this.context = context;
        this.items = items;
        this.musicItemInfo = musicItemInfo;
    }

    /**
     * Adds grouping for the given locale. For example, 12345 becomes "12,345" in Locale.US.
     */
    public static String formatNumber(int number, Locale locale) {
        NumberFormat numberFormat = NumberFormat.getNumberInstance(locale);
        return numberFormat.format(number);
    }

    private String formatFileInfo(SubtitleRequest item) {
        // The size is divided by 1024 and shown with two decimals, so 2048 becomes "2.00KB". The
        // decimal separator follows the default locale.
        String size = String.format("%.2f", item.size / 1024.0) + "KB";
        return context.getString(StringIds.subtitle_info, item.getFormat().toUpperCase(), size);
    }

    private void showDownloaded(SubtitleViewHolder holder, File file) {
        holder.progressView.setVisibility(View.GONE);
        holder.downloadButton.setVisibility(View.VISIBLE);
        showResult(file);
    }

    /**
     * Posts showDownloaded to the UI thread for callers running on another thread.
     */
    private void showDownloadedOnUi(SubtitleViewHolder holder, File file) {
        ThreadUtils.runOnUiThread(() -> showDownloaded(holder, file));
    }

    private void startDownload(SubtitleViewHolder holder, SubtitleRequest item, View view) {
        holder.progressView.setVisibility(View.VISIBLE);
        holder.downloadButton.setVisibility(View.GONE);
        SubtitleHelper.fetchSubtitle(context, item, musicItemInfo, subtitleIndex, (file) -> {
            ThreadUtils.runOnUiThread(() -> {
                // While the download ran, the row may have been rebound to a different subtitle.
                // The identity check restores the button only if the row still shows this item,
                // but the result toast is shown either way.
                if (holder.itemView.getTag() == item) {
                    showDownloaded(holder, file);
                } else {
                    showResult(file);
                }
            });
        });
    }

    private void showResult(File file) {
        // A null file or a file that does not exist counts as a failure.
        if (file != null && file.exists()) {
            ToastUtils.success(Framework.getContext(), StringIds.download_success).show();
            // On success the screen closes only when it is hosted by an Activity.
            if (context instanceof Activity) {
                ((Activity) context).finish();
            }
        } else {
            ToastUtils.error(Framework.getContext(), StringIds.download_failed).show();
        }
    }

    public void bindSubtitle(SubtitleViewHolder holder, int pos) {
        SubtitleRequest item = (SubtitleRequest) items.get(pos);
        // The tag records which item this row shows, and startDownload's callback compares against
        // it.
        holder.itemView.setTag(item);
        // Reset the download UI, because a recycled row may still show another item's progress.
        holder.progressView.setVisibility(View.GONE);
        holder.downloadButton.setVisibility(View.VISIBLE);
        // fileName is the title unless a non-empty name replaces it below.
        holder.titleView.setText(item.fileName);
        if (!TextUtils.isEmpty(item.name)) {
            if (!TextUtils.isEmpty(query)) {
                // Both strings are lowercased only for the search, and the span is applied to the
                // original name. For example, name "Movie Title" and query "title" give start 6
                // and end 11, so "Title" is colored red.
                int start = item.name.toLowerCase().indexOf(query.toLowerCase());
                if (start >= 0) {
                    SpannableString spannableString = new SpannableString(item.name);
                    ForegroundColorSpan colorSpan = new ForegroundColorSpan(Color.RED);
                    int end = start + query.length();
                    spannableString.setSpan(colorSpan, start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    holder.titleView.setText(spannableString);
                } else {
                    holder.titleView.setText(item.name);
                }
            } else {
                holder.titleView.setText(item.name);
            }
        }

        holder.infoView.setText(formatFileInfo(item));
        holder.countView.setText(formatNumber(item.downloadCount, Locale.getDefault()));
        // A count of zero or less hides the view, even though its text was set.
        holder.countView.setVisibility(item.downloadCount <= 0 ? View.GONE : View.VISIBLE);
        holder.detailView.setText(item.getLanguageName());
        // Visibility follows the raw language field, not the name shown from getLanguageName.
        holder.detailView.setVisibility(TextUtils.isEmpty(item.language) ? View.GONE : View.VISIBLE);
        holder.downloadButton.setOnClickListener(v -> startDownload(holder, item, v));
    }

    @Override
    public SubtitleViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View view = inflater.inflate(LayoutIds.item_subtitle, parent, false);
        return new SubtitleViewHolder(view);
    }

    public void setSubtitleIndex(MediaPlayer.SubtitleIndex index) {
        this.subtitleIndex = index;
    }

    public void setItems(List items, String query) {
        this.items = items;
        this.query = query;
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        // A null list is reported as zero rows.
        return items == null || items.size() == 0 ? 0 : items.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindSubtitle((SubtitleViewHolder) holder, position);
    }

    static class SubtitleViewHolder extends RecyclerView.ViewHolder {
        public TextView titleView;
        public TextView infoView;
        public TextView countView;
        public TextView detailView;
        public ImageView downloadButton;
        public View progressView;
        public SubtitleViewHolder(View itemView) {
            super(itemView);
            titleView = itemView.findViewById(ViewIds.file_name);
            infoView = itemView.findViewById(ViewIds.subtitle);
            downloadButton = itemView.findViewById(ViewIds.download_btn);
            countView = itemView.findViewById(ViewIds.download_count);
            detailView = itemView.findViewById(ViewIds.language);
            progressView = itemView.findViewById(ViewIds.progress_bar);
        }
    }
}
