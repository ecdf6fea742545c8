/*
 * Picks and loads cover art for media items with Glide. createCoverRequest and createSourceRequest
 * build a RequestBuilder by walking a fixed order of candidate sources, while resolveCoverModel
 * and resolveSourceModel walk a similar order but return a bare load model. loadCoverInto and
 * loadThumbnailSized apply caching, placeholder and size options and load into an ImageView or a
 * custom target. When a cover for an item with a YouTube id fails, loadCoverInto retries through
 * loadYoutubeThumbnail, whose successes add the id to the shared loadedVideoIds set.
 */
package com.torlabex.download.engine.util;

import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.target.Target;
import com.bumptech.glide.request.transition.Transition;
import androidx.appcompat.content.res.AppCompatResources;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Size;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.torlabex.download.engine.db.MusicItemInfo;
import com.torlabex.download.engine.model.SourceInfo;
import com.torlabex.whatsapp.sticker.api.ITmdbService;
import com.torlabex.whatsapp.sticker.base.Framework;
import com.dalmelia.lib.image.glide.CustomCoverModel;
import com.dalmelia.lib.uitls.ThreadUtils;
import com.dalmelia.lib.uitls.filetype.FileTypeUtils;

import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import api.ApiUrls;
import app.res.ids.DrawableIds;
import com.bumptech.glide.load.model.GlideUrl;
import com.bumptech.glide.load.model.LazyHeaders;

/**
 * 封面图片加载工具
 */
public abstract class ThumbnailLoader {

    /**
     * Shared by all callers. Only loadYoutubeThumbnail adds to it, after a fallback thumbnail
     * loads, and loadCoverInto reads it to pick quality 1 for such ids.
     */
    private static Set loadedVideoIds = new HashSet();

    private static String resizePosterUrl(String posterUrl, int quality) {
        // Rewrites the first '/WIDTHxHEIGHT' path segment: quality 2 gives /300x300 and quality 0
        // gives /800x800. Any other quality, or a URL with no such segment, comes back unchanged.
        if (quality == 2) {
            return posterUrl.replaceFirst("/\\d+x\\d+", "/300x300");
        } else if (quality == 0) {
            return posterUrl.replaceFirst("/\\d+x\\d+", "/800x800");
        }
        return posterUrl;
    }

    public static RequestBuilder createCoverRequest(Context context, MusicItemInfo musicItemInfo, int quality) {
        // Candidates are tried in this order and the first match wins: third-party content by URI,
        // a usable poster, a video source id, a podcast poster, a local media file, a YouTube id,
        // a poster value without a '/' or 'http' prefix, a non-image poster URL, then source info
        // or a placeholder.
        if (musicItemInfo.isThirdContent()) {
            return Glide.with(context).load(Uri.parse(musicItemInfo.sourceWebsiteUrl));
        }
        if (shouldUsePoster(musicItemInfo)) {
            return Glide.with(context).load(resizePosterUrl(musicItemInfo.poster, quality));
        }
        if (musicItemInfo.videoSourceId > 0) {
            // Sizes above 1024^3 = 1,073,741,824 bytes get the video cover without asking the
            // service; a size of 2,000,000,000 does, for example. Smaller music items get the
            // music cover, and other items get the service's thumbnail. Sources not of type 1 or 2
            // go through CustomCoverModel.
            return isTmdbSourceType(musicItemInfo)
                    ? (musicItemInfo.size > 1024 * 1024 * 1024
                       ? Glide.with(context).load(DrawableIds.videoCover)
                       : (musicItemInfo.isMusic()
                          ? Glide.with(context).load(DrawableIds.musicCover)
                          : Glide.with(context).load(Framework.getTmdbService().getThumbnail(musicItemInfo.videoSourceId, musicItemInfo.src))))
                    : Glide.with(context).load(new CustomCoverModel(musicItemInfo.videoSourceId, musicItemInfo.src));
        }
        if (musicItemInfo.isPodcast && !TextUtils.isEmpty(musicItemInfo.poster)) {
            return Glide.with(context).load(
                    resizePosterUrl(musicItemInfo.poster, quality));
        }
        String localFilePath = musicItemInfo.getLocalFilePath();
        // Items on a YouTube site skip the local file even when it is a media file, so they reach
        // the YouTube id step.
        if (!TextUtils.isEmpty(localFilePath) &&
                FileTypeUtils.isMediaFile(context, localFilePath) &&
                !musicItemInfo.isYoutubeSite()) {
            return Glide.with(context).load(localFilePath);
        }
        if (!TextUtils.isEmpty(musicItemInfo.getYTVideoId())) {
            // The id comes from the media service rather than getYTVideoId. Quality 0 tries the
            // high-quality thumbnail with a fallback; any other quality loads the default one.
            return loadYoutubeImage(context, getYoutubeVideoId(musicItemInfo), quality == 0);
        }
        String posterUrl = musicItemInfo.getPosterUrl();
        // A poster value that is neither a path nor an http URL is loaded as a YouTube video id.
        if (!TextUtils.isEmpty(posterUrl) &&
                !posterUrl.startsWith("/") &&
                !posterUrl.startsWith("http")) {
            return loadYoutubeImage(context, posterUrl, quality == 0);
        }
        // Reached only by http URLs and paths. Those isImageUrl rejects are loaded with a Referer
        // from the source page, while buildGlideUrl passes a path back as a plain string. A poster
        // that isImageUrl accepts falls through to the source info.
        if (!TextUtils.isEmpty(posterUrl) &&
                !isImageUrl(posterUrl)) {
            return Glide.with(context)
                    .load(createGlideUrl(musicItemInfo.sourceWebsiteUrl, posterUrl));
        }
        // Without source info, the placeholder is the video cover for video items and the default
        // cover otherwise.
        return musicItemInfo.getSourceInfo() == null
                ? Glide.with(context).load(defaultPlaceholderRes(musicItemInfo))
                : createSourceRequest(context, musicItemInfo.getSourceInfo(), quality, defaultPlaceholderRes(musicItemInfo));
    }

    public static RequestBuilder createSourceRequest(Context context, SourceInfo sourceInfo, int quality, int placeholderRes) {
        // Follows the same order as the tail of createCoverRequest, but a YouTube id is used only
        // when the source is a YouTube site. Anything unmatched loads placeholderRes.
        if (sourceInfo == null) return Glide.with(context).load(placeholderRes);
        if (sourceInfo.isYoutubeSite() && !TextUtils.isEmpty(sourceInfo.getVideoId())) {
            return loadYoutubeImage(context, sourceInfo.getVideoId(), quality == 0);
        }
        String posterUrl = sourceInfo.getPosterUrl();
        if (!TextUtils.isEmpty(posterUrl) &&
                !posterUrl.startsWith("/") &&
                !posterUrl.startsWith("http")) {
            return loadYoutubeImage(context, posterUrl, quality == 0);
        }
        if (!TextUtils.isEmpty(posterUrl) &&
                !isImageUrl(posterUrl)) {
            return Glide.with(context).load(createGlideUrl(sourceInfo.sourceWebsiteUrl, posterUrl));
        }
        return Glide.with(context).load(placeholderRes);
    }

    /**
     * Model counterpart of createCoverRequest. It returns a path, URL string, drawable id, GlideUrl or
     * CustomCoverModel, and may return null. Third-party content is the exception and returns a
     * RequestBuilder. Here the podcast check runs before shouldUsePoster.
     */
    public static Object resolveCoverModel(MusicItemInfo musicItemInfo, int quality) {
        if (musicItemInfo.isThirdContent()) {
            return Glide.with(Framework.getContext()).load(Uri.parse(musicItemInfo.sourceWebsiteUrl));
        }
        if (musicItemInfo.isPodcast && !TextUtils.isEmpty(musicItemInfo.poster)) {
            return resizePosterUrl(musicItemInfo.poster, quality);
        }
        // Unlike createCoverRequest, there is no placeholder at the end: when no step matches,
        // resolveSourceModel returns null, and loadThumbnailSized substitutes its own placeholder.
        return shouldUsePoster(musicItemInfo)
                ? resizePosterUrl(musicItemInfo.poster, quality)
                : (musicItemInfo.videoSourceId > 0
                   ? (isTmdbSourceType(musicItemInfo)
                      ? (musicItemInfo.size > 1024 * 1024 * 1024
                         ? DrawableIds.videoCover
                         : (musicItemInfo.isMusic()
                            ? DrawableIds.musicCover
                            : Framework.getTmdbService().getThumbnail(musicItemInfo.videoSourceId, musicItemInfo.src)))
                      : new CustomCoverModel(musicItemInfo.videoSourceId, musicItemInfo.src))
                   : (!TextUtils.isEmpty(musicItemInfo.getLocalFilePath()) &&
                      FileTypeUtils.isMediaFile(Framework.getContext(), musicItemInfo.getLocalFilePath()) &&
                      !musicItemInfo.isYoutubeSite()
                      ? musicItemInfo.getLocalFilePath()
                      : (!TextUtils.isEmpty(musicItemInfo.getYTVideoId())
                         ? buildYoutubeUrl(getYoutubeVideoId(musicItemInfo), quality)
                         : (!TextUtils.isEmpty(musicItemInfo.getPosterUrl()) &&
                            !musicItemInfo.getPosterUrl().startsWith("/") &&
                            !musicItemInfo.getPosterUrl().startsWith("http")
                            ? buildYoutubeUrl(musicItemInfo.getPosterUrl(), quality)
                            : (!TextUtils.isEmpty(musicItemInfo.getPosterUrl()) &&
                               !isImageUrl(musicItemInfo.getPosterUrl())
                               ? createGlideUrl(musicItemInfo.sourceWebsiteUrl, musicItemInfo.getPosterUrl())
                               : resolveSourceModel(musicItemInfo.getSourceInfo(), quality))))));
    }

    public static Object resolveSourceModel(SourceInfo sourceInfo, int quality) {
        if (sourceInfo == null) {
            return null;
        }
        // Unlike createSourceRequest, a poster value without a path or http prefix is not treated
        // as a YouTube id here. Only a non-image poster yields a model.
        if (sourceInfo.isYoutubeSite() && !TextUtils.isEmpty(sourceInfo.videoId)) {
            return buildYoutubeUrl(sourceInfo.videoId, quality);
        }
        String posterUrl = sourceInfo.getPosterUrl();
        return !TextUtils.isEmpty(posterUrl) && !isImageUrl(posterUrl)
                ? createGlideUrl(sourceInfo.sourceWebsiteUrl, posterUrl)
                : null;
    }

    public static Object createGlideUrl(String referer, String posterPath) {
        return buildGlideUrl(referer, null, posterPath);
    }

    public static Object buildGlideUrl(String referer, Map headers, String posterPath) {
        // Paths beginning with '/' are returned as strings, so Glide loads them as files, and no
        // headers are built.
        if (posterPath.startsWith("/")) {
            return posterPath;
        }
        LazyHeaders headerSet;
        // With no referer, no headers are sent and any headers map is ignored.
        if (TextUtils.isEmpty(referer)) {
            headerSet = new LazyHeaders.Builder().build();
        } else {
            Uri uri = Uri.parse(referer);
            LazyHeaders.Builder builder = new LazyHeaders.Builder();
            // A non-empty map replaces the default Referer entirely; its keys and values are cast
            // to String.
            if (headers != null && headers.size() > 0) {
                for (Object key : headers.keySet()) {
                    builder.addHeader((String) key, (String) headers.get(key));
                }
                headerSet = builder.build();
            } else {
                headerSet = new LazyHeaders.Builder()
                        .addHeader("Referer", uri.getScheme() + "://" + uri.getHost())
                        .build();
            }
        }
        return new GlideUrl(posterPath, headerSet);
    }

    private static RequestBuilder loadYoutubeImage(Context context, String posterId, boolean useHighQuality) {
        if (useHighQuality) {
            return loadHighQualityYoutube(context, posterId);
        }
        return loadLowQualityYoutube(context, posterId);
    }

    private static RequestBuilder loadHighQualityYoutube(Context context, String videoId) {
        RequestBuilder httpRequest = Glide.with(context).load(String.format(ApiUrls.highQualityThumbnailFormat(), videoId));
        RequestBuilder fallbackRequest = Glide.with(context).load(String.format(ApiUrls.getThumbnailUrlFormat(), videoId));
        // If the high-quality thumbnail fails, Glide falls back to the regular thumbnail format.
        return httpRequest.error(fallbackRequest);
    }

    private static RequestBuilder loadLowQualityYoutube(Context context, String videoId) {
        return Glide.with(context).load(String.format(ApiUrls.defaultThumbnailFormat(), videoId));
    }

    private static GlideUrl buildYoutubeUrl(String videoId, int quality) {
        // Quality 0 maps to the high-quality format, 2 to the regular thumbnail format, and 1 or
        // any other value to the default format.
        if (quality != 0) {
            if (quality != 1) {
                return quality != 2
                        ? new GlideUrl(String.format(ApiUrls.defaultThumbnailFormat(), videoId))
                        : new GlideUrl(String.format(ApiUrls.getThumbnailUrlFormat(), videoId));
            }
            return new GlideUrl(String.format(ApiUrls.defaultThumbnailFormat(), videoId));
        }
        return new GlideUrl(String.format(ApiUrls.highQualityThumbnailFormat(), videoId));
    }

    private static int defaultPlaceholderRes(MusicItemInfo musicItemInfo) {
        return musicItemInfo.isVideo() ? DrawableIds.videoCover : DrawableIds.defaultCover;
    }

    private static String getYoutubeVideoId(MusicItemInfo musicItemInfo) {
        return Framework.getMediaService().getYTVideoIdFromSource(musicItemInfo, false, false);
    }

    public static boolean isLocalImageValid(Context context, Object coverModel) {
        // Any model is judged by its toString(), so only models whose text is a '/' path to an
        // image file pass; null returns false.
        if (coverModel == null) return false;
        String path = coverModel.toString();
        return path.startsWith("/") && FileTypeUtils.isImage(context, path);
    }

    private static boolean isImageUrl(String url) {
        // Any exception from the MIME lookup counts as not an image, which sends the poster down
        // the GlideUrl path in the callers.
        try {
            return FileTypeUtils.isImageMimeType(FileTypeUtils.getMimeType(url));
        } catch (Exception e) {
            return false;
        }
    }

    public static boolean shouldUsePoster(MusicItemInfo musicItemInfo) {
        // The rules apply in order. An empty poster, a YouTube thumbnail address, or any poster
        // containing 'google' is rejected, and a local path that is an image is accepted.
        // Otherwise the poster is used when the item has no ytVideoId or the poster is not a path,
        // so a non-image path on an item with a ytVideoId is rejected.
        if (TextUtils.isEmpty(musicItemInfo.poster)) return false;
        if (musicItemInfo.poster.contains("https://img.youtube.com/vi")) return false;
        if (musicItemInfo.poster.contains("google")) return false;
        if (musicItemInfo.poster.startsWith("/") && FileTypeUtils.isImage(Framework.getContext(), musicItemInfo.poster)) {
            return true;
        }
        return TextUtils.isEmpty(musicItemInfo.ytVideoId) || !musicItemInfo.poster.startsWith("/");
    }

    public static boolean isTmdbSourceType(MusicItemInfo musicItemInfo) {
        ITmdbService tmdbService = Framework.getTmdbService();
        // Without a TMDB service, every item is treated as not of that type, which sends it to
        // CustomCoverModel. Source types 1 and 2 count as TMDB.
        if (tmdbService == null) {
            return false;
        }
        int sourceType = Framework.getTmdbService().getMediaSourceType(musicItemInfo.videoSourceId);
        return sourceType == 1 || sourceType == 2;
    }

    /**
     * Size 0 means no override.
     */
    public static void loadCover(Context context, MusicItemInfo musicItemInfo, ImageView imageView, int placeholderResId) {
        loadCoverInto(context, musicItemInfo, imageView, null, placeholderResId, 0);
    }

    public static void loadCoverWithCallback(Context context, MusicItemInfo musicItemInfo, ImageView imageView, ImageLoadCallback loadCallback) {
        loadCoverWithCallbackSize(context, musicItemInfo, imageView, loadCallback, 0);
    }

    /**
     * The placeholder comes from defaultPlaceholderRes: the video cover for video items, the
     * default cover otherwise.
     */
    public static void loadCoverWithCallbackSize(Context context, MusicItemInfo musicItemInfo, ImageView imageView, ImageLoadCallback loadCallback, int size) {
        loadCoverInto(context, musicItemInfo, imageView, loadCallback, defaultPlaceholderRes(musicItemInfo), size);
    }

    /**
     * 加载封面图片
     */
    public static void loadCoverInto(Context context, MusicItemInfo musicItemInfo, ImageView imageView,
                                     ImageLoadCallback loadCallback, int placeholderResId, int overrideSize) {

        // Stops before any work when the context's activity is no longer alive, so nothing, not
        // even a callback, is delivered.
        if (!ThreadUtils.isActivityAlive(context)) return;

        // Local files with no valid poster and no YouTube id show the placeholder directly,
        // without Glide. This shortcut needs a positive placeholder id, and the callback still
        // gets the placeholder drawable on the UI thread.
        if (placeholderResId > 0 &&
                musicItemInfo.isLocalFile() &&
                !musicItemInfo.hasValidPoster() &&
                TextUtils.isEmpty(musicItemInfo.ytVideoId)) {
            if (imageView != null) {
                imageView.setImageResource(placeholderResId);
            }
            if (loadCallback != null) {
                ThreadUtils.runOnUiThread(() -> {
                    Drawable drawable = AppCompatResources.getDrawable(context, placeholderResId);
                    loadCallback.onDrawableLoaded(drawable);
                });
            }
            return;
        }

        RequestBuilder coverRequest = createCoverRequest(context, musicItemInfo, 0);
        // Ids whose fallback thumbnail already loaded once switch to quality 1. For YouTube-id
        // covers, that loads the default thumbnail instead of trying the high-quality one first;
        // poster covers keep their URL unresized.
        if (!TextUtils.isEmpty(musicItemInfo.ytVideoId) && loadedVideoIds.contains(musicItemInfo.ytVideoId)) {
            coverRequest = createCoverRequest(context, musicItemInfo, 1);
        }
        if (overrideSize > 0) {
            // A single size makes the override square.
            coverRequest = (RequestBuilder) coverRequest.override(overrideSize);
        }
        if (placeholderResId != 0) {
            Drawable dummyDrawable = AppCompatResources.getDrawable(context, placeholderResId);
            coverRequest = (RequestBuilder) coverRequest.placeholder(dummyDrawable);
        }
        RequestBuilder glideRequest = (RequestBuilder) coverRequest
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .centerCrop();

        if (imageView != null) {
            // The listeners return false, so Glide still sets the result or error into the
            // ImageView itself.
            glideRequest.listener(new RequestListener() {
                @Override
                public boolean onResourceReady(Object resource, Object model, Target target, DataSource dataSource, boolean isFirstResource) {
                    return onResourceLoaded((Drawable) resource, model, target, dataSource, isFirstResource);
                }

                public boolean onResourceLoaded(Drawable resource, Object model, Target target, DataSource dataSource, boolean isFirstResource) {
                    if (loadCallback != null) {
                        ThreadUtils.runOnUiThread(() -> loadCallback.onDrawableLoaded(resource));
                    }
                    // Only bitmap results reach OutroSkipHelper, and only in this ImageView
                    // branch; the custom-target branch below does not call it.
                    if (resource instanceof BitmapDrawable) {
                        OutroSkipHelper.onCoverLoaded(context, (BitmapDrawable) resource, musicItemInfo);
                    }
                    return false;
                }

                @Override
                public boolean onLoadFailed(GlideException e, Object model, Target target, boolean isFirstResource) {
                    // Items without a YouTube id report the failure. Items with one get no failure
                    // callback here and instead retry through loadYoutubeCover, which reports its
                    // own outcome.
                    if (musicItemInfo == null || TextUtils.isEmpty(musicItemInfo.ytVideoId)) {
                        if (loadCallback != null) {
                            ThreadUtils.runOnUiThread(() -> loadCallback.onLoadFailed(e.getMessage()));
                        }
                    } else {
                        // Posted: Glide lets no load start on this view inside its own callback.
                        ThreadUtils.post(() -> loadYoutubeCover(context, musicItemInfo, imageView, loadCallback, placeholderResId, overrideSize));
                        return false;
                    }
                    OutroSkipHelper.onCoverLoadFailed(musicItemInfo);
                    return false;
                }
            }).into(imageView);
        } else {
            // Without an ImageView, the drawable arrives only through the callback, so a null
            // callback leaves the load with no visible effect.
            glideRequest.into(new CustomTarget() {
                @Override
                public void onResourceReady(Object resource, Transition transition) {
                    onResourceLoaded((Drawable) resource, transition);
                }

                public void onResourceLoaded(Drawable resource, Transition transition) {
                    if (loadCallback != null) {
                        ThreadUtils.runOnUiThread(() -> loadCallback.onDrawableLoaded(resource));
                    }
                }

                @Override
                public void onLoadCleared(Drawable placeholder) {
                }

                @Override
                public void onLoadFailed(Drawable errorDrawable) {
                    // Unlike the ImageView branch, loadYoutubeCover runs after every failure here.
                    // It returns at once when the item has no YouTube id, so such items see one
                    // failure callback.
                    if (musicItemInfo == null || TextUtils.isEmpty(musicItemInfo.ytVideoId)) {
                        if (loadCallback != null) {
                            ThreadUtils.runOnUiThread(() -> loadCallback.onLoadFailed("load failed"));
                        }
                    }
                    ThreadUtils.runOnUiThread(() -> loadYoutubeCover(context, musicItemInfo, null, loadCallback, placeholderResId, overrideSize));
                }
            });
        }
    }

    static void loadYoutubeCover(Context context, MusicItemInfo musicItemInfo, ImageView imageView,
                                 ImageLoadCallback loadCallback, int placeholderResId, int overrideSize) {
        loadYoutubeThumbnail(context, musicItemInfo, imageView, loadCallback, placeholderResId, overrideSize);
    }

    private static void loadYoutubeThumbnail(Context context, MusicItemInfo musicItemInfo,
                                             ImageView imageView, ImageLoadCallback loadCallback,
                                             int placeholderResId, int overrideSize) {
        if (!ThreadUtils.isActivityAlive(context)) return;
        // Without an id there is nothing to fall back to, and no callback fires.
        if (TextUtils.isEmpty(musicItemInfo.ytVideoId)) {
            return;
        }

        // Always uses the regular thumbnail format, with the same override, placeholder and
        // caching options as loadCoverInto.
        RequestBuilder coverRequest = Glide.with(context)
                .load(String.format(ApiUrls.getThumbnailUrlFormat(), musicItemInfo.ytVideoId));
        if (overrideSize > 0) {
            coverRequest = (RequestBuilder) coverRequest.override(overrideSize);
        }
        if (placeholderResId != 0) {
            Drawable placeholderDrawable = AppCompatResources.getDrawable(context, placeholderResId);
            coverRequest = (RequestBuilder) coverRequest.placeholder(placeholderDrawable);
        }
        RequestBuilder glideRequest = (RequestBuilder) coverRequest
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .centerCrop();

        if (imageView != null) {
            glideRequest.listener(new RequestListener() {
                @Override
                public boolean onResourceReady(Object resource, Object model, Target target, DataSource dataSource, boolean isFirstResource) {
                    return onResourceLoaded((Drawable) resource, model, target, dataSource, isFirstResource);
                }

                @Override
                public boolean onLoadFailed(GlideException e, Object model, Target target, boolean isFirstResource) {
                    // A failure here ends the chain: it is reported and no further fallback is
                    // tried.
                    if (loadCallback != null) {
                        ThreadUtils.runOnUiThread(() -> loadCallback.onLoadFailed(e.getMessage()));
                    }
                    OutroSkipHelper.onCoverLoadFailed(musicItemInfo);
                    return false;
                }

                public boolean onResourceLoaded(Drawable resource, Object model, Target target, DataSource dataSource, boolean isFirstResource) {
                    if (loadCallback != null) {
                        ThreadUtils.runOnUiThread(() -> loadCallback.onDrawableLoaded(resource));
                    }
                    // Recording the id makes later loadCoverInto calls for this item start at
                    // quality 1.
                    loadedVideoIds.add(musicItemInfo.ytVideoId);
                    return false;
                }
            }).into(imageView);
        } else {
            glideRequest.into(new CustomTarget() {
                @Override
                public void onResourceReady(Object resource, Transition transition) {
                    onResourceLoaded((Drawable) resource, transition);
                }

                @Override
                public void onLoadCleared(Drawable placeholder) {
                }

                @Override
                public void onLoadFailed(Drawable errorDrawable) {
                    if (loadCallback != null) {
                        ThreadUtils.runOnUiThread(() -> loadCallback.onLoadFailed("load failed"));
                    }
                }

                public void onResourceLoaded(Drawable resource, Transition transition) {
                    if (loadCallback != null) {
                        ThreadUtils.runOnUiThread(() -> loadCallback.onDrawableLoaded(resource));
                    }
                    loadedVideoIds.add(musicItemInfo.ytVideoId);
                }
            });
        }
    }


    public static void loadThumbnailSized(Context context, MusicItemInfo musicItemInfo,
                                          ImageView imageView, int placeholderResId, Size sizeOverride) {
        // Quality 2 requests the 300x300 poster size and the regular YouTube thumbnail format.
        Object coverModel = resolveCoverModel(musicItemInfo, 2);
        if (coverModel == null) {
            // With no model, the placeholder resource id itself is loaded.
            coverModel = placeholderResId;
        } else if (coverModel.toString().startsWith("/") && !isLocalImageValid(context, coverModel)) {
            // A local path that is not a readable image shows the placeholder.
            imageView.setImageResource(placeholderResId);
            return;
        }

        // For third-party content, resolveCoverModel returns a RequestBuilder rather than a model,
        // so the item's URI is loaded instead.
        RequestBuilder glideRequest = Glide.with(context)
                .load(musicItemInfo.isThirdContent()
                        ? Uri.parse(musicItemInfo.sourceWebsiteUrl)
                        : coverModel)
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .placeholder(placeholderResId)
                .listener(new RequestListener() {
                    @Override
                    public boolean onResourceReady(Object resource, Object model, Target target, DataSource dataSource, boolean isFirstResource) {
                        return handleDrawable((Drawable) resource, model, target, dataSource, isFirstResource);
                    }

                    @Override
                    public boolean onLoadFailed(GlideException e, Object model, Target target, boolean isFirstResource) {
                        OutroSkipHelper.onCoverLoadFailed(musicItemInfo);
                        return false;
                    }

                    public boolean handleDrawable(Drawable resource, Object model, Target target, DataSource dataSource, boolean isFirstResource) {
                        if (resource instanceof BitmapDrawable) {
                            OutroSkipHelper.onCoverLoaded(context, (BitmapDrawable) resource, musicItemInfo);
                        }
                        return false;
                    }
                });
        // Unlike loadCoverInto, this size can set width and height separately; null leaves no
        // override.
        if (sizeOverride != null) {
            glideRequest = (RequestBuilder) glideRequest.override(sizeOverride.getWidth(), sizeOverride.getHeight());
        }
        glideRequest.into(imageView);
    }

    /**
     * Every call to these methods from this class is posted through ThreadUtils.runOnUiThread.
     */
    public interface ImageLoadCallback {
        void onDrawableLoaded(Drawable drawable);

        void onLoadFailed(String reason);
    }
}
