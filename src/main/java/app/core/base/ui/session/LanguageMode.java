package app.core.base.ui.session;

/**
 * The language identification mode of the chat. position is the mode's place in the companion
 * language screen's mode list.
 */
public enum LanguageMode {
    /** The speech is identified as one of the two languages. */
    TowLanguage(1),
    /** The partner's speech is identified among the candidate languages. */
    MultiLanguage(2),
    /** No identification: each side speaks its set language. */
    Off(0);

    public final int position;

    LanguageMode(int position) {
        this.position = position;
    }

    /** The mode at a place in the mode list. */
    public static LanguageMode at(int position) {
        for (LanguageMode mode : values()) {
            if (mode.position == position) {
                return mode;
            }
        }
        return Off;
    }
}
