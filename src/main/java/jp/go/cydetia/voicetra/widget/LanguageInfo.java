package jp.go.cydetia.voicetra.widget;

import jp.go.cydetia.voicetra.language.Language;

/**
 * Language of a text view's text and whether Burmese is shown in the Zawgyi encoding.
 */
public class LanguageInfo {
	public final String languageCode;
	public final boolean zawgyiEnabled;

	public LanguageInfo(String languageCode, boolean zawgyiEnabled) {
		this.languageCode = languageCode;
		this.zawgyiEnabled = zawgyiEnabled;
	}

	public String getLanguageCode() {
		return languageCode;
	}

	/** True when the text is Burmese and shown in Zawgyi. */
	public boolean isZawgyi() {
		return zawgyiEnabled && Language.BURMESE.code.equals(languageCode);
	}
}
