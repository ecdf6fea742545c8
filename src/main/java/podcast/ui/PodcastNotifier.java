/*
 * Shows a toast naming the podcast and then passes the podcast to YTMRequest, with subscribe and
 * unsubscribe each using their own message and request call. Both methods are static and keep no
 * state.
 */
package podcast.ui;

import android.content.Context;

import com.galvalia.app.youtube.api.model.YTMPodcast;
import com.galvalia.app.youtube.api.request.YTMRequest;

import app.resources.StringIds;

import toast.ToastUtils;

public abstract class PodcastNotifier {

    public static void subscribe(Context ctx, YTMPodcast podcast) {
        // The toast is shown before the request is issued, so it appears no matter how the request
        // later turns out.
        ToastUtils.makeText(ctx, ctx.getString(StringIds.podcast_request_message, podcast.name)).show();
        YTMRequest.requestPodcast(podcast, null);
    }

    public static void unsubscribe(Context ctx, YTMPodcast podcast) {
        ToastUtils.makeText(ctx, ctx.getString(StringIds.podcast_update_message, podcast.name)).show();
        YTMRequest.updatePodcast(podcast, null, null);
    }
}
