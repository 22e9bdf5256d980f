package jp.go.cydetia.voicetra.language;

import java.util.Locale;

/**
 * The languages the app offers, in list order: the main languages first, then the others from "ar"
 * on in code order.
 */
public enum Language {
	JAPANESE("ja", "Japanese", "日本語"),
	ENGLISH("en", "English", "English"),
	MANDARIN("zh-CN", "Chinese (Simplified)", "中文 (简体)"),
	TAIWANESEMANDARIN("zh-TW", "Chinese (Traditional)", "中文 (繁體)"),
	KOREAN("ko", "Korean", "한국어"),
	ARABIC("ar", "Arabic", "العربية"),
	DANISH("da", "Danish", "Dansk"),
	GERMAN("de", "German", "Deutsch"),
	SPANISH("es", "Spanish", "Español"),
	FILIPINO("fil", "Filipino", "Filipino"),
	FRENCH("fr", "French", "Français"),
	HINDI("hi", "Hindi", "हिन्दी"),
	HUNGARIAN("hu", "Hungarian", "Magyar"),
	INDONESIAN("id", "Indonesian", "Bahasa Indonesia"),
	ITALIAN("it", "Italian", "Italiano"),
	KHMER("km", "Khmer", "ខ្មែរ"),
	LAO("lo", "Lao", "ລາວ"),
	MONGOLIAN("mn", "Mongolian", "Монгол"),
	MALAY("ms", "Malay", "Bahasa Melayu"),
	BURMESE("my", "Burmese", "မြန်မာ"),
	NEPALI("ne", "Nepali", "नेपाली"),
	DUTCH("nl", "Dutch", "Nederlands"),
	POLISH("pl", "Polish", "Polski"),
	BRAZILIANPORTUGUESE("pt-BR", "Portuguese (Brazil)", "Português", "Português (Brasil)"),
	RUSSIAN("ru", "Russian", "Русский"),
	SINHALA("si", "Sinhala", "සිංහල"),
	THAI("th", "Thai", "ไทย"),
	TURKISH("tr", "Turkish", "Türkçe"),
	UKRAINIAN("uk", "Ukrainian", "Українська"),
	URDU("ur", "Urdu", "اردو"),
	VIETNAMESE("vi", "Vietnamese", "Tiếng Việt");

	/** Language code (BCP 47 tag). */
	public final String code;
	/** English name. */
	public final String name;
	/** Label for the owner, written in the language itself. */
	public final String ownerLabel;
	/** Label for the companion, written in the language itself. */
	public final String companionLabel;

	Language(String code, String name, String label) {
		this(code, name, label, label);
	}

	Language(String code, String name, String ownerLabel, String companionLabel) {
		this.code = code;
		this.name = name;
		this.ownerLabel = ownerLabel;
		this.companionLabel = companionLabel;
	}

	/** The language of a code, or null for a code the app does not offer. */
	public static Language fromCode(String code) {
		for (Language language : values()) {
			if (language.code.equals(code)) {
				return language;
			}
		}
		return null;
	}

	/** The language of a locale (language and region first, then language only), or null. */
	public static Language fromLocale(Locale locale) {
		Language language = fromCode(locale.getLanguage() + "-" + locale.getCountry());
		if (language == null) {
			language = fromCode(locale.getLanguage());
		}
		if (language == null && "zh".equals(locale.getLanguage())) {
			language = MANDARIN;
		}
		return language;
	}

	public Locale toLocale() {
		return Locale.forLanguageTag(code);
	}
}
