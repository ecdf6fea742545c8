package data;

import android.content.Context;

import com.galvalia.ringtone.mode.Ringtone;
import com.galvalia.ringtone.mode.RingtoneCategory;

import java.io.File;

import ringtonedb.MusicRingtoneDao;

/**
 * Deletes a ringtone's file: an own crop also leaves the saved list, a catalogue ringtone goes back
 * to not downloaded.
 */
public class RingtoneActions {
    public static void delete(Context context, Ringtone ringtone) {
        if (ringtone.filePath != null) {
            new File(ringtone.filePath).delete();
        }
        if (RingtoneCategory.CATEGORY_ID_MAKE.equals(ringtone.categoryId)) {
            MusicRingtoneDao.delete(context, ringtone.filePath);
        } else {
            RingtoneRepository.markDownloaded(context, ringtone, null);
        }
    }
}
