package queuedialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.torlabex.download.engine.db.MusicItemInfo;
import com.torlabex.download.engine.player.MediaPlayer;
import com.torlabex.download.engine.player.queue.PlayQueueManager;

import java.util.List;

/** The play queue, the current item in bold; tapping an item plays it. */
public class QueueDialog extends Dialog {
    public QueueDialog(Context context) {
        super(context);
        List<MusicItemInfo> items = PlayQueueManager.getInstance().getPlayList();
        int current = PlayQueueManager.getInstance().getCurrentIndex();
        RecyclerView list = new RecyclerView(context);
        list.setLayoutManager(new LinearLayoutManager(context));
        list.setAdapter(new RecyclerView.Adapter<RecyclerView.ViewHolder>() {
            @Override
            public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                return new RecyclerView.ViewHolder(LayoutInflater.from(parent.getContext())
                        .inflate(android.R.layout.simple_list_item_1, parent, false)) {
                };
            }

            @Override
            public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
                TextView title = (TextView) holder.itemView;
                title.setText(items.get(position).getTrack());
                title.setTypeface(null, position == current ? Typeface.BOLD : Typeface.NORMAL);
                title.setOnClickListener(v -> {
                    dismiss();
                    MediaPlayer.getInstance().playWithCurrentMode(items.get(position));
                });
            }

            @Override
            public int getItemCount() {
                return items.size();
            }
        });
        list.scrollToPosition(Math.max(0, current));
        setContentView(list, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
    }
}
