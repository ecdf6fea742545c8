/*
 * Template for chart sources. Subclasses supply the Gson types, category and chart name, and this
 * class builds the path, signs it with UrlSigner, fetches it and parses it. requestContent makes
 * the asynchronous HttpRequest blocking by waiting on a latch, so each request can hold the caller
 * for up to ten seconds.
 */
package com.galvalia.music.charts.entity;

import android.os.Bundle;
import android.text.TextUtils;

import com.galvalia.music.charts.model.ChartsDataInfo;
import com.galvalia.music.charts.model.ChartsSummaryItem;
import com.google.gson.Gson;
import com.torlabex.whatsapp.sticker.util.UrlSigner;
import com.dalmelia.lib.network.http.response.StringResponseHandler;

import java.lang.reflect.Type;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import http.HttpClientHolder;
import http.HttpRequest;
import region.RegionConfig;

abstract class BaseChartEntity implements ChartEntity {
    @Override
    public ChartsSummaryItem parseSummaryItem(String json) {
        Gson gson = new Gson();
        // Malformed JSON makes Gson throw; inside ChartSummaryLoader.parseSummary, that ends the
        // whole item loop.
        return gson.fromJson(json, getSummaryType());
    }

    @Override
    public ChartsDataInfo loadChartData(String region, Bundle data) {
        ChartsDataInfo chartsData = null;
        String url = UrlSigner.addAuthKey(buildChartUrl(region, data));
        String content = requestContent(url);
        if (!TextUtils.isEmpty(content)) {
            Gson gson = new Gson();
            chartsData = gson.fromJson(content, getDataType());
        }

        if (chartsData != null) {
            onDataLoaded(chartsData);
            return chartsData;
        }

        // Falls back once to the default region unless the thread was interrupted. The recursion
        // ends because the default region matches itself. The region must be non-null.
        if (!region.equalsIgnoreCase(RegionConfig.DEFAULT_REGION) && !Thread.currentThread().isInterrupted()) {
            return loadChartData(RegionConfig.DEFAULT_REGION, data);
        }

        return new ChartsDataInfo();
    }

    protected abstract Type getDataType();

    protected abstract Type getSummaryType();

    protected abstract String getChartName();

    protected abstract String getCategory();

    protected String buildChartUrl(String region, Bundle chartData) {
        // With category track, region US and chart name weekly, this yields
        // charts/track/us/weekly.json. A null region throws on toLowerCase.
        return String.format("charts/%s/%s/%s.json", getCategory(), region.toLowerCase(), getChartName());
    }

    /**
     * Hook called only on successfully parsed data, before loadChartData returns it; the default
     * does nothing.
     */
    protected void onDataLoaded(ChartsDataInfo chartData) { }

    protected String requestContent(String url) {
        // The one-element array lets the callback, which runs off the main thread because
        // isCallbackOnMain is false, hand its content back to the waiting thread.
        final String[] result = new String[1];
        final CountDownLatch countDownLatch = new CountDownLatch(1);
        HttpRequest request = HttpClientHolder.getInstance().newRequest().setUrl(url);
        request.enqueue(new StringResponseHandler() {
            @Override
            public boolean isCallbackOnMain() {
                return false;
            }

            @Override
            public void onSuccess(int statusCode, String content) {
                result[0] = content;
                countDownLatch.countDown();
            }

            @Override
            public void onFailure(int statusCode, String errorResponse) {
                countDownLatch.countDown();
            }
        });

        try {
            // Waits at most ten seconds. If it times out, result is still empty and the enqueued
            // request is not cancelled.
            countDownLatch.await(10, TimeUnit.SECONDS);
        } catch (InterruptedException e) {
            // Restoring the interrupt flag stops loadChartData's default-region retry.
            Thread.currentThread().interrupt();
        }
        if (TextUtils.isEmpty(result[0])) {
            return "";
        }
        return result[0];
    }
}
