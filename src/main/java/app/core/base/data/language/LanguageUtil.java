package app.core.base.data.language;

import app.core.base.ui.chat.config.ConfigLoader;
import jp.go.cydetia.voicetra.chat.core.ChatManager;

/**
 * Language names, and whether language identification can tell a language apart (read from the
 * configuration, so ConfigLoader.load() comes first).
 */
public final class LanguageUtil {
    public static final LanguageUtil instance = new LanguageUtil();

    private LanguageUtil() {
    }

    /** The name of a language (code) written in another (displayLanguage). */
    public String getLanguageName(String displayLanguage, String code) {
        return ChatManager.getTranslator().getLanguageName(displayLanguage, code);
    }

    public boolean isSupported(String code) {
        return ConfigLoader.instance.languages.contains(code);
    }

    /** Same as {@link #isSupported(String)}: such languages are marked in the language list. */
    public boolean isMarked(String code) {
        return isSupported(code);
    }
}
