package h6;

import android.text.format.Formatter;

import com.torlabex.download.engine.model.MediaFormat;
import com.torlabex.download.engine.model.SourceInfo;
import com.torlabex.fb.download.ui.view.modeview.AbsModeView;
import com.torlabex.whatsapp.sticker.base.Framework;

import java.util.List;

/** The video formats of a picker grid: each cell shows its resolution and, once known, its size. */
public class VideoMediaFormatAdapter extends MediaFormatAdapter {
    private AbsModeView.OnModeSelectListener modeSelectListener;

    public VideoMediaFormatAdapter(List<MediaFormat> mediaFormatList, boolean hasWatermarkFile) {
        super(mediaFormatList);
    }

    public void setOnModeSelectListener(AbsModeView.OnModeSelectListener listener) {
        this.modeSelectListener = listener;
    }

    /** The picked format as a media item; null when there is none. */
    public SourceInfo.MediaItem getSelectedItem() {
        if (mediaFormatList == null || selected < 0 || selected >= mediaFormatList.size()) {
            return null;
        }
        SourceInfo.MediaItem item = new SourceInfo.MediaItem();
        item.addMediaFormat(mediaFormatList.get(selected));
        return item;
    }

    public void updateFileSize(String url, long fileSize) {
        for (int i = 0; i < getItemCount(); i++) {
            MediaFormat format = mediaFormatList.get(i);
            if (url != null && url.equals(format.url)) {
                format.updateFileSize(fileSize);
                notifyItemChanged(i);
            }
        }
    }

    @Override
    protected String label(MediaFormat format) {
        String label = format.resolution.getName();
        return format.fileSize > 0 ? label + "\n" + Formatter.formatFileSize(Framework.getContext(), format.fileSize) : label;
    }

    @Override
    protected void onSelect(MediaFormat format) {
        super.onSelect(format);
        if (modeSelectListener != null) {
            modeSelectListener.onModeSelect(getSelectedItem());
        }
    }
}
