/*
 * Fills entries at construction with language, position and title, in the order the log line
 * keeps.
 */
package jp.go.cydetia.voicetra.log.action;

/**
 * A guide item was opened.
 */
public class ActionLog2 extends ActionLogEntry {
    public ActionLog2(String languageCode, String position, String itemTitle) {
        entries.put("languageCode", languageCode);
        entries.put("position", position);
        entries.put("itemTitle", itemTitle);
    }
}
