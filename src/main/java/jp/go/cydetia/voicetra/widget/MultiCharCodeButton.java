package jp.go.cydetia.voicetra.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;

public class MultiCharCodeButton extends Button {
    /**
     * Language info lives on this converter instance, so assigning a new converter discards it.
     */
    public CharCodeConverter codeConverter;

    public void setLangageInfo(LanguageInfo languageInfo) {
        codeConverter.languageInfo = languageInfo;
        // Same as setFontForLanguage(0), run only after the new language is stored.
        codeConverter.applyFont(this, 0);
    }

    public MultiCharCodeButton(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        // Every constructor must create the converter, because all methods use it without a null
        // check.
        this.codeConverter = new CharCodeConverter();
    }

    public MultiCharCodeButton(Context context) {
        super(context);
        this.codeConverter = new CharCodeConverter();
    }

    public CharSequence getTextConvertedCharacterCode() {
        return this.codeConverter.convertFrom(this);
    }

    public void setFontForLanguage(int i) {
        this.codeConverter.applyFont(this, i);
    }

    public void setTextConvertedCharacterCode(CharSequence charSequence) {
        this.codeConverter.convertTo(this, charSequence);
    }
}
