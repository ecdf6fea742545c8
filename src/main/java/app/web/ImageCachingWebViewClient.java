/*
 * WebViewClient that filters navigation, reports page load errors, and serves image requests from
 * Glide's download cache while recording larger images for the current page. Link loads first pass
 * an ad check; non-HTTP schemes go to other apps, and HTTP links have their cookies saved when the
 * browser config allows it. An image request that WebsiteMediaManager accepts gets a pipe-backed
 * response at once, while a pool thread downloads the file through Glide, copies it into the pipe
 * and, for files of 20000 bytes or more, posts registration of the image URL. The callback
 * supplies the current page URL and receives errors and history updates.
 */
package app.web;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.webkit.CookieManager;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import app.browser.PageEventListener;

import com.bumptech.glide.Glide;
import com.torlabex.download.engine.util.BrowserConfig;
import com.torlabex.download.engine.util.BrowserConfigManager;
import com.torlabex.download.engine.util.CookieUtils;
import com.torlabex.download.engine.util.DownloadUtils;
import com.torlabex.download.engine.util.ThreadPools;
import com.torlabex.download.engine.util.ThumbnailLoader;
import com.torlabex.download.engine.util.WebsiteMediaManager;
import com.torlabex.whatsapp.sticker.base.Framework;
import com.torlabex.whatsapp.sticker.util.ActivityTracker;
import com.dalmelia.lib.logger.SLogger;
import com.dalmelia.lib.uitls.ThreadUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.PipedInputStream;
import java.io.PipedOutputStream;
import java.net.URISyntaxException;
import java.util.concurrent.ExecutionException;

/**
 * 缓存图片到本地
 */
public abstract class ImageCachingWebViewClient extends PageFinishWebViewClient {
    private PageEventListener callback;

    public ImageCachingWebViewClient(PageEventListener callback) {
        this.callback = callback;
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
        // A request without a URL falls back to the view's current URL, so both overloads share
        // one decision path.
        String url = request.getUrl() != null? request.getUrl().toString() : view.getUrl();
        return shouldOverrideUrlLoading(view, url);
    }

    @Override
    public final boolean shouldOverrideUrlLoading(WebView view, String url) {
        SLogger.v("shouldOverrideUrlLoading, url: " + url);
        WebView.HitTestResult hitTestResult = view.getHitTestResult();
        // A non-empty URL is blocked whenever the view reports no hit-test result.
        if (!TextUtils.isEmpty(url) && hitTestResult == null) {
            return true;
        }

        BrowserConfig adDetector = BrowserConfigManager.getConfig();
        // Returning true cancels the load, so ad URLs never open in the WebView.
        if (adDetector != null && adDetector.isAdUrl(url)) {
            SLogger.w("Ignore load AD url, url: " + url);
            return true;
        }

        // Any other scheme, such as mailto:, is handed off; a null URL skips this block and
        // reaches the cookie step.
        if(url != null && !url.startsWith("http://") && !url.startsWith("https://")){
            Intent intent;
            if (url.startsWith("intent://")) {
                try {
                    intent = Intent.parseUri(url, Intent.URI_ANDROID_APP_SCHEME);
                } catch (URISyntaxException e) {
                    return true;
                }
                intent.addCategory(Intent.CATEGORY_BROWSABLE);
                // Clearing component and selector means the link is resolved by its data and the
                // BROWSABLE category, not sent to a component named inside the URL.
                intent.setComponent(null);
                intent.setSelector(null);
            } else {
                intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            }
            // NEW_TASK is needed when the fallback application context starts the activity.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            try {
                Activity activity = ActivityTracker.getInstance().getTopActivity();
                if(activity != null) {
                    activity.startActivity(intent);
                } else {
                    Framework.getContext().startActivity(intent);
                }
            } catch (Exception e) {
                // no app can handle the link
            }
            // True even when no app could open the link, so the WebView never tries to load the
            // non-HTTP scheme itself.
            return true;
        }

        String cookies = CookieManager.getInstance().getCookie(url);

        BrowserConfig browserConfig = BrowserConfigManager.getConfig();
        // Cookies are saved only when there are any and the config approves this URL.
        if (!TextUtils.isEmpty(cookies) && browserConfig != null && browserConfig.shouldSaveCookie(url)) {
            CookieUtils.saveCookie(url, cookies);
            SLogger.d("[browser]Save cookie in shouldOverrideUrlLoading method", "url", url, "Cookies", cookies);
        }
        // The default WebViewClient answer lets the WebView load the HTTP link normally.
        return super.shouldOverrideUrlLoading(view, url);
    }

    @Override
    public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
        super.onReceivedError(view, request, error);

        // Errors are ignored while the view has no URL or its URL contains favicon.ico; image
        // failures are never reported.
        if (!TextUtils.isEmpty(view.getUrl())
                && !view.getUrl().contains("favicon.ico")) {
            String type = DownloadUtils.getMimeType(request.getUrl().toString());
            if (type == null || !type.startsWith("image")) {
                if(!request.getUrl().toString().startsWith(view.getUrl())) {
                    SLogger.w("Ignore unimportant load failures, downloadUrl:" + request.getUrl());
                    return;
                }

                // ERROR_UNKNOWN failures are logged below but not passed to the callback.
                if(error.getErrorCode() != WebViewClient.ERROR_UNKNOWN) {
                    callback.onPageError(error);
                }

                SLogger.w("WebView-onReceivedError, error:" + error.getErrorCode()
                        + ",description:" + error.getDescription()
                        + ",url:" + view.getUrl());
            }
        }
    }

    @Override
    public WebResourceResponse shouldInterceptRequest(final WebView view, final WebResourceRequest request) {
        String mimeType = DownloadUtils.getMimeType(request.getUrl().toString());
        if (mimeType != null && mimeType.startsWith("image")) {
            try {
                String pageUrl = callback.getCurrentUrl();
                // Images this check rejects are loaded by the WebView in the usual way.
                if(!WebsiteMediaManager.isCanSaveImageUrl(pageUrl, request.getUrl().toString())) {
                    SLogger.v("Ignore invalid image downloadUrl, downloadUrl:" + request.getUrl().toString());
                    return super.shouldInterceptRequest(view, request);
                }

                // the image is loaded on a worker thread and streamed to the WebView through a pipe
                final PipedOutputStream pos = new PipedOutputStream();
                // The WebView reads the input end; the default pipe holds 1024 bytes, so the
                // writer blocks until the WebView reads.
                final PipedInputStream pis = new PipedInputStream(pos);

                ThreadPools.executor.execute(() -> {
                    downloadImageToStream(view, pageUrl, request, pos);
                });

                // Returned before any data exists; the WebView waits on the pipe while the worker
                // fills it.
                return new WebResourceResponse(mimeType, "UTF-8", pis);
            } catch (Exception e) {
                SLogger.w("Load image from WebView cache", e);
            }
        }
        return super.shouldInterceptRequest(view, request);
    }

    @Override
    public void doUpdateVisitedHistory(WebView view, String url, boolean isReload) {
        super.doUpdateVisitedHistory(view, url, isReload);
        callback.onHistoryUpdated(url);
    }

    private void cacheImageIfLarge(String pageUrl, String imgUrl, long fileSize) {
        // A 19999-byte file is only logged; a 20000-byte one is registered.
        if(fileSize >= 20000) { // 20K
            // Registration is posted through ThreadUtils instead of running on the download
            // thread.
            ThreadUtils.post(() -> {
                registerImageUrl(pageUrl, imgUrl);
            });
        } else {
            SLogger.v("Ignore small image, file size:" + fileSize + ", imgUrl:" + imgUrl);
        }
    }

    private File fetchImageToStream(Context context, String pageUrl, WebResourceRequest request, PipedOutputStream pos) throws IOException, InterruptedException, ExecutionException {
        // Blocks the worker until Glide finishes; a failed download throws ExecutionException,
        // which the caller catches.
        File file = Glide.with(context)
                .downloadOnly()
                .load(ThumbnailLoader.createGlideUrl(pageUrl, request.getUrl().toString()))
                .submit()
                .get();

        if (file.exists()) {
            SLogger.v("load image from native cache, length:" + file.length());
            FileInputStream fis = new FileInputStream(file);
            try {
                // Copies in 8 KB chunks; each write can block while the pipe is full and throws if
                // the reading side has gone away.
                byte[] buf = new byte[8192];
                int len;
                while ((len = fis.read(buf)) != -1) {
                    pos.write(buf, 0, len);
                }
            } finally {
                fis.close();
            }
            pos.flush();
            // Closing marks end of data for the WebView; the file is returned so the caller can
            // check its size.
            pos.close();
            return file;
        } else {
            SLogger.w("Cant download image, downloadUrl:" + request.getUrl().toString());
        }

        // Null means nothing was written; the caller's finally still closes the pipe.
        return null;
    }

    private static void registerImageUrl(String pageUrl, String url) {
        WebsiteMediaManager.addImageUrl(pageUrl, url);
    }

    private void downloadImageToStream(WebView view, String pageUrl, WebResourceRequest request, PipedOutputStream pos) {
        try {
            File file = fetchImageToStream(view.getContext(), pageUrl, request, pos);

            // Only a file that was streamed and a URL the manager accepts for this page are
            // considered for registration.
            if(file != null
                    && WebsiteMediaManager.isValidUrl(pageUrl, request.getUrl().toString())) {
                cacheImageIfLarge(pageUrl, request.getUrl().toString(), file.length());
            }
        } catch (Throwable e) {
            SLogger.w("Download image error", e);
        } finally {
            // The WebView reads the pipe until it is closed, also when no file could be sent.
            try {
                pos.close();
            } catch (IOException ignored) {
            }
        }
    }
}
