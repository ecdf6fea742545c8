package app.image;

import com.bumptech.glide.load.model.GlideUrl;

/**
 * Glide model of an avatar or artwork address of the video site. It is a GlideUrl, so Glide fetches it
 * through the app's registered URL loader (CustomAppGlideModule).
 */
public class AvatarModel extends GlideUrl {
    public AvatarModel(String url) {
        super(url == null || url.isEmpty() ? "http://localhost/" : url);
    }
}
