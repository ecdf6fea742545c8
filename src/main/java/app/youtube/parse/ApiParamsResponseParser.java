/*
 * Pulls YouTube Music API parameters out of a fetched page with four regex lookups. If both the
 * API key and the client version are found, it stores them through YTMApiParams.update and returns
 * them; otherwise it returns null. Two side effects run first: a local broadcast when the page
 * shows the interrupted pattern but has no API key, and an error log when the id token is missing
 * for a logged-in user.
 */
package app.youtube.parse;

import android.content.Intent;
import android.text.TextUtils;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import api.ApiUrls;
import app.youtube.response.RegexUtil;
import app.youtube.response.ResponseKeys;
import app.youtube.response.ResponseParser;

import com.galvalia.app.youtube.api.model.YTMApiParams;
import com.galvalia.app.youtube.api.util.YTStoreHelper;
import com.torlabex.whatsapp.sticker.base.Framework;
import com.dalmelia.lib.logger.SLogger;

public class ApiParamsResponseParser implements ResponseParser {
    /**
     * Only the API key and the client version are required; visitor data and id token may be
     * empty.
     */
    private boolean hasRequiredParams(YTMApiParams ytmApiParams) {
        if (TextUtils.isEmpty(ytmApiParams.innertubeApiKey) || TextUtils.isEmpty(ytmApiParams.clientVersion)) {
            return false;
        }
        return true;
    }

    private static void sendInterruptedBroadcast() {
        Intent intent = new Intent();
        intent.setAction("com.galvalia.action.yt.home.page.Interrupted");
        intent.putExtra("homeUrl", ApiUrls.getYoutubeUrl());
        LocalBroadcastManager.getInstance(Framework.getContext()).sendBroadcast(intent);
    }

    @Override
    public YTMApiParams parse(String data) {
        YTMApiParams ytmApiParams = new YTMApiParams();
        ytmApiParams.visitorData = RegexUtil.findFirst(data, ResponseKeys.visitorDataPattern());
        ytmApiParams.innertubeApiKey = RegexUtil.findFirst(data, ResponseKeys.apiKeyPattern());
        ytmApiParams.clientVersion = RegexUtil.findFirst(data, ResponseKeys.clientVersionPattern());
        ytmApiParams.idToken = RegexUtil.findFirst(data, ResponseKeys.idTokenPattern());
        if (TextUtils.isEmpty(ytmApiParams.innertubeApiKey) && data.contains(YTMApiParams.getInterruptedPattern())) {
            sendInterruptedBroadcast();
        }
        if (TextUtils.isEmpty(ytmApiParams.idToken) && YTStoreHelper.isLoggedIn()) {
            SLogger.e("cannot obtain YTM id token", "content", data);
        }
        SLogger.d("extract YTM api params:" + ytmApiParams);
        // The broadcast and the logs above happen even when this returns null, and update is
        // reached only when both required fields are set.
        if (!hasRequiredParams(ytmApiParams)) {
            return null;
        }
        YTMApiParams.update(ytmApiParams);
        return ytmApiParams;
    }
}
