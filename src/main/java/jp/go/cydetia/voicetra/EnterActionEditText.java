/*
 * EditText that keeps the keyboard's enter action available by clearing IME_FLAG_NO_ENTER_ACTION,
 * which Android sets for multi-line input, after the default editor setup.
 */
package jp.go.cydetia.voicetra;

import android.content.Context;
import android.util.AttributeSet;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.widget.EditText;

public class EnterActionEditText extends EditText {
    public EnterActionEditText(Context context) {
        super(context);
    }

    public EnterActionEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public EnterActionEditText(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public InputConnection onCreateInputConnection(EditorInfo outAttrs) {
        InputConnection con = super.onCreateInputConnection(outAttrs);
        // Clearing must come after the super call, which fills outAttrs; cleared any earlier, the
        // flag would be set again.
        outAttrs.imeOptions &= ~EditorInfo.IME_FLAG_NO_ENTER_ACTION;
        return con;
    }
}
