package instagram.parse;

import android.text.TextUtils;

import com.google.android.gms.common.util.CollectionUtils;
import com.google.gson.Gson;
import com.torlabex.download.engine.model.MediaFormat;
import com.torlabex.download.engine.model.Resolution;
import com.torlabex.download.engine.model.SourceInfo;
import com.torlabex.download.engine.parse.exception.NotLoginException;
import com.torlabex.download.engine.parse.ins.model.Graphql;
import com.torlabex.download.engine.parse.ins.model.InsItemWrapper;
import com.torlabex.download.engine.util.CookieUtils;
import com.torlabex.download.engine.util.WebSourceFetcher;
import com.dalmelia.lib.logger.SLogger;
import com.dalmelia.lib.uitls.PatternUtils;
import com.dalmelia.lib.uitls.RegexUtils;

import parser.BaseParser;
import parser.FallbackParser;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Logged-in users go through InsParserRouter first. Otherwise, or when that gives null, /p/ and
 * /reel/ URLs are read from the public embed page.
 */
public class InsPostParser extends BaseParser {

    /**
     * Drops the query and ensures a trailing slash before adding the embed path. For example,
     * ".../p/abc?x=1" becomes ".../p/abc/embed/captioned/?cr=1&v=13&wp=1080".
     */
    private String buildEmbedUrl(String mediaUrl) {
        if (mediaUrl.contains("?")) {
            mediaUrl = mediaUrl.substring(0,  mediaUrl.indexOf("?"));
        }
        if(!mediaUrl.endsWith("/")) {
            mediaUrl = mediaUrl + "/";
        }

        return mediaUrl + "embed/captioned/?cr=1&v=13&wp=1080";
    }

    /**
     * Used when the page has no contextJSON. A page naming "EmbedVideo" is read as one video,
     * otherwise as images. Title and description both take the first "/_u/<name>/" segment.
     * Returns null when no media was found.
     */
    private SourceInfo buildEmbedSourceInfo(String sourceWebsiteUrl, String content) {
        SourceInfo.MediaItem mediaItem;
        if(content.contains("\"EmbedVideo\"")) {
            mediaItem = parseEmbedVideo(content);
        } else {
            mediaItem = parseEmbedImages(content);
        }

        if(mediaItem == null || CollectionUtils.isEmpty(mediaItem.allTypeMediaList)) {
            return null;
        }

        List<SourceInfo.MediaItem> mediaItems = new ArrayList<>();
        mediaItems.add(mediaItem);

        SourceInfo sourceInfo = new SourceInfo(sourceWebsiteUrl);
        sourceInfo.title = RegexUtils.findFirstGroup(content, "/_u/(.+?)/");
        sourceInfo.description = sourceInfo.title;
        sourceInfo.mediaItemList = mediaItems;
        return sourceInfo;
    }

    private SourceInfo parseGraphqlData(String sourceWebsiteUrl, String content) {
        try{
            // First tries a lazy match ending at "}]],". If that fails, a greedy match runs to the
            // last "}" followed by a quote and one of "}", "]" or ",".
            String data = RegexUtils.findFirstGroup(content,  "\"contextJSON\":[\\s]*\"(\\{[\\s\\S]*?\\})\"[\\s]*\\}\\]\\],");
            if(TextUtils.isEmpty(data)) {
                data = RegexUtils.findFirstGroup(content,  "\"contextJSON\":[\\s]*\"(\\{[\\s\\S]*\\})\"[\\}\\],]");
            }
            if(TextUtils.isEmpty(data)) {
                return buildEmbedSourceInfo(sourceWebsiteUrl, content);
            }

            data = org.apache.commons.text.StringEscapeUtils.unescapeJava(data);
            JSONObject jsonObject = new JSONObject(data);
            String gqlData = jsonObject.optString("gql_data");
            // Missing gql_data gives null, which fetchEmbedInfo passes on as no result.
            if(TextUtils.isEmpty(gqlData)) {
                SLogger.wu("cannot obtain gql_data",
                        "url",
                        sourceWebsiteUrl);
                return null;
            }

            Gson gson = new Gson();
            Graphql graphql = gson.fromJson(gqlData, Graphql.class);
            if(graphql == null) {
                return null;
            }

            InsItemWrapper wrapper = graphql.wrapper();
            SourceInfo sourceInfo = wrapper.convert2SourceInfo();
            sourceInfo.sourceWebsiteUrl = sourceWebsiteUrl;

            if(wrapper.owner != null) {
                sourceInfo.mExtraData.put("user", wrapper.owner);
            }
            if(wrapper.content != null) {
                sourceInfo.mExtraData.put("content", wrapper.content);
            }
            return sourceInfo;
        } catch (Exception e) {
            SLogger.e("parse posts data error:" + e.getMessage(), e);
            return null;
        }
    }

    private SourceInfo.MediaItem parseEmbedImages(String content) {
        SourceInfo.MediaItem mediaItem = new SourceInfo.MediaItem();
        // srcset lists entries as "url width"w separated by commas; "&amp;" is turned back into
        // "&" before matching.
        String allImgUrlsStr = RegexUtils.findFirstGroup(content, "EmbeddedMediaImage\"[\\s\\S]*?srcset=\"(.+?)\"").replace("&amp;", "&");
        if(!TextUtils.isEmpty(allImgUrlsStr)) {
            // Each match is a URL followed by a width of three or more digits. Matching stops at
            // the first empty part.
            String urlPattern = "(.+?) (\\d{3,}?)w";
            Pattern compiledPattern = PatternUtils.compile(urlPattern);
            Matcher m = compiledPattern.matcher(allImgUrlsStr);
            while(m.find()) {
                String url = m.group(1);
                String resolution = m.group(2);
                if(TextUtils.isEmpty(url) || TextUtils.isEmpty(resolution)) {
                    break;
                }

                // Removes every comma from the captured URL, including the separator left over
                // from the previous entry.
                url = url.replace(",", "");
                // Images use type 1 here, while parseEmbedVideo uses 0.
                MediaFormat mediaSrcInfo = new MediaFormat(1, url);
                mediaSrcInfo.resolution = Resolution.parseResolution(Integer.parseInt(resolution));
                mediaItem.addMediaFormat(mediaSrcInfo);
            }
        }

        if(CollectionUtils.isEmpty(mediaItem.allTypeMediaList)) {
            return null;
        }

        return mediaItem;
    }

    private SourceInfo.MediaItem parseEmbedVideo(String content) {
        SourceInfo.MediaItem mediaItem = new SourceInfo.MediaItem();
        String videoUrl = RegexUtils.findFirstGroup(content, "EmbedVideo\"[\\s\\S]*?src=\"(.+?)\"");
        videoUrl = videoUrl.replace("&amp;", "&");
        if(!TextUtils.isEmpty(videoUrl)) {
            MediaFormat mediaSrcInfo = new MediaFormat(0, videoUrl);
            mediaItem.addMediaFormat(mediaSrcInfo);
        }

        if(CollectionUtils.isEmpty(mediaItem.allTypeMediaList)) {
            return null;
        }

        return mediaItem;
    }

    private SourceInfo fetchEmbedInfo(String sourceWebsiteUrl) {
        final CountDownLatch latch = new CountDownLatch(1);
        final SourceInfo[] result = new SourceInfo[1];

        WebSourceFetcher.getInstance().fetchSource(buildEmbedUrl(sourceWebsiteUrl), new WebSourceFetcher.WebSourceCallback() {

            // Only the first content is parsed. A second call stops the fetcher and releases the
            // wait without a result.
            boolean first = true;

            @Override
            public SourceInfo getCachedSource(String content) {
                if(!first) {
                    WebSourceFetcher.getInstance().stopFetch();
                    latch.countDown();
                    return null;
                }
                first = false;

                return parseGraphqlData(sourceWebsiteUrl, content);
            }

            @Override
            public boolean isSourceReady(String content) {
                return false;
            }

            @Override
            public void onRequestUrl(String link) {
            }

            @Override
            public void onSourceReady(String jsonUrl, Object sourceInfo) {
                result[0] = (SourceInfo) sourceInfo;
                latch.countDown();
            }
        });

        try {
            // After ten seconds, returns whatever result holds, possibly null.
            latch.await(10, TimeUnit.SECONDS);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        return result[0];
    }

    @Override
    public SourceInfo parse(String url, boolean withAudioInfo) throws JSONException {
        SourceInfo sourceInfo = null;
        // Exceptions from the router are not caught and leave this method directly. Only a null
        // result falls through to the embed route.
        if (CookieUtils.isLogin(url)) {
            sourceInfo = new InsParserRouter().parse(url, withAudioInfo);
        }

        if (sourceInfo != null) {
            return sourceInfo;
        }

        // 不管是否登录 parse /p/ and /reel/
        if (!url.contains("/p/") && !url.contains("/reel/")) {
            // Other paths have no login-free route, so a logged-out parse stops here.
            throw new NotLoginException("Not Login");
        }

        sourceInfo = fetchEmbedInfo(url);
        // Only reels get FallbackParser as a last attempt, and its exceptions are swallowed.
        if(sourceInfo == null && url.contains("/reel/")) {
            try {
                sourceInfo = new FallbackParser().parse(url, withAudioInfo);
            } catch (Exception e) {
            }
        }

        // An empty result is returned as is to logged-in users. Only logged-out users get
        // NotLoginException.
        if (sourceInfo == null || sourceInfo.isNoMedia()) {
            SLogger.eu("cannot obtain media info from instagram",
                    "url", url);

            if (!CookieUtils.isLogin(url)) {
                // 分析失败
                throw new NotLoginException("Not Login");
            }
        }
        return sourceInfo;
    }
}
