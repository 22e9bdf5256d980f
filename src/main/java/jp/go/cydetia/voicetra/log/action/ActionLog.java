/*
 * Records settings-screen switches: each log method puts its on/off value into entries under a
 * fixed key, so the JSON in the log line shows it as a boolean.
 */
package jp.go.cydetia.voicetra.log.action;

/**
 * Changes made on the settings screen. Only what is in entries is written.
 */
public class ActionLog extends ActionLogEntry {
    public String myLanguagePlaybackGender;
    public String partnerLanguagePlaybackGender;
    public int displayMode;
    public String partnerLanguage;
    public String myLanguage;

    /**
     * Calling a log method again replaces the earlier value, because entries is a map keyed by
     * name.
     */
    public void logEpd(boolean enabled) {
        entries.put("epd", enabled);
    }

    public void logProximity(boolean enabled) {
        entries.put("proximity", enabled);
    }

    public void logDisplaySr(boolean enabled) {
        entries.put("displaySr", enabled);
    }

    public void logDisplayMt(boolean enabled) {
        entries.put("displayMt", enabled);
    }

    public void logDisplayRt(boolean enabled) {
        entries.put("displayRt", enabled);
    }
}
