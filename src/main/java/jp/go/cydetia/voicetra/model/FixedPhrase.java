package jp.go.cydetia.voicetra.model;

/**
 * A fixed phrase in the own language with its translation into the partner's language and its
 * reply pairs (own language, partner's language).
 */
public class FixedPhrase {
    public long id;
    public String title;
    public String source;
    /** Translation; empty when the partner's language has none. */
    public String destination;
    public String[] replySources;
    public String[] replyDestinations;
    /** Colour of the group it is listed in (its icon). */
    public long colorId;
    public int useCount;
    /** Time of the last use, in seconds (0 = never used). */
    public long lastUsedTime;
}
