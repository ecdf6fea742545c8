/*
 * Translates lyric text into the device's language and remembers both the translations and which
 * songs have translation switched on. Translations are stored as Gson JSON lists of lines in a
 * translate folder under the lyric directory, one file per hash of the original text plus language
 * code, so changing the device language selects another file. The on/off state is a comma-joined
 * set of metadata keys in the lyric_translate preferences. translateAsync serves a stored file or
 * calls GoogleTranslator on a worker thread. applyTranslation copies stored lines onto a lyric for
 * display when its song is switched on.
 */
package com.galvalia.music.base.lyrics.request;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.galvalia.music.base.lyrics.Metadata;
import com.google.android.gms.common.util.CollectionUtils;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.torlabex.download.engine.lyric.Lyric;
import com.torlabex.download.engine.util.LyricParsers;
import com.torlabex.whatsapp.sticker.base.Framework;
import com.dalmelia.lib.uitls.FileUtils;
import com.dalmelia.lib.uitls.HashUtils;
import com.dalmelia.lib.uitls.SharePreferenceManager;
import com.dalmelia.lib.uitls.TaskExecutor;

import java.io.File;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import storage.AppStorage;

public abstract class LyricTranslateHelper {

    private static final String SP_FILE = "lyric_translate";
    private static final String SP_KEY_DATA = "data";

    public interface TranslateCallback {
        /**
         * @param lyrics        翻译后的歌词行，为 null 表示失败
         * @param translated    true 表示翻译或已有翻译内容
         * @param alreadyTarget true 表示原文已经是目标语言，直接返回，无需保存原文作为翻译文件
         */
        void onTranslated(List<Lyric.Line> lyrics, boolean translated, boolean alreadyTarget);
    }

    /**
     * Shifts every stored translated line earlier by timeDeltaMs and rewrites the file; for
     * example, a line at 12000 ms with a delta of 500 moves to 11500. Does nothing when the
     * current language has no translation file, and the lyric's own lines are not touched.
     */
    public static void offsetLineTimes(Lyric lyric, long timeDeltaMs) {
        List<Lyric.Line> lines = loadTranslatedLines(lyric.lineBody);
        if (CollectionUtils.isEmpty(lines)) return;
        for (Lyric.Line line : lines) {
            line.time -= timeDeltaMs;
        }
        saveTranslatedLines(lyric.lineBody, lines);
    }

    /**
     * 根据翻译状态，将翻译内容填充到 lyric.transLineList，方便 UI 渲染时直接使用。
     */
    public static void applyTranslation(Metadata metadata, Lyric lyric) {
        if (!isTranslated(metadata)) {
            // When switched off, any earlier translation is dropped so only the original is shown.
            lyric.transLineList = null;
            return;
        }
        // Lines already attached are kept rather than reread from disk; otherwise the file is
        // read, leaving null if none exists.
        if (!CollectionUtils.isEmpty(lyric.transLineList)) return;
        lyric.transLineList = loadTranslatedLines(lyric.lineBody);
    }

    /**
     * Prepares the translation directory at start, off the main thread.
     */
    public static void init() {
        getTranslationDir();
    }

    public static void clearTranslationSettings() {
        // Clears every song's translation flag; translation files on disk remain.
        SharePreferenceManager.clear(Framework.getContext(), SP_FILE);
    }

    /**
     * Produces the hash of the body, an underscore and the language code, such as <hash>_de. A
     * different body or language gives a different file.
     */
    private static String buildTranslationKey(String lyricBody, String language) {
        // lyricBody是原文，所以可以直接用来作为key来判断要不要再次翻译
        return HashUtils.hash(lyricBody) + "_" + language;
    }

    private static String getTranslationDir() {
        File dir = new File(AppStorage.getLyricDir().getAbsolutePath(), "translate");
        // The folder is created on demand, so lookups work even before init has run.
        if (!dir.exists()) dir.mkdirs();
        return dir.getAbsolutePath();
    }

    private static File getTranslationFile(String lyricBody, String language) {
        return new File(getTranslationDir(), buildTranslationKey(lyricBody, language));
    }

    private static String getCurrentLanguage() {
        // The language code of the default locale, such as en, serves both as the file suffix and
        // as the translation target.
        return Locale.getDefault().getLanguage();
    }

    public static boolean isTranslated(Metadata metadata) {
        return getTranslatedKeys().contains(metadata.getKey());
    }

    public static boolean hasTranslationFile(String lyricBody) {
        return getTranslationFile(lyricBody, getCurrentLanguage()).exists();
    }

    private static void translateAndNotify(Lyric lyric, TranslateCallback callback) {
        // 先查当前语言的翻译文件：有则说明之前翻译过且语言没变，直接返回
        List<Lyric.Line> cached = loadTranslatedLines(lyric.lineBody);
        if (!CollectionUtils.isEmpty(cached)) {
            callback.onTranslated(cached, true, false);
            return;
        }
        // 无翻译文件：直接调 API 翻译，由 API 判断是否已是目标语言
        GoogleTranslator.TranslateResult result = GoogleTranslator.translate(lyric.lineBody, getCurrentLanguage());
        if (result == null) {
            callback.onTranslated(null, false, false);
            return;
        }
        // 已是目标语言时不保存翻译文件，返回 alreadyTarget
        boolean alreadyTarget = getCurrentLanguage().equals(result.sourceLang);
        if (!alreadyTarget) {
            saveTranslatedLines(lyric.lineBody, LyricParsers.parse(result.text));
        }
        callback.onTranslated(LyricParsers.parse(result.text), true, alreadyTarget);
    }

    private static List<Lyric.Line> loadTranslatedLines(String lyricBody) {
        // Reads the file for the current default language; returns null when the text is empty or
        // is not a valid JSON list of lines.
        String json = FileUtils.readString(getTranslationFile(lyricBody, Locale.getDefault().getLanguage()));
        if (!TextUtils.isEmpty(json)) {
            try {
                // The TypeToken keeps the element type, so Gson builds Lyric.Line objects rather
                // than maps.
                Type type = new TypeToken<ArrayList<Lyric.Line>>() {
                }.getType();
                return new Gson().fromJson(json, type);
            } catch (Exception e) {
                // ignore
            }
        }
        return null;
    }

    private static Set<String> getTranslatedKeys() {
        // Returns a new mutable set on each call, so changes take effect only once written back
        // through saveTranslatedKeys.
        String data = SharePreferenceManager.getString(Framework.getContext(), SP_FILE, SP_KEY_DATA, "");
        if (!TextUtils.isEmpty(data)) {
            // For example, a stored value of k1,k2 yields the set {k1, k2}.
            return new HashSet<>(Arrays.asList(data.split(",")));
        }
        return new HashSet<>();
    }

    public static void sendTranslationChangedBroadcast(Context context, Metadata metadata, boolean translated) {
        Intent intent = new Intent();
        intent.setAction("com.torlabex.action.lyric.translate.changed");
        // Receivers get the song and its new on/off state; the intent is limited to this app's
        // package.
        intent.putExtra("metadata", metadata);
        intent.putExtra("isTranslate", translated);
        intent.setPackage(context.getPackageName());
        context.sendBroadcast(intent);
    }

    /**
     * 异步翻译，在线程中读取翻译缓存或调 API 翻译，结果通过回调返回。
     */
    public static void translateAsync(Lyric lyric, TranslateCallback callback) {
        // Without a callback, nothing is translated or cached.
        if (callback == null) return;
        TaskExecutor.execute(() -> translateAndNotify(lyric, callback));
    }

    public static void saveTranslatedLines(String lyricBody, List<Lyric.Line> lines) {
        saveLinesForLanguage(lyricBody, lines, getCurrentLanguage());
    }

    public static void saveLinesForLanguage(String lyricBody, List<Lyric.Line> lines, String language) {
        // Null or empty lines write nothing, so any existing file for that body and language stays
        // as it was.
        if (CollectionUtils.isEmpty(lines)) return;
        FileUtils.writeString(getTranslationFile(lyricBody, language), new Gson().toJson(lines));
    }

    private static void updateTranslatedKeys(Metadata metadata, boolean translated) {
        // Reads, changes and writes back the whole set; adding a key already present or removing
        // an absent one leaves it unchanged.
        Set<String> keys = getTranslatedKeys();
        if (translated) {
            keys.add(metadata.getKey());
        } else {
            keys.remove(metadata.getKey());
        }
        saveTranslatedKeys(keys);
    }

    private static void saveTranslatedKeys(Set<String> keys) {
        // An empty set removes the entry rather than storing an empty string.
        if (CollectionUtils.isEmpty(keys)) {
            SharePreferenceManager.remove(Framework.getContext(), SP_FILE, SP_KEY_DATA);
            return;
        }
        String data = String.join(",", keys);
        SharePreferenceManager.putString(Framework.getContext(), SP_FILE, SP_KEY_DATA, data);
    }

    public static void setTranslated(Metadata metadata, boolean translated) {
        // With null metadata the flag is left unchanged, but the broadcast below is still sent.
        applyTranslatedFlag(metadata, translated);
        sendTranslationChangedBroadcast(Framework.getContext(), metadata, translated);
    }

    private static void applyTranslatedFlag(Metadata metadata, boolean translated) {
        if (metadata == null) return;
        updateTranslatedKeys(metadata, translated);
    }
}
