package jp.go.cydetia.voicetra.log.action;

/**
 * The tutorial was shown in a language.
 */
public class LogEntry extends ActionLogEntry {
    public LogEntry(String languageCode) {
        entries.put("languageCode", languageCode);
    }
}
