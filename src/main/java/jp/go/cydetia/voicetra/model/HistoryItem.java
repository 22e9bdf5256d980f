package jp.go.cydetia.voicetra.model;

/**
 * One text of the translation history.
 */
public class HistoryItem {
    public long id;
    public String message;
    public int useCount;
    /** Time it was added, in milliseconds. */
    public long addDate;

    public HistoryItem(long id, String message, int useCount, long addDate) {
        this.id = id;
        this.message = message;
        this.useCount = useCount;
        this.addDate = addDate;
    }
}
