package com.galvalia.app.youtube.api.util;

import android.text.TextUtils;
import android.webkit.CookieManager;

import com.galvalia.app.youtube.api.model.ChannelCategory;
import com.galvalia.app.youtube.api.model.YTChannel;
import com.galvalia.app.youtube.api.model.YTMApiParams;
import com.galvalia.app.youtube.api.model.YTMCategory;
import com.galvalia.app.youtube.api.model.YTMHomeRelease;
import com.galvalia.app.youtube.api.model.YTMItem;
import com.galvalia.app.youtube.api.model.YTMPlaylist;
import com.galvalia.app.youtube.api.request.SongInfoParser;
import com.galvalia.app.youtube.api.request.YTDataHelper;
import com.galvalia.app.youtube.api.request.YTMRequest;
import com.galvalia.app.youtube.api.request.YTReqListener;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import app.youtube.response.RegexUtil;

/**
 * What the app keeps from the sites between screens: the music home's releases and mixes, the
 * podcast list, the moods and genres, and the signed-in user's channel lists. The getters that
 * fetch block, and are called off the main thread.
 */
public class YTStoreHelper {
    private static YTMHomeRelease sHomeRelease;
    private static List<YTMPlaylist> sMixedPlaylists;
    private static List sPodcastList;
    private static List<YTMCategory> sYTMCategories;

    /** True once the site's sign-in cookie is set. */
    public static boolean isLoggedIn() {
        try {
            String cookie = CookieManager.getInstance().getCookie(YTDataHelper.host());
            return !TextUtils.isEmpty(cookie) && (cookie.contains("SID=") || cookie.contains("LOGIN_INFO="));
        } catch (Exception e) {
            return false;
        }
    }

    /** Reloads the API params, the music home's shelves and the podcast shows. */
    public static void refresh() {
        YTMApiParams.update(new YTMApiParams());
        String home = browseSync(YTMRequest.class, "FEmusic_home");
        if (home == null) {
            return;
        }
        List<YTMItem> cards = SongInfoParser.parseTwoRowItems(RegexUtil.splitSections(home, "\"musicTwoRowItemRenderer\":\\{"));
        YTMHomeRelease release = new YTMHomeRelease();
        release.albumList = new ArrayList<>();
        release.videoList = new ArrayList<>();
        List<YTMPlaylist> mixes = new ArrayList<>();
        for (YTMItem card : cards) {
            if (card.itemType == YTMItem.YTMItemType.ALBUM) {
                release.albumList.add(card.convertPlaylist());
            } else if (card.itemType == YTMItem.YTMItemType.VIDEO) {
                release.videoList.add(card);
            } else if (card.itemType == YTMItem.YTMItemType.PLAYLIST) {
                mixes.add(card.convertPlaylist());
            }
        }
        sHomeRelease = release;
        sMixedPlaylists = mixes;
        String podcasts = browseSync(YTMRequest.class, "FEmusic_podcasts");
        List shows = podcasts == null ? null : YTMRequest.parseShows(podcasts);
        if (shows != null && !shows.isEmpty()) {
            sPodcastList = shows;
        }
        String moods = browseSync(YTMRequest.class, "FEmusic_moods_and_genres");
        if (moods != null) {
            sYTMCategories = parseCategories(moods);
        }
    }

    /** The moods and genres page: one group per grid, each button a category with its page's browse. */
    static List<YTMCategory> parseCategories(String text) {
        List<YTMCategory> categories = new ArrayList<>();
        for (String grid : RegexUtil.splitSections(text, "\"gridRenderer\":\\{")) {
            YTMCategory category = new YTMCategory();
            category.title = RegexUtil.findFirst(grid, "\"gridHeaderRenderer\":\\{\"title\":\\{\"runs\":\\[\\{\"text\":\"(.+?)\"");
            category.categoryItems = new ArrayList<>();
            for (String button : RegexUtil.splitSections(grid, "\"musicNavigationButtonRenderer\":\\{")) {
                YTMCategory.YTMCategoryItem item = new YTMCategory.YTMCategoryItem();
                item.name = RegexUtil.findFirst(button, "\"buttonText\":\\{\"runs\":\\[\\{\"text\":\"(.+?)\"");
                item.browseId = RegexUtil.findFirst(button, "\"browseId\":\"(.+?)\"");
                item.params = RegexUtil.findFirst(button, "\"params\":\"(.+?)\"");
                category.categoryItems.add(item);
            }
            categories.add(category);
        }
        return categories;
    }

    public static YTMHomeRelease getHomeRelease() {
        return sHomeRelease;
    }

    public static List<YTMPlaylist> getMixedPlaylists() {
        return sMixedPlaylists;
    }

    public static List getPodcastList() {
        return sPodcastList;
    }

    public static void savePodcastList(List list) {
        sPodcastList = list;
    }

    /** The moods and genres groups that refresh() read from the music site; null until it answers. */
    public static List getYTMCategories() {
        return sYTMCategories;
    }

    /** The guide's channel groups, one per shelf. */
    public static List getChannelCategories() {
        String text = browseSync(YTDataHelper.class, "FEguide_builder");
        if (text == null) {
            // the site can't be read: no categories (the guide screen lists what it is given)
            return new ArrayList<>();
        }
        List<ChannelCategory> categories = new ArrayList<>();
        for (String shelf : RegexUtil.splitSections(text, "\"shelfRenderer\":\\{")) {
            ChannelCategory category = new ChannelCategory();
            category.title = RegexUtil.findFirst(shelf, "\"title\":\\{(?:\"runs\":\\[\\{\"text\"|\"simpleText\"):\"(.+?)\"");
            category.channelList = YTDataHelper.parseChannels(shelf);
            if (!category.channelList.isEmpty()) {
                categories.add(category);
            }
        }
        return categories;
    }

    /** The channels the signed-in user subscribes to. */
    public static List getSubscribedChannels() {
        String text = browseSync(YTDataHelper.class, "FEchannels");
        return text == null ? null : YTDataHelper.parseChannels(text);
    }

    private static String browseSync(Class<?> site, String browseId) {
        String[] result = {null};
        CountDownLatch latch = new CountDownLatch(1);
        YTReqListener<String> listener = new YTReqListener<String>() {
            @Override
            public void onSuccess(String text) {
                result[0] = text;
                latch.countDown();
            }

            @Override
            public void onError(String endpoint, int code, String message) {
                latch.countDown();
            }
        };
        if (site == YTMRequest.class) {
            YTMRequest.browse(browseId, listener);
        } else {
            YTDataHelper.browse(browseId, listener);
        }
        try {
            latch.await(10, TimeUnit.SECONDS);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        return result[0];
    }
}
