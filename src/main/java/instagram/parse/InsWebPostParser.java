package instagram.parse;

import android.text.TextUtils;

import com.google.android.gms.common.util.CollectionUtils;
import com.torlabex.download.engine.model.SourceInfo;
import com.torlabex.download.engine.parse.exception.NotLoginException;
import com.torlabex.download.engine.parse.exception.ParseWithErrorUrlException;
import com.torlabex.download.engine.parse.ins.model.InsItemWrapper;
import com.torlabex.download.engine.parse.ins.model.PostInfo;
import com.torlabex.download.engine.util.CookieUtils;
import com.torlabex.download.engine.util.WebSourceFetcher;
import com.dalmelia.lib.logger.SLogger;

import parser.BaseParser;
import pattern.PatternProvider;

import java.lang.reflect.Type;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Finds the media id by loading the post page, then requests the media info for that id.
 */
public class InsWebPostParser extends BaseParser {

    private SourceInfo wrapperToSourceInfo(String url, InsItemWrapper wrapper) {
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
     * Two paths can supply the id: onResult with the parsed page content, and any loaded resource
     * URL of the form "media/<id>/info". Whichever counts down first releases the wait.
     */
    private String fetchMediaIdFromPage(final String url) {
        final CountDownLatch latch = new CountDownLatch(1);
        final String[] result = {null};

        WebSourceFetcher.getInstance().fetchSource(url, new WebSourceFetcher.WebSourceCallback() {

            @Override
            public String getCachedSource(String content) {
                return extractMediaIdByPattern(content);
            }

            @Override
            public boolean isSourceReady(String content) {
                return false;
            }

            @Override
            public void onRequestUrl(String link) {
                // Skips once an id is known, so later resources cannot replace it.
                if(TextUtils.isEmpty(result[0])) {
                    result[0] = extractMediaIdFromInfoUrl(link);
                    if(!TextUtils.isEmpty(result[0])) {
                        latch.countDown();
                    }
                }
            }

            @Override
            public void onSourceReady(String jsonUrl, Object mediaId) {
                result[0] = (String) mediaId;
                latch.countDown();
            }
        });

        try {
            // Waits up to ten seconds. A null or empty result makes parse throw
            // ParseWithErrorUrlException.
            latch.await(10, TimeUnit.SECONDS);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        return result[0];
    }

    private String extractMediaIdByPattern(String content) {
        // Group 1 of the provided pattern is taken as the id.
        Pattern pattern = Pattern.compile(PatternProvider.getMediaIdPattern());
        Matcher m = pattern.matcher(content);

        if (m.find()) {
            return m.group(1);
        } else {
            return null;
        }
    }

    private String extractMediaIdFromInfoUrl(String url) {
        // For example, a resource ".../media/123/info/" gives "123".
        Pattern pattern = Pattern.compile("media/(.+?)/info");
        Matcher m = pattern.matcher(url);

        if (m.find()) {
            return m.group(1);
        } else {
            return null;
        }
    }


    @Override
    public SourceInfo parse(String url, boolean withAudioInfo) {
        String mediaId = fetchMediaIdFromPage(url);

        if(TextUtils.isEmpty(mediaId)) {
            SLogger.eu("Cant parse instagram media id", url, url);
            throw new ParseWithErrorUrlException(url);
        }

        final CountDownLatch latch = new CountDownLatch(1);

        final SourceInfo[] result = new SourceInfo[1];
        final String[] errorUrls = new String[1];
        final boolean[] notLogin = {false};
        InsRequest.requestMediaInfo(mediaId,
            new InsRequest.RequestCallback<PostInfo>() {
            @Override
            public Type getType() {
                return PostInfo.class;
            }

            @Override
            public void onSuccess(String requestUrl, PostInfo postInfo, String content) {
                if(postInfo != null && !CollectionUtils.isEmpty(postInfo.items)) {
                    InsItemWrapper wrapper = postInfo.items.get(0).wrapper();
                    result[0] = wrapperToSourceInfo(url, wrapper);
                }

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
                // Only NOT_LOGIN_CODE marks the session as logged out; any other status is a plain
                // failure.
                if(statusCode == InsRequest.NOT_LOGIN_CODE) {
                    notLogin[0] = true;
                }
                errorUrls[0] = requestUrl;
                latch.countDown();
            }
        });

        try {
            latch.await(10, TimeUnit.SECONDS);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }

        // Checked before the error URL, so a logged-out response clears cookies and throws
        // NotLoginException instead of ParseWithErrorUrlException.
        if(notLogin[0]) {
            CookieUtils.clearCookies();
            throw new NotLoginException("Not Login");
        }

        if(!TextUtils.isEmpty(errorUrls[0])) {
            throw new ParseWithErrorUrlException(errorUrls[0]);
        }

        // Null here only when no callback fired within the wait.
        return result[0];
    }
}
