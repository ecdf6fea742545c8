package com.torlabex.download.engine.download;

/**
 * The progress of one download. CONVERT_PROGRESS marks the conversion after the download;
 * isFFMPEGError, that the download needs the FFmpeg engine and it is not ready.
 */
public class DownloadInfo {
    public static final int CONVERT_PROGRESS = 101;

    public float progress;
    public long downloadedBytes;
    public long totalBytes;
    public long speed;
    public boolean isFFMPEGError;
}
