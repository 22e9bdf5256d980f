/*
 * Builds a vertical panel on the dialog background colour that holds two plain text views; callers
 * fill them through the public fields.
 */
package jp.go.cydetia.voicetra.language.companion;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.TextView;

import jp.go.cydetia.voicetra.R;

/**
 * A title over the candidate languages of language identification, one per line.
 */
public class ConversationView extends LinearLayout {
    public final TextView titleText;
    public final TextView candidatesText;

    public ConversationView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // A vertical layout stacks children in the order they are added, so the title stays above
        // the candidates.
        setOrientation(VERTICAL);
        setBackgroundResource(R.color.dialog_bg);
        titleText = new TextView(context);
        candidatesText = new TextView(context);
        addView(titleText);
        addView(candidatesText);
    }
}
