package jp.go.cydetia.voicetra.widget;

import android.content.Context;
import android.util.AttributeSet;

/**
 * A button whose text is shown in the encoding and font of its language.
 */
public class LanguageButton extends MultiCharCodeButton {
	public LanguageButton(Context context) {
		super(context);
	}

	public LanguageButton(Context context, AttributeSet attributeSet) {
		super(context, attributeSet);
	}
}
