package jp.go.cydetia.voicetra.model;

/**
 * One row of the language list: a language code with its names.
 */
public class LanguageItem {
    public String code;
    /** Name written in the language itself. */
    public String nativeName;
    /** Name written in the language the screen is shown in. */
    public String displayName;
    public String englishName;
    /** Language identification can tell the language apart (marked while it is on). */
    public boolean marked;

    /** The separator row (no language). */
    public LanguageItem() {
    }

    public LanguageItem(String code, String nativeName, String displayName, String englishName) {
        this.code = code;
        this.nativeName = nativeName;
        this.displayName = displayName;
        this.englishName = englishName;
    }
}
