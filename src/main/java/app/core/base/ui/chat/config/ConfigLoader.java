package app.core.base.ui.chat.config;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import jp.go.cydetia.speech.common.SupportStatus;
import jp.go.cydetia.speech.common.TaskType;
import jp.go.cydetia.voicetra.language.Language;
import jp.go.cydetia.voicetra.language.LanguageManager;

/**
 * The language configuration, loaded once by {@link #load()}: the languages the speech service's
 * language identification can tell apart.
 */
public final class ConfigLoader {
    public static ConfigLoader instance;

    /** Codes of the identifiable languages, in list order. */
    public final List<String> languages;

    private ConfigLoader() {
        List<String> codes = new ArrayList<String>();
        for (Language language : Language.values()) {
            if (LanguageManager.getSupportStatus(TaskType.LanguageIdentification, language.code) == SupportStatus.Support) {
                codes.add(language.code);
            }
        }
        languages = Collections.unmodifiableList(codes);
    }

    public static synchronized void load() {
        if (instance == null) {
            instance = new ConfigLoader();
        }
    }
}
