package jp.go.cydetia.voicetra.fixedphrase.registration;

/**
 * A fixed-phrase import received through a link
 * ({@code voicetra://import/FixedPhrase?uri=<url>&dataSetId=<id>}) and not yet run: the splash
 * records it, the fixed-phrase screen asks the user and registers it.
 */
public class FixedPhraseImportState {
    private static FixedPhraseImportState instance = new FixedPhraseImportState();
    private static boolean pending;

    /** URL of the data set to download (the link's uri); the confirmation names it. */
    public String phraseName;
    /** Id the data set is registered under (the link's dataSetId). */
    public String groupId;
    /** Set when the import came from a link. */
    public boolean autoConfirm;

    public static synchronized FixedPhraseImportState getInstance() {
        return instance;
    }

    public static synchronized boolean isPending() {
        return pending;
    }

    public static synchronized void setPending(boolean value) {
        pending = value;
    }

    /** Same as {@link #isPending()}. */
    public static boolean isImportPending() {
        return isPending();
    }

    /** Same as {@link #setPending(boolean)}. */
    public static void setImportPending(boolean value) {
        setPending(value);
    }

    /** The state lives in memory for the life of the process, so there is nothing to read back. */
    public static void restore() {
    }

    /** Forgets the recorded import. */
    public static synchronized void clear() {
        instance = new FixedPhraseImportState();
    }
}
