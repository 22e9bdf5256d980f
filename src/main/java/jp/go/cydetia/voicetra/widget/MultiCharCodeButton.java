/*
 * A Button that routes reading its text, writing its text and choosing its font through its own
 * CharCodeConverter, which each constructor creates.
 */
package jp.go.cydetia.voicetra.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;

public class MultiCharCodeButton extends Button {
    /**
     * This field is public, and every method here dereferences it, so replacing it with null would
     * make them throw.
     */
    public CharCodeConverter codeConverter;

    public void setLangageInfo(LanguageInfo languageInfo) {
        // Stored before applyFont runs so the font call sees the new language; the button then
        // resets to FONT_NORMAL.
        codeConverter.languageInfo = languageInfo;
        codeConverter.applyFont(this, CharCodeConverter.FONT_NORMAL);
    }

    public MultiCharCodeButton(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        this.codeConverter = new CharCodeConverter();
    }

    public MultiCharCodeButton(Context context) {
        super(context);
        this.codeConverter = new CharCodeConverter();
    }

    public CharSequence getTextConvertedCharacterCode() {
        return this.codeConverter.convertFrom(this);
    }

    public void setFontForLanguage(int kind) {
        this.codeConverter.applyFont(this, kind);
    }

    public void setTextConvertedCharacterCode(CharSequence text) {
        this.codeConverter.convertTo(this, text);
    }
}
