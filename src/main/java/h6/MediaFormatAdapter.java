package h6;

import android.graphics.Color;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.torlabex.download.engine.model.MediaFormat;

import java.util.List;

/**
 * The formats of a picker grid, one cell each with its resolution; one cell is selected at a
 * time (the first at the start) and the listener hears each pick.
 */
public class MediaFormatAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    public interface OnResolutionSelectListener {
        void onResolutionSelect(MediaFormat mediaFormat);
    }

    protected final List<MediaFormat> mediaFormatList;
    private OnResolutionSelectListener listener;
    protected int selected;

    public MediaFormatAdapter(List<MediaFormat> mediaFormatList) {
        this.mediaFormatList = mediaFormatList;
    }

    public void setOnResolutionSelectListener(OnResolutionSelectListener listener) {
        this.listener = listener;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        TextView view = new TextView(parent.getContext());
        int padding = (int) (12 * parent.getResources().getDisplayMetrics().density);
        view.setPadding(padding, padding, padding, padding);
        view.setGravity(Gravity.CENTER);
        view.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        return new RecyclerView.ViewHolder(view) {
        };
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        MediaFormat format = mediaFormatList.get(position);
        TextView view = (TextView) holder.itemView;
        view.setText(label(format));
        boolean isSelected = position == selected;
        view.setSelected(isSelected);
        view.setBackgroundColor(isSelected ? Color.rgb(25, 118, 210) : Color.rgb(224, 224, 224));
        view.setTextColor(isSelected ? Color.WHITE : Color.BLACK);
        view.setOnClickListener(v -> {
            int old = selected;
            selected = holder.getAdapterPosition();
            notifyItemChanged(old);
            notifyItemChanged(selected);
            onSelect(mediaFormatList.get(selected));
        });
    }

    protected String label(MediaFormat format) {
        return format.resolution.getName();
    }

    protected void onSelect(MediaFormat format) {
        if (listener != null) {
            listener.onResolutionSelect(format);
        }
    }

    @Override
    public int getItemCount() {
        return mediaFormatList == null ? 0 : mediaFormatList.size();
    }
}
