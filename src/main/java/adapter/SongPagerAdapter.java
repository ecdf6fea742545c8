package adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.galvalia.app.youtube.api.model.YTMItem;

import java.util.List;

import youtube.nav.YtmItemNavigator;

/** Pages of songs for a ViewPager2: each page lists its songs; a tap opens the song. */
public class SongPagerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private final Context context;
    private final List<List<YTMItem>> pages;

    public SongPagerAdapter(Context context, List<List<YTMItem>> pages) {
        this.context = context;
        this.pages = pages;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LinearLayout page = new LinearLayout(context);
        page.setOrientation(LinearLayout.VERTICAL);
        page.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        return new RecyclerView.ViewHolder(page) {
        };
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        LinearLayout page = (LinearLayout) holder.itemView;
        page.removeAllViews();
        for (YTMItem item : pages.get(position)) {
            ViewGroup row = (ViewGroup) LayoutInflater.from(context).inflate(android.R.layout.simple_list_item_2, page, false);
            ((TextView) row.findViewById(android.R.id.text1)).setText(item.title);
            ((TextView) row.findViewById(android.R.id.text2)).setText(item.info);
            row.setOnClickListener(v -> YtmItemNavigator.openItem(context, item));
            page.addView(row);
        }
    }

    @Override
    public int getItemCount() {
        return pages.size();
    }
}
