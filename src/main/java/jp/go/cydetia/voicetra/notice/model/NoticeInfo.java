package jp.go.cydetia.voicetra.notice.model;

import java.util.Date;
import java.util.List;

/**
 * One notice of the notice list: the page to open, for whom and when. An empty language list
 * matches every language.
 */
public class NoticeInfo {
    public String url;
    public List<String> deviceLanguages;
    public List<String> firstLanguages;
    public List<String> secondLanguages;
    public Date startDate;
    public Date endDate;

    public boolean matches(String deviceLanguage, String firstLanguage, String secondLanguage, Date now) {
        return matches(deviceLanguages, deviceLanguage) && matches(firstLanguages, firstLanguage)
                && matches(secondLanguages, secondLanguage)
                && (startDate == null || !now.before(startDate)) && (endDate == null || !now.after(endDate));
    }

    private static boolean matches(List<String> languages, String language) {
        return languages.isEmpty() || languages.contains(language);
    }
}
