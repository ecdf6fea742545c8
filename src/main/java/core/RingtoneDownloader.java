package core;

import android.content.Context;
import android.os.Environment;

import com.galvalia.ringtone.mode.Ringtone;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Fetches a catalogue ringtone from its signed URL into the public Ringtones folder, on a worker
 * thread. The listener is called on that thread.
 */
public class RingtoneDownloader {
    public interface DownloadListener {
        void onDownloaded(File file);

        void onProgress(long downloadedSize, long total);

        void onError(String error);
    }

    private static final OkHttpClient client = new OkHttpClient();

    public static File getTargetFile(Ringtone ringtone) {
        File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_RINGTONES);
        String name = ringtone.name.replaceAll("[\\\\/:*?\"<>|]", "_");
        return new File(dir, name + "." + (ringtone.type == null ? "oga" : ringtone.type));
    }

    public static void download(Context context, Ringtone ringtone, DownloadListener listener) {
        new Thread(() -> run(ringtone, listener), "ringtone-download").start();
    }

    private static void run(Ringtone ringtone, DownloadListener listener) {
        File target = getTargetFile(ringtone);
        File temp = new File(target.getPath() + ".tmp");
        Request request = new Request.Builder().url(ringtone.getDownloadUrl()).build();
        try (Response response = client.newCall(request).execute()) {
            if (!response.isSuccessful() || response.body() == null) {
                listener.onError("HTTP " + response.code());
                return;
            }
            target.getParentFile().mkdirs();
            long total = response.body().contentLength();
            long done = 0;
            byte[] buffer = new byte[16 * 1024];
            try (InputStream in = response.body().byteStream(); OutputStream out = new FileOutputStream(temp)) {
                int n;
                while ((n = in.read(buffer)) != -1) {
                    out.write(buffer, 0, n);
                    done += n;
                    listener.onProgress(done, total);
                }
            }
            if (!temp.renameTo(target)) {
                listener.onError("rename failed");
                return;
            }
            listener.onDownloaded(target);
        } catch (Exception e) {
            temp.delete();
            listener.onError(String.valueOf(e.getMessage()));
        }
    }
}
