/*
 * Turns a language code into a Locale once, when the resolver is built, and keeps it. of and
 * forCode build a resolver, and getLocale and locale read the stored value.
 */
package app.core.base.ui.session;

import java.util.Locale;

import jp.go.cydetia.voicetra.language.Language;

/**
 * The Locale of a language code.
 */
public final class LocaleResolver {
    private final Locale locale;

    private LocaleResolver(Locale locale) {
        this.locale = locale;
    }

    public static LocaleResolver of(String code) {
        Language language = Language.fromCode(code);
        // A code that Language knows uses that language's own locale. Any other code is parsed as
        // a BCP 47 language tag.
        return new LocaleResolver(language != null ? language.toLocale() : Locale.forLanguageTag(code));
    }

    /** Same as {@link #of(String)}. */
    public static LocaleResolver forCode(String code) {
        return of(code);
    }

    public Locale getLocale() {
        return locale;
    }

    /** Same as {@link #getLocale()}. */
    public Locale locale() {
        return locale;
    }
}
