// Stand-in for the maker's common translator library: language names, handed on to java.util.Locale.
package jp.go.cydetia.common.translator;

import java.util.Locale;

public class Translator {
    /**
     * Returns the name of a language written in another language, e.g. ("ja", "en") gives "英語".
     *
     * @param inLanguageCode language the name is written in
     * @param ofLanguageCode language that is named
     */
    public String getLanguageName(String inLanguageCode, String ofLanguageCode) {
        Locale in = Locale.forLanguageTag(inLanguageCode);
        String name = Locale.forLanguageTag(ofLanguageCode).getDisplayName(in);
        return name.isEmpty() ? name : name.substring(0, 1).toUpperCase(in) + name.substring(1);
    }
}
