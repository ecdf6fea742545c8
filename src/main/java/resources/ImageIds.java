package resources;

import com.elrelor.R;

/**
 * Resource ids that callers name through this holder.
 */
public final class ImageIds {
    private ImageIds() {
    }

    public static final int ic_guide_image_download = R.drawable.ic_guide_image_download;
}
