package jp.go.cydetia.voicetra.chat.net;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import jp.go.cydetia.voicetra.R;

/**
 * The chat's navigation balloon: a message, and below it the same message in the other side's
 * language (the hint).
 */
public class BallonMessageView extends LinearLayout {
    public final TextView messageText;
    public final TextView hintText;

    public BallonMessageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER_HORIZONTAL);
        setBackgroundResource(R.color.dialog_bg);
        messageText = new TextView(context);
        hintText = new TextView(context);
        hintText.setTextColor(getResources().getColor(R.color.ui_gray, null));
        addView(messageText);
        addView(hintText);
    }
}
