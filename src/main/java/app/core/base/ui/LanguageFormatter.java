package app.core.base.ui;

import java.util.Locale;

/**
 * Locale for showing text of a language: Burmese gets the Zawgyi script when that encoding is on.
 */
public final class LanguageFormatter {
    /** Script subtag of the Zawgyi encoding of Burmese. */
    public static final String ZAWGYI_SCRIPT = "Qaag";

    private LanguageFormatter() {
    }

    public static Locale adjustLocale(Locale locale, boolean zawgyi) {
        return formatLocale(locale, zawgyi ? ZAWGYI_SCRIPT : "");
    }

    /** The locale with the script subtag (ChatSettings.getScriptSubtag()) applied to Burmese. */
    public static Locale formatLocale(Locale locale, String script) {
        if (script.isEmpty() || !"my".equals(locale.getLanguage())) {
            return locale;
        }
        return new Locale.Builder().setLocale(locale).setScript(script).build();
    }
}
