package instagram.parse;

import android.text.TextUtils;

import com.google.android.gms.common.util.CollectionUtils;
import com.torlabex.download.engine.model.SourceInfo;
import com.torlabex.download.engine.parse.exception.ParseWithErrorUrlException;
import com.torlabex.download.engine.parse.ins.model.InsItemWrapper;
import com.torlabex.download.engine.parse.ins.model.PostInfo;
import com.torlabex.download.engine.util.CookieUtils;
import com.dalmelia.lib.logger.SLogger;

import parser.BaseParser;

import java.lang.reflect.Type;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * Fetches a post through the JSON form of its own URL and converts the first item.
 */
public class InsPostApiParser extends BaseParser {

    /**
     * The wrapper's media list is assigned, not copied. Owner and content go under "user" and
     * "content" only when present.
     */
    private SourceInfo toSourceInfo(String url, InsItemWrapper wrapper) {
        if(wrapper == null) {
            SLogger.eu("can't convert to source info", "url", url);
            return null;
        }

        SourceInfo sourceInfo = new SourceInfo(url);
        sourceInfo.mediaItemList = wrapper.mediaItemList;
        if(wrapper.owner != null) {
            sourceInfo.mExtraData.put("user", wrapper.owner);
        }
        if(wrapper.content != null) {
            sourceInfo.mExtraData.put("content", wrapper.content);
        }

        return sourceInfo;
    }

    /**
     * Picks the separator from the existing query. For example, ".../p/abc/" gets
     * "?__a=1&__d=dis", while ".../p/abc/?x=1" gets "&__a=1&__d=dis".
     */
    private String buildPostApiUrl(String url) {
        if(url.contains("?")) {
            url += "&__a=1&__d=dis";
        } else {
            url += "?__a=1&__d=dis";
        }
        return url;
    }

    @Override
    public SourceInfo parse(String url, boolean withAudioInfo) {
        final CountDownLatch latch = new CountDownLatch(1);

        final SourceInfo[] result = new SourceInfo[1];
        final String[] errorUrls = new String[1];
        InsRequest.requestByUrl(buildPostApiUrl(url),
            new InsRequest.RequestCallback<PostInfo>() {
            @Override
            public Type getType() {
                return PostInfo.class;
            }

            @Override
            public void onSuccess(String requestUrl, PostInfo postInfo, String content) {
                // Only the first item is used; a null or empty items list counts as a parse
                // failure.
                if(postInfo != null && !CollectionUtils.isEmpty(postInfo.items)) {
                    InsItemWrapper wrapper = postInfo.items.get(0).wrapper();
                    result[0] = toSourceInfo(url, wrapper);
                }

                // A successful response that converts to nothing is reported like a failed
                // request, using the request URL.
                if(result[0] == null) {
                    errorUrls[0] = requestUrl;
                    SLogger.eu("request ins post data success but parse fail",
                            "url",
                            url,
                            "content",
                            content
                    );
                }

                latch.countDown();
            }

            @Override
            public void onFailure(String requestUrl, int statusCode, String content) {
                String cookie = CookieUtils.getCookie(requestUrl);
                SLogger.wu("real time log", "position", "ins-parse", "content", content, "statusCode", statusCode + "", "cookies", TextUtils.isEmpty(cookie) ? "none" : "present");
                errorUrls[0] = requestUrl;
                latch.countDown();
            }
        });

        try {
            // If no callback fires within ten seconds, neither array is set and null is returned
            // instead of an exception.
            latch.await(10, TimeUnit.SECONDS);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }

        // Errors from either callback become ParseWithErrorUrlException with the request URL.
        if(!TextUtils.isEmpty(errorUrls[0])) {
            throw new ParseWithErrorUrlException(errorUrls[0]);
        }

        return result[0];
    }
}
