package jp.go.cydetia.voicetra.model;

/**
 * A group of fixed phrases, by its name in one language.
 */
public class FixedPhraseGroup {
    public String name;
    public long colorId;

    public FixedPhraseGroup(String name, long colorId) {
        this.name = name;
        this.colorId = colorId;
    }
}
