package downloader;

import com.torlabex.download.engine.download.DownloadInfo;

import java.io.File;

/**
 * What a media download reports, for its download link.
 */
public interface DownloadCallback {
    void onProgress(String downloadUrl, DownloadInfo info);

    void onError(String downloadUrl, Throwable e);

    void onCompleted(String downloadUrl, File file);
}
