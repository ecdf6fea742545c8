package app.player;

import android.text.TextUtils;

import com.galvalia.app.youtube.api.model.YTSubtitle;

import org.json.JSONObject;

import java.io.Serializable;
import java.util.Locale;

/**
 * One subtitle that can be fetched: a search result of the subtitle service, or a caption track
 * of the streaming site (remote, read as cues rather than downloaded as a file).
 */
public class SubtitleRequest implements Serializable {
    public String name;
    public String fileName;
    public String url;
    public String format;
    public String language;
    public long size;
    public int downloadCount;
    public boolean remote;

    public static SubtitleRequest fromYTSubtitle(YTSubtitle subtitle) {
        SubtitleRequest request = new SubtitleRequest();
        request.name = subtitle.name;
        request.fileName = subtitle.name;
        request.url = subtitle.baseUrl;
        request.language = subtitle.languageCode;
        request.format = "xml";
        request.remote = true;
        return request;
    }

    /** A result of the subtitle service: name, fileName, url, format, language, size, downloads. */
    public static SubtitleRequest fromJson(JSONObject json) {
        SubtitleRequest request = new SubtitleRequest();
        request.name = json.optString("name", null);
        request.fileName = json.optString("fileName", request.name);
        request.url = json.optString("url", null);
        request.format = json.optString("format", null);
        request.language = json.optString("language", null);
        request.size = json.optLong("size");
        request.downloadCount = json.optInt("downloadCount");
        return request;
    }

    /** The format, else the file name's extension, else "srt". */
    public String getFormat() {
        if (!TextUtils.isEmpty(format)) {
            return format;
        }
        if (fileName != null && fileName.lastIndexOf('.') > 0) {
            return fileName.substring(fileName.lastIndexOf('.') + 1).toLowerCase(Locale.ROOT);
        }
        return "srt";
    }

    /** The language in the device's language, e.g. "en" or "eng" gives "English". */
    public String getLanguageName() {
        if (TextUtils.isEmpty(language)) {
            return "";
        }
        String name = new Locale(language).getDisplayLanguage();
        return TextUtils.isEmpty(name) ? language : name;
    }
}
