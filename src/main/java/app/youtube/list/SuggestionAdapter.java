/*
 * Shows search suggestions as rows and sends taps either to a listener or to an activity started
 * in this app's own package. Each row's icon, text weight and click handling depend on the flags
 * on its SugItem. Flagged items leave the suggestion screen: the adapter starts an intent, then
 * finishes whichever activity ActivityTracker reports on top. History rows can be deleted by long
 * press, which removes them from both the adapter's list and SearchHistoryStore.
 */
package app.youtube.list;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.galvalia.app.youtube.search.ui.view.YTSearchSugPanel;
import com.torlabex.download.engine.util.DownloadUtils;
import com.torlabex.whatsapp.sticker.base.BaseConstants;
import com.torlabex.whatsapp.sticker.base.Framework;
import com.torlabex.whatsapp.sticker.util.ActivityTracker;
import com.dalmelia.lib.uitls.DialogUtils;
import com.dalmelia.lib.uitls.ThreadUtils;

import java.util.List;

import toast.ToastUtils;
import p3.DrawableIds;
import p3.LayoutIds2;
import p3.StringIds;
import p3.ViewIds;

public class SuggestionAdapter extends RecyclerView.Adapter {

    /**
     * Set only through setItems and can be null before that; it is the caller's list, so deletions
     * here change it too.
     */
    private List items;
    /**
     * The query that goes with the current items; the device search intent sends it as "keyword".
     */
    private String keyword;
    private SuggestionAdapter.SuggestionListener listener;
    private Context context;

    public SuggestionAdapter(Context context) {
        this.context = context;
    }

    private void showDeleteDialog(YTSearchSugPanel.SugItem item, int position) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(item.text);
        builder.setMessage(StringIds.deleteConfirmMessage);
        // The captured position is the row's index at bind time; removeItem checks it against the
        // list size before using it.
        builder.setPositiveButton(StringIds.deleteButton, (dialog, which) -> removeItem(position, item, dialog, which));
        builder.setNegativeButton(android.R.string.cancel, null);
        DialogUtils.show(builder);
    }

    /**
     * Called after each outbound intent so the suggestion screen closes once the target activity
     * starts.
     */
    private void closeCurrentActivity() {
        Activity activity = ActivityTracker.getInstance().getTopActivity();
        if (activity != null) {
            activity.finish();
        }
    }

    private int getSiteIcon(String url) {
        int iconResId = 0;
        if (Framework.getSiteManager() != null) {
            iconResId = Framework.getSiteManager().getSiteIconRes(url);
        }
        // A resource id of 0 or below, or no site manager at all, falls back to the default site
        // icon.
        return iconResId > 0 ? iconResId : DrawableIds.defaultSiteIcon;
    }

    private boolean isAdultItem(YTSearchSugPanel.SugItem item) {
        return item.isSexItem;
    }

    /**
     * The action string is built from the app's package name, and the intent is limited to that
     * package so only this app's activities can take it.
     */
    private void openAdultBrowser() {
        Intent intent = new Intent();
        intent.setAction(context.getPackageName() + ".action.adult.browse");
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.setPackage(Framework.getContext().getPackageName());
        ThreadUtils.startActivitySafely(context, intent);
        closeCurrentActivity();
    }

    private void openKeywordSearch() {
        Intent intent = new Intent();
        intent.setAction(BaseConstants.getSearchAction());
        intent.putExtra("mediaType", 0);
        // An empty or null keyword leaves the extra out, so the receiver gets only mediaType 0.
        if (!TextUtils.isEmpty(this.keyword)) {
            intent.putExtra("keyword", this.keyword);
        }
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.setPackage(Framework.getContext().getPackageName());
        ThreadUtils.startActivitySafely(context, intent);
        closeCurrentActivity();
    }

    private void openTmdbSearch() {
        Intent intent = new Intent();
        intent.setAction(context.getPackageName() + ".action.tmdb.search");
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.setPackage(context.getPackageName());
        ThreadUtils.startActivitySafely(context, intent);
        closeCurrentActivity();
    }

    /**
     * Removes the row, refreshes the list, deletes the same text from the stored history, then
     * shows a toast.
     */
    private void removeItem(int position, YTSearchSugPanel.SugItem item, DialogInterface dialog, int which) {
        if (items.size() > position) {
            items.remove(position);
            notifyDataSetChanged();
            history.SearchHistoryStore.remove(context, item.text);
            ToastUtils.makeText(Framework.getContext(), StringIds.removedToast).show();
        }
    }

    /**
     * The trailing icon either opens the flagged browser or reports a tap; it never triggers a
     * fill.
     */
    private void onIconClick(YTSearchSugPanel.SugItem item, View view) {
        if (isAdultItem(item)) {
            openAdultBrowser();
        } else if (this.listener != null) {
            this.listener.onSuggestionTap(item.text);
        }
    }

    /**
     * Checks run in order: adult flag, then device flag, then the isTmdbItem flag, and only a
     * plain item reaches onSuggestionFill. An item with two flags takes the first match.
     */
    private void onItemClick(YTSearchSugPanel.SugItem item, View view) {
        if (isAdultItem(item)) {
            openAdultBrowser();
            return;
        }

        if (item.isDeviceItem) {
            openKeywordSearch();
            return;
        }

        if (item.isTmdbItem) {
            openTmdbSearch();
            return;
        }

        if (this.listener != null) {
            this.listener.onSuggestionFill(item.text);
        }
    }

    /**
     * Returning true consumes the long press for history rows; other rows let it pass.
     */
    private boolean onItemLongClick(YTSearchSugPanel.SugItem item, int position, View view) {
        if (item.fromHistory) {
            showDeleteDialog(item, position);
            return true;
        }
        return false;
    }

    public List<YTSearchSugPanel.SugItem> getItems() {
        return items;
    }

    public int getItemCount() {
        // Returns 0 when setItems has not been called yet and items is still null.
        return items == null || items.size() == 0 ? 0 : this.items.size();
    }

    public void bindSuggestion(SuggestionAdapter.SuggestionViewHolder holder, int position) {
        YTSearchSugPanel.SugItem item = (YTSearchSugPanel.SugItem) this.items.get(position);
        holder.text.setText(item.text);
        // Later assignments override this one: the adult icon replaces it, and a site or web-URL
        // item ends up with the site icon even if it is also adult.
        holder.icon.setImageResource(item.fromGoogle || item.isDeviceItem || item.isTmdbItem ? DrawableIds.searchIcon : DrawableIds.historyIcon);

        if (isAdultItem(item)) {
            holder.icon.setImageResource(DrawableIds.adultIcon);
        }
        if (item.fromSite || DownloadUtils.isWebUrl(item.text)) {
            holder.icon.setImageResource(getSiteIcon(item.text));
        }

        // Device and isTmdbItem rows are bold and hide the trailing icon; INVISIBLE keeps its
        // space, so text stays aligned with other rows.
        holder.text.setTypeface(null, item.isDeviceItem || item.isTmdbItem ? Typeface.BOLD : Typeface.NORMAL);
        holder.trailingIcon.setVisibility(item.isDeviceItem || item.isTmdbItem ? View.INVISIBLE : View.VISIBLE);
        holder.trailingIcon.setImageResource(isAdultItem(item) ? DrawableIds.deleteIcon : DrawableIds.arrowIcon);
        holder.trailingIcon.setOnClickListener(view -> onIconClick(item, view));
        holder.rowView.setOnClickListener(view -> onItemClick(item, view));
        // Listeners are reassigned on every bind because holders are reused for different items.
        holder.rowView.setOnLongClickListener(view -> onItemLongClick(item, position, view));
    }

    public SuggestionAdapter.SuggestionViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View itemView = inflater.inflate(LayoutIds2.suggestionLayout, parent, false);
        return new SuggestionViewHolder(itemView);
    }

    public void setListener(SuggestionListener listener) {
        this.listener = listener;
    }

    /**
     * Replaces the list by reference and redraws every row at once.
     */
    public void setItems(List items, String query) {
        this.items = items;
        this.keyword = query;
        notifyDataSetChanged();
    }

    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindSuggestion((SuggestionAdapter.SuggestionViewHolder) holder, position);
    }

    class SuggestionViewHolder extends RecyclerView.ViewHolder {

        public ImageView icon;
        public TextView text;
        public ImageView trailingIcon;
        public View rowView;

        public SuggestionViewHolder(View itemView) {
            super(itemView);
            this.icon = itemView.findViewById(ViewIds.iconView);
            this.text = itemView.findViewById(ViewIds.titleView);
            this.trailingIcon = itemView.findViewById(ViewIds.trailingIconView);
            this.rowView = itemView.findViewById(ViewIds.containerView);
        }
    }

    public interface SuggestionListener {
        void onSuggestionTap(String text);

        void onSuggestionFill(String text);
    }
}
