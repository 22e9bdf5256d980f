// Stand-in for the speech client library's per-language support table: which task the service offers for which
// language code.
package jp.go.cydetia.speech.common;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

public final class LanguageSupport {
    /** Every language the service knows: recognition and translation are offered for all of them. */
    private static final Set<String> LANGUAGES = set("ja", "en", "zh-CN", "zh-TW", "ko", "ar", "da", "de", "es", "fil",
            "fr", "hi", "hu", "id", "it", "km", "lo", "mn", "ms", "my", "ne", "nl", "pl", "pt-BR", "ru", "si", "th", "tr",
            "uk", "ur", "vi");
    /** Languages without speech synthesis. */
    private static final Set<String> NO_SYNTHESIS = set("km", "lo", "mn", "si", "ur");
    /** Languages the language identification can tell apart. */
    private static final Set<String> IDENTIFIABLE = set("ja", "en", "zh-CN", "zh-TW", "ko", "es", "fr", "de", "ru",
            "pt-BR", "th", "vi", "id");

    private LanguageSupport() {
    }

    public static SupportStatus get(TaskType task, String languageCode) {
        boolean supported = LANGUAGES.contains(languageCode);
        if (task == TaskType.Synthesis) {
            supported &= !NO_SYNTHESIS.contains(languageCode);
        } else if (task == TaskType.LanguageIdentification) {
            supported &= IDENTIFIABLE.contains(languageCode);
        }
        return supported ? SupportStatus.Support : SupportStatus.NotSupport;
    }

    private static Set<String> set(String... codes) {
        return new HashSet<>(Arrays.asList(codes));
    }
}
