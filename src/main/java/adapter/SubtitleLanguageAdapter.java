package adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.elrelor.R;
import com.galvalia.app.youtube.api.model.YTSubtitle;

import java.util.ArrayList;
import java.util.List;

/**
 * The caption tracks of a video as a row of language names; a tap selects one and tells the
 * listener. The first track starts selected.
 */
public class SubtitleLanguageAdapter extends RecyclerView.Adapter<SubtitleLanguageAdapter.LanguageHolder> {

    public interface OnLanguageSelectedListener {
        void onLanguageSelected(YTSubtitle subtitle);
    }

    private final Context context;
    private List<YTSubtitle> items = new ArrayList<>();
    private OnLanguageSelectedListener listener;
    private int selectedIndex;

    public SubtitleLanguageAdapter(Context context) {
        this.context = context;
    }

    public void setItems(List<YTSubtitle> subtitles, OnLanguageSelectedListener listener) {
        this.items = subtitles == null ? new ArrayList<>() : subtitles;
        this.listener = listener;
        this.selectedIndex = 0;
        notifyDataSetChanged();
    }

    @Override
    public LanguageHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new LanguageHolder(LayoutInflater.from(context).inflate(R.layout.layout_language_item, parent, false));
    }

    @Override
    public void onBindViewHolder(LanguageHolder holder, int position) {
        YTSubtitle subtitle = items.get(position);
        holder.nameText.setText(subtitle.name != null ? subtitle.name : subtitle.languageCode);
        holder.itemView.setSelected(position == selectedIndex);
        holder.checkIcon.setVisibility(position == selectedIndex ? View.VISIBLE : View.GONE);
        holder.itemView.setOnClickListener(v -> {
            int previous = selectedIndex;
            selectedIndex = holder.getBindingAdapterPosition();
            notifyItemChanged(previous);
            notifyItemChanged(selectedIndex);
            if (listener != null) {
                listener.onLanguageSelected(subtitle);
            }
        });
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    static class LanguageHolder extends RecyclerView.ViewHolder {
        final TextView nameText;
        final View checkIcon;

        LanguageHolder(View itemView) {
            super(itemView);
            nameText = itemView.findViewById(R.id.name_tv);
            checkIcon = itemView.findViewById(R.id.language_check_iv);
        }
    }
}
