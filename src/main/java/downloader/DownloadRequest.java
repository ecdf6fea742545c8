package downloader;

/**
 * A file to fetch: its link, where it goes, and the MD5 it must have (none when empty). debug lets
 * a file that is already there be used whatever its MD5; force fetches it again anyway.
 */
public class DownloadRequest {
    public final String url;
    public final String path;
    public final String md5;
    public boolean debug;
    public boolean force;

    public DownloadRequest(String url, String path, String md5) {
        this.url = url;
        this.path = path;
        this.md5 = md5;
    }
}
