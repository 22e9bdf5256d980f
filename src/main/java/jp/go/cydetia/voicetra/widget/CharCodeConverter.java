package jp.go.cydetia.voicetra.widget;

import android.graphics.Typeface;
import android.widget.TextView;

import com.google.myanmartools.TransliterateU2Z;
import com.google.myanmartools.TransliterateZ2U;

import jp.go.cydetia.myanmarlib.converter.MyanmarConverter;

/**
 * Shows a view's text in the encoding and font of its language: Burmese in Zawgyi when the
 * language info asks for it, every other text unchanged. Texts are passed in and read back in
 * Unicode.
 */
public class CharCodeConverter {
	/** Font kinds of {@link #setFont}. */
	public static final int FONT_NORMAL = 0;
	public static final int FONT_BOLD = 1;

	private static final MyanmarConverter UNICODE_TO_ZAWGYI = new MyanmarConverter() {
		private final TransliterateU2Z converter = new TransliterateU2Z("Unicode to Zawgyi");

		@Override
		public String convert(String text) {
			return converter.convert(text);
		}
	};
	private static final MyanmarConverter ZAWGYI_TO_UNICODE = new MyanmarConverter() {
		private final TransliterateZ2U converter = new TransliterateZ2U("Zawgyi to Unicode");

		@Override
		public String convert(String text) {
			return converter.convert(text);
		}
	};

	/** Language of the view's text; null shows text unchanged. */
	public LanguageInfo languageInfo;

	private boolean isZawgyi() {
		return languageInfo != null && languageInfo.isZawgyi();
	}

	/** The view's text in Unicode. */
	public CharSequence getConvertedText(TextView view) {
		CharSequence text = view.getText();
		return isZawgyi() && text != null ? ZAWGYI_TO_UNICODE.convert(text.toString()) : text;
	}

	/** Sets a Unicode text, converted to the view's encoding. */
	public void setConvertedText(TextView view, CharSequence text) {
		view.setText(isZawgyi() && text != null ? UNICODE_TO_ZAWGYI.convert(text.toString()) : text);
	}

	/** Sets the font of the language: Zawgyi-One for Zawgyi Burmese, sans-serif otherwise; kind 1 is bold. */
	public void setFont(TextView view, int kind) {
		int style = kind == FONT_BOLD ? Typeface.BOLD : Typeface.NORMAL;
		view.setTypeface(Typeface.create(isZawgyi() ? "zawgyi-one" : "sans-serif", style));
	}

	/** Sets the language of the view's text and its font. */
	public void setLanguageInfo(TextView view, LanguageInfo info) {
		this.languageInfo = info;
		setFont(view, FONT_NORMAL);
	}

	/** Same as {@link #getConvertedText(TextView)}. */
	public CharSequence convertFrom(TextView view) {
		return getConvertedText(view);
	}

	/** Same as {@link #setConvertedText(TextView, CharSequence)}. */
	public void convertTo(TextView view, CharSequence text) {
		setConvertedText(view, text);
	}

	/** Same as {@link #setFont(TextView, int)}. */
	public void applyFont(TextView view, int kind) {
		setFont(view, kind);
	}
}
