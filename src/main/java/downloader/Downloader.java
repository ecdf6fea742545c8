package downloader;

import android.content.Context;
import android.text.TextUtils;

import com.torlabex.download.engine.download.DownloadInfo;
import com.torlabex.download.engine.model.DownloadItem;
import com.torlabex.download.engine.util.CookieUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * Fetches files over HTTP on a worker thread: the engine's archives (download, checked against
 * their MD5) and the media of a download item (start, resumed from where an earlier attempt
 * stopped, and cancel).
 */
public class Downloader {
    private static final ExecutorService EXECUTOR = Executors.newCachedThreadPool();
    private static final OkHttpClient CLIENT = new OkHttpClient();

    /**
     * What an archive download reports; onSuccess gets the file's path.
     */
    public interface Listener {
        void onSuccess(String path);

        default void onStart() {
        }

        void onException(Throwable t);

        default void onProgress(int progress) {
        }
    }

    private final DownloadItem item;
    private volatile boolean cancelled;
    private volatile int generation;

    Downloader(DownloadItem item) {
        this.item = item;
    }

    static String md5(File file) throws IOException {
        try (InputStream in = new FileInputStream(file)) {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            byte[] buffer = new byte[64 * 1024];
            int n;
            while ((n = in.read(buffer)) > 0) {
                digest.update(buffer, 0, n);
            }
            return String.format("%032x", new BigInteger(1, digest.digest()));
        } catch (java.security.NoSuchAlgorithmException e) {
            throw new IOException(e);
        }
    }

    private static boolean isValid(File file, String md5) throws IOException {
        return file.exists() && (TextUtils.isEmpty(md5) || md5.equalsIgnoreCase(md5(file)));
    }

    /**
     * Fetches request.url to request.path; a file already there with the right MD5 (or any file
     * there in debug) is used as it is unless force is set.
     */
    public static void download(Context context, DownloadRequest request, Listener listener) {
        EXECUTOR.execute(() -> {
            File file = new File(request.path);
            try {
                if (!request.force && file.exists() && (request.debug || isValid(file, request.md5))) {
                    listener.onSuccess(file.getAbsolutePath());
                    return;
                }
                listener.onStart();
                File parent = file.getParentFile();
                if (parent != null && !parent.exists() && !parent.mkdirs()) {
                    throw new IOException("cannot create " + parent);
                }
                File tmp = new File(file.getPath() + ".tmp");
                fetch(request.url, null, tmp, 0, (done, total) -> {
                    if (total > 0) {
                        listener.onProgress((int) (done * 100 / total));
                    }
                    return true;
                });
                if (!TextUtils.isEmpty(request.md5) && !request.md5.equalsIgnoreCase(md5(tmp))) {
                    tmp.delete();
                    throw new IOException("MD5 mismatch: " + request.url);
                }
                if (file.exists() && !file.delete() || !tmp.renameTo(file)) {
                    throw new IOException("cannot write " + file);
                }
                listener.onSuccess(file.getAbsolutePath());
            } catch (Throwable t) {
                listener.onException(t);
            }
        });
    }

    private interface Progress {
        /**
         * Returns false to stop.
         */
        boolean onProgress(long done, long total);
    }

    /**
     * Appends the bytes from offset on to the file. Returns false when stopped.
     */
    private static boolean fetch(String url, String referer, File file, long offset, Progress progress) throws IOException {
        Request.Builder builder = new Request.Builder().url(url);
        if (offset > 0) {
            builder.header("Range", "bytes=" + offset + "-");
        }
        if (!TextUtils.isEmpty(referer) && referer.startsWith("http")) {
            builder.header("Referer", referer);
        }
        String cookie = CookieUtils.getCookie(url);
        if (!TextUtils.isEmpty(cookie)) {
            builder.header("Cookie", cookie);
        }
        try (Response response = CLIENT.newCall(builder.build()).execute()) {
            if (!response.isSuccessful()) {
                throw new IOException("HTTP " + response.code() + ": " + url);
            }
            ResponseBody body = response.body();
            if (body == null) {
                throw new IOException("empty response: " + url);
            }
            // A server that ignores the range sends the whole file again.
            long start = response.code() == 206 ? offset : 0;
            long total = body.contentLength() < 0 ? -1 : start + body.contentLength();
            try (InputStream in = body.byteStream(); RandomAccessFile out = new RandomAccessFile(file, "rw")) {
                out.setLength(start);
                out.seek(start);
                byte[] buffer = new byte[64 * 1024];
                long done = start;
                int n;
                while ((n = in.read(buffer)) > 0) {
                    out.write(buffer, 0, n);
                    done += n;
                    if (!progress.onProgress(done, total)) {
                        return false;
                    }
                }
            }
            return true;
        }
    }

    /**
     * Downloads the item's media to file, going on from the bytes already there.
     */
    public void start(File file, DownloadCallback callback) {
        cancelled = false;
        int gen = ++generation;
        String url = item.getDownloadUrl();
        EXECUTOR.execute(() -> {
            boolean finished;
            try {
                long[] last = {0};
                synchronized (this) {
                    // A later start has come while this worker waited: it is the one to go on.
                    if (gen != generation) {
                        return;
                    }
                    finished = fetch(url, item.sourceWebSite, file, file.exists() ? file.length() : 0, (done, total) -> {
                        long now = System.currentTimeMillis();
                        if (now - last[0] >= 500 || done == total) {
                            last[0] = now;
                            DownloadInfo info = new DownloadInfo();
                            info.downloadedBytes = done;
                            info.totalBytes = total;
                            info.progress = total > 0 ? Math.min(99, done * 100f / total) : 0;
                            callback.onProgress(url, info);
                        }
                        return !cancelled && gen == generation;
                    });
                }
            } catch (Throwable t) {
                callback.onError(url, t);
                return;
            }
            // Outside the try: a failure of what follows a finished download is no download error.
            if (finished) {
                callback.onCompleted(url, file);
            }
        });
    }

    public void cancel() {
        cancelled = true;
    }
}
