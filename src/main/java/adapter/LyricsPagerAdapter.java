package adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.elrelor.R;
import com.google.android.gms.common.util.CollectionUtils;
import com.torlabex.download.engine.lyric.Lyric;

import java.util.List;

/**
 * One page per found lyric, each with a box to choose it; at most one page is chosen at a time.
 */
public class LyricsPagerAdapter extends RecyclerView.Adapter<LyricsPagerAdapter.PageHolder> {

    private final Context context;
    private final List<Lyric> lyrics;
    private int selectedPosition = RecyclerView.NO_POSITION;

    public LyricsPagerAdapter(Context context, List<Lyric> lyrics) {
        this.context = context;
        this.lyrics = lyrics;
    }

    /** The chosen lyric, or null when no page is chosen. */
    public Lyric getSelectedLyric() {
        return selectedPosition == RecyclerView.NO_POSITION ? null : lyrics.get(selectedPosition);
    }

    @Override
    public PageHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new PageHolder(LayoutInflater.from(context).inflate(R.layout.lyrics_pager_page, parent, false));
    }

    @Override
    public void onBindViewHolder(PageHolder holder, int position) {
        Lyric lyric = lyrics.get(position);
        holder.text.setText(lyric.lineBody);
        holder.select.setChecked(position == selectedPosition);
        holder.select.setOnClickListener(v -> onPageChosen(holder.getBindingAdapterPosition()));
    }

    private void onPageChosen(int position) {
        int previous = selectedPosition;
        selectedPosition = position == selectedPosition ? RecyclerView.NO_POSITION : position;
        if (previous != RecyclerView.NO_POSITION) {
            notifyItemChanged(previous);
        }
        notifyItemChanged(position);
    }

    @Override
    public int getItemCount() {
        return CollectionUtils.isEmpty(lyrics) ? 0 : lyrics.size();
    }

    static class PageHolder extends RecyclerView.ViewHolder {
        final CheckBox select;
        final TextView text;

        PageHolder(View itemView) {
            super(itemView);
            select = itemView.findViewById(R.id.lyrics_page_select);
            text = itemView.findViewById(R.id.lyrics_page_text);
        }
    }
}
