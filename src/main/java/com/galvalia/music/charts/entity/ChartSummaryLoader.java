/*
 * Produces the charts overview for a region. loadSummaryJson tries an hour-long cache, then the
 * signed server path for the region, then the default region. If none gives text, loadSummary
 * reads the bundled charts/summary.json asset, and parseSummary builds each entry through the
 * entity ChartEntityFactory returns for its chartType.
 */
package com.galvalia.music.charts.entity;

import android.text.TextUtils;

import com.galvalia.music.base.util.MusicUtils;
import com.galvalia.music.charts.model.ChartsSummaryData;
import com.galvalia.music.charts.model.ChartsSummaryItem;
import com.torlabex.whatsapp.sticker.base.Framework;
import com.torlabex.whatsapp.sticker.util.UrlSigner;
import com.dalmelia.lib.logger.SLogger;
import com.dalmelia.lib.uitls.CacheManager;
import com.dalmelia.lib.uitls.FileUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONObject;

import region.RegionConfig;

public abstract class ChartSummaryLoader {
    public static ChartsSummaryData loadSummary(String region) {
        String result = loadSummaryJson(region);
        if (TextUtils.isEmpty(result)) {
            // The asset copy is used only when cache and server, including the default-region
            // retry, give no text; if the asset cannot be opened, the result is null.
            result = loadLocalSummary();
            SLogger.d("load chart summary data from local");
        }
        return parseSummary(result);
    }

    private static String loadLocalSummary() {
        try {
            return FileUtils.streamToString(Framework.getContext().getAssets().open("charts/summary.json"));
        } catch (IOException e) {
            return null;
        }
    }

    /**
     * Never returns null. An exception before items is assigned leaves both fields at the defaults
     * of a fresh ChartsSummaryData; a bad updateTime alone keeps the parsed items.
     */
    private static ChartsSummaryData parseSummary(String summary) {
        ChartsSummaryData result = new ChartsSummaryData();
        try {
            List<ChartsSummaryItem> items = new ArrayList<>();
            JSONObject summaryJson = new JSONObject(summary);
            JSONArray jsonArray = summaryJson.optJSONArray("items");
            if (jsonArray != null && jsonArray.length() > 0) {
                for (int i = 0; i < jsonArray.length(); ++i) {
                    JSONObject item = jsonArray.getJSONObject(i);
                    ChartEntity entity = ChartEntityFactory.create(item.getString("chartType"));
                    ChartsSummaryItem summaryItem = entity.parseSummaryItem(item.toString());
                    // Null summary items are dropped, so the list can be shorter than the JSON
                    // array.
                    if (summaryItem != null) {
                        items.add(summaryItem);
                    }
                }
            }

            result.items = items;
            result.updateTime = MusicUtils.formatDate(summaryJson.getString("updateTime"));
        } catch (Exception e) {
            SLogger.e("parse charts summary error", e);
        }

        return result;
    }

    public static String loadSummaryJson(String region) {
        // The key keeps the region as given, while the URL lowercases it, so US and us are cached
        // separately but fetch the same path.
        final String cacheKey = "charts_summary_data_" + region;
        String result = CacheManager.getInstance().getString(cacheKey);
        if (!TextUtils.isEmpty(result)) {
            SLogger.d("load chart summary data from cache");
            return result;
        }

        String url = String.format("charts/summary/%s/data.json", region.trim().toLowerCase());
        url = UrlSigner.addAuthKey(url);
        result = MusicUtils.requestStringSync(url);
        // Retries once with the default region. That call caches its result under the
        // default-region key, never under this region's key.
        if (TextUtils.isEmpty(result) && !RegionConfig.DEFAULT_REGION.equalsIgnoreCase(region)) {
            return loadSummaryJson(RegionConfig.DEFAULT_REGION);
        }

        if (!TextUtils.isEmpty(result)) {
            SLogger.d("load chart summary data from server");
            // Keeps the response for one hour, given to the cache as 3600 seconds.
            CacheManager.getInstance().putString(cacheKey, result, (int) TimeUnit.HOURS.toSeconds(1));
        }
        return result;
    }
}
