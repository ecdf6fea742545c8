package playback;

import com.galvalia.app.youtube.api.model.YTItem;
import com.galvalia.app.youtube.api.model.YTPageData;
import com.galvalia.app.youtube.api.request.YTDataHelper;
import com.galvalia.app.youtube.api.request.YTReqListener;

/** Pages through the related videos of one item: each load asks for the page after the last. */
public class ItemLoader {
    private final YTItem item;
    private YTPageData.PageInfo nextPageInfo;

    public ItemLoader(YTItem item) {
        this.item = item;
    }

    public YTItem getItem() {
        return item;
    }

    public void load(YTReqListener listener) {
        YTDataHelper.requestRelatedVideos(item, nextPageInfo, new YTReqListener() {
            @Override
            public void onSuccess(Object result) {
                nextPageInfo = ((YTPageData) result).nextPageInfo;
                listener.onSuccess(result);
            }

            @Override
            public void onError(String endpoint, int code, String message) {
                listener.onError(endpoint, code, message);
            }
        });
    }
}
