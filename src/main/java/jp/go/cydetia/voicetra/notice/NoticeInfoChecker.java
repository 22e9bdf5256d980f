package jp.go.cydetia.voicetra.notice;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.net.URL;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import jp.go.cydetia.voicetra.VoiceTraUtils;
import jp.go.cydetia.voicetra.notice.model.NoticeInfo;

/**
 * The notice list, and which notice is for a user. The list is a JSON array of objects with
 * "url" (relative to the list's URL or absolute), "deviceLanguages", "firstLanguages",
 * "secondLanguages" (arrays of language codes, empty or missing for all) and "startDate",
 * "endDate" ("yyyy-MM-dd HH:mm:ss", missing for no limit).
 */
public class NoticeInfoChecker {
    private final List<NoticeInfo> notices;

    public NoticeInfoChecker(List<NoticeInfo> notices) {
        this.notices = notices;
    }

    /** Downloads and reads the list; null when it cannot be had. Runs off the UI thread. */
    public static NoticeInfoChecker load(String listUrl) {
        try {
            return parse(VoiceTraUtils.fetch(listUrl, null), new URL(listUrl));
        } catch (IOException | JSONException | ParseException e) {
            return null;
        }
    }

    public static NoticeInfoChecker parse(String json, URL base) throws JSONException, ParseException, IOException {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
        JSONArray array = new JSONArray(json);
        List<NoticeInfo> notices = new ArrayList<>();
        for (int i = 0; i < array.length(); i++) {
            JSONObject item = array.getJSONObject(i);
            NoticeInfo info = new NoticeInfo();
            info.url = new URL(base, item.getString("url")).toString();
            info.deviceLanguages = strings(item.optJSONArray("deviceLanguages"));
            info.firstLanguages = strings(item.optJSONArray("firstLanguages"));
            info.secondLanguages = strings(item.optJSONArray("secondLanguages"));
            info.startDate = item.has("startDate") ? format.parse(item.getString("startDate")) : null;
            info.endDate = item.has("endDate") ? format.parse(item.getString("endDate")) : null;
            notices.add(info);
        }
        return new NoticeInfoChecker(notices);
    }

    private static List<String> strings(JSONArray array) throws JSONException {
        List<String> list = new ArrayList<>();
        for (int i = 0; array != null && i < array.length(); i++) {
            list.add(array.getString(i));
        }
        return list;
    }

    /** The first notice for the languages at the given time, or null. */
    public NoticeInfo findNotice(String deviceLanguage, String firstLanguage, String secondLanguage, Date now) {
        for (NoticeInfo info : notices) {
            if (info.matches(deviceLanguage, firstLanguage, secondLanguage, now)) {
                return info;
            }
        }
        return null;
    }
}
