package subtitle;

import app.player.SubtitleDownloader;

import com.galvalia.app.youtube.api.request.YTReqListener;

import java.util.List;

/**
 * Subtitle search by the three-letter language code, answered through SubtitleListener.
 */
public abstract class SubtitleHelper {

    public interface SubtitleListener {
        void onResults(List items);

        void onFailure(String message);
    }

    public static void searchSubtitles(String keyword, String iso3Code, SubtitleListener listener) {
        SubtitleDownloader.searchSubtitles(keyword, iso3Code, new YTReqListener<List>() {
            @Override
            public void onSuccess(List items) {
                listener.onResults(items);
            }

            @Override
            public void onError(String tag, int code, String message) {
                listener.onFailure(message);
            }
        });
    }
}
