package h6;

import android.graphics.Color;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.elrelor.R;
import com.torlabex.download.engine.model.MediaFormat;
import com.torlabex.download.engine.model.Resolution;
import com.torlabex.whatsapp.sticker.base.Framework;

import java.util.List;

/**
 * The images of a picker grid, one cell each with its number and, where known, its resolution; at
 * most one cell is selected at a time (none until one is picked or set) and the listener hears
 * each pick.
 */
public class MediaFormatAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    public interface OnResolutionSelectListener {
        void onResolutionSelect(MediaFormat mediaFormat);
    }

    protected final List<MediaFormat> mediaFormatList;
    private OnResolutionSelectListener listener;
    protected int selected = -1;

    public MediaFormatAdapter(List<MediaFormat> mediaFormatList) {
        this.mediaFormatList = mediaFormatList;
    }

    public void setOnResolutionSelectListener(OnResolutionSelectListener listener) {
        this.listener = listener;
    }

    /** Draws the cell at the position as the picked one; -1 draws none. */
    public void setSelected(int position) {
        selected = position;
        notifyDataSetChanged();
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
            if (old >= 0) {
                notifyItemChanged(old);
            }
            notifyItemChanged(selected);
            onSelect(mediaFormatList.get(selected));
        });
    }

    protected String label(MediaFormat format) {
        String number = Framework.getContext().getString(R.string.download_select_photo, mediaFormatList.indexOf(format) + 1);
        return format.resolution == Resolution.UNKNOWN ? number : number + "\n" + format.resolution.getName();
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
