package adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.elrelor.R;
import com.galvalia.app.youtube.music.ui.view.YTMusicSearchSugPanel;

import java.util.ArrayList;
import java.util.List;

/**
 * Rows of the music search suggestion panels: fetched suggestions and history entries. A row tap
 * selects the keyword; the arrow only fills it into the search box.
 */
public class SearchSugAdapter extends RecyclerView.Adapter<SearchSugAdapter.SugViewHolder> {

    public interface OnActionListener {
        void onKeywordFilled(String keyword);

        void onKeywordSelected(String keyword);
    }

    private final Context context;
    private final List<YTMusicSearchSugPanel.SugItem> items = new ArrayList<>();
    private OnActionListener actionListener;

    public SearchSugAdapter(Context context) {
        this.context = context;
    }

    public void setItems(List<YTMusicSearchSugPanel.SugItem> list) {
        items.clear();
        if (list != null) {
            items.addAll(list);
        }
        notifyDataSetChanged();
    }

    public void setActionListener(OnActionListener listener) {
        this.actionListener = listener;
    }

    @Override
    public SugViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new SugViewHolder(LayoutInflater.from(context).inflate(R.layout.ytm_search_sug_item, parent, false));
    }

    @Override
    public void onBindViewHolder(SugViewHolder holder, int position) {
        YTMusicSearchSugPanel.SugItem item = items.get(position);
        holder.textView.setText(item.text);
        holder.iconView.setImageResource(item.fromGoogle ? R.drawable.search_icon : R.drawable.history_icon);
        holder.itemView.setOnClickListener(v -> {
            if (actionListener != null) {
                actionListener.onKeywordSelected(item.text);
            }
        });
        holder.fillView.setOnClickListener(v -> {
            if (actionListener != null) {
                actionListener.onKeywordFilled(item.text);
            }
        });
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    static class SugViewHolder extends RecyclerView.ViewHolder {
        final ImageView iconView;
        final TextView textView;
        final View fillView;

        SugViewHolder(View itemView) {
            super(itemView);
            iconView = itemView.findViewById(R.id.sug_icon);
            textView = itemView.findViewById(R.id.sug_text);
            fillView = itemView.findViewById(R.id.sug_fill);
        }
    }
}
