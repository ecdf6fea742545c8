package core;

import android.content.Context;

import com.galvalia.ringtone.mode.Ringtone;

import java.util.List;

import data.RingtoneRepository;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Checks that the catalogue's audio can be fetched: the first ringtone's signed URL must answer.
 */
public class RingtoneChecker {
    public static boolean check(Context context) {
        List<Ringtone> ringtones = RingtoneRepository.query(context, null, null, "id LIMIT 1");
        if (ringtones.isEmpty()) {
            return false;
        }
        Request request = new Request.Builder().url(ringtones.get(0).getDownloadUrl()).head().build();
        try (Response response = new OkHttpClient().newCall(request).execute()) {
            return response.isSuccessful();
        } catch (Exception e) {
            return false;
        }
    }
}
