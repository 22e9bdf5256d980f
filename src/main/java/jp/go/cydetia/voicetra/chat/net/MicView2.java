/*
 * Custom layout for the chat mic area: a mic button, per-side text input buttons, language boards
 * and an info button. The constructor inflates the layout into this view and attaches listeners
 * that all forward to one shared MicViewTouchHandler. setListener then hands the listener to that
 * handler as its host. showMultiLanguageView and showTwoLanguageView swap which you-side views are
 * visible and whether the you board takes clicks.
 */
package jp.go.cydetia.voicetra.chat.net;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import jp.go.cydetia.voicetra.chat.ChatView.ViewMode;
import app.core.base.ui.chat.mic.InfoTouchListener;
import app.core.base.ui.chat.mic.LanguageClickListener;
import app.core.base.ui.chat.mic.LanguageLongClickListener;
import app.core.base.ui.chat.mic.MicClickListener;
import app.core.base.ui.chat.mic.MicLongClickListener;
import app.core.base.ui.chat.mic.MicTouchListener;
import app.core.base.ui.chat.mic.MicViewTouchHandler;
import app.core.base.ui.chat.mic.TextInputClickListener;

import jp.go.cydetia.voicetra.R;
import jp.go.cydetia.voicetra.widget.MultiCharCodeTextView;

public class MicView2 extends RelativeLayout {

    /**
     * Implemented by the owner and handed to the shared touch handler in setListener.
     */
    public interface MicViewListener {
        void onMultiLanguageSelected();
        void onInfoToggled(boolean isBeingShown);
        void onTextInputRequested();
        // long press
        boolean onLanguageLongPressed(ViewMode viewMode);
        void onLanguageSelected(ViewMode viewMode);
        void onVoiceInputToggled(boolean hold);
    }

    public MicViewListener listener;

    public MicView2(Context context, AttributeSet attrs) {
        super(context, attrs);

        LayoutInflater inflater = LayoutInflater.from(context);
        // Inflating with this as the root attaches the layout as children, so later findViewById
        // calls on this view find the same widgets.
        View view = inflater.inflate(R.layout.chat_mic2, this);

        // Click, long click and touch on the mic button all go to touchHandler.
        micButton = (AnimationButton) view.findViewById(R.id.button_input_voice_me);
        micButton.setOnClickListener(new MicClickListener(touchHandler));
        micButton.setOnLongClickListener(new MicLongClickListener(touchHandler));
        micButton.setOnTouchListener(new MicTouchListener(touchHandler));

        meTextButton = (ImageButton) view.findViewById(R.id.button_input_text_me);

        youTextButton = (ImageButton) view.findViewById(R.id.button_input_text_you);

        infoButton = (ImageButton) view.findViewById(R.id.button_info);

        meLanguageBoard = (LinearLayout) view.findViewById(R.id.language_me_active_board);
        // Each side's board and text button carry that side's ViewMode, so one handler serves both
        // sides.
        meLanguageBoard.setOnClickListener(new LanguageClickListener(touchHandler, ViewMode.SINGLE_ME));
        meTextButton.setOnClickListener(new TextInputClickListener(touchHandler, ViewMode.SINGLE_ME));

        youLanguageBoard = (LinearLayout) view.findViewById(R.id.language_you_waiting_board);
        youLanguageBoard.setOnClickListener(new LanguageClickListener(touchHandler, ViewMode.SINGLE_YOU));
        youTextButton.setOnClickListener(new TextInputClickListener(touchHandler, ViewMode.SINGLE_YOU));

        // The info button reacts to raw touch events rather than clicks.
        infoButton.setOnTouchListener(new InfoTouchListener(touchHandler));

        meMainText = (MultiCharCodeTextView) findViewById(R.id.language_me_active_board_main);
        youSubText = (MultiCharCodeTextView) findViewById(R.id.language_you_waiting_board_sub);
        youMainText = (MultiCharCodeTextView) findViewById(R.id.language_you_waiting_board_main);
        sourceLanguageText = meMainText;
        targetNameText = youSubText;
        targetLanguageText = youMainText;

        // A long press on the you language text or on the auto label reaches the same language
        // long-press listener.
        youMainText.setOnLongClickListener(new LanguageLongClickListener(touchHandler));
        findViewById(R.id.language_you_waiting_board_auto).setOnLongClickListener(new LanguageLongClickListener(touchHandler));
    }

    public void setListener(MicViewListener listener) {
        this.listener = listener;
        touchHandler.setHost(listener);
    }

    /**
     * Views used only in multi-language mode: the you sub text, the info button and the auto
     * label.
     */
    private void setMultiLanguageViewVisibility(int v) {
        youSubText.setVisibility(v);
        infoButton.setVisibility(v);
        findViewById(R.id.language_you_waiting_board_auto).setVisibility(v);
    }

    /**
     * Views used only in two-language mode.
     */
    private void setTowLanguageViewVisibility(int v) {
        youTextButton.setVisibility(v);
        youMainText.setVisibility(v);
    }

    public void showMultiLanguageView() {
        setTowLanguageViewVisibility(View.GONE);
        setMultiLanguageViewVisibility(View.VISIBLE);
        // The you board is made non-clickable here; showTwoLanguageView turns clicks back on.
        youLanguageBoard.setClickable(false);
    }

    public void showTwoLanguageView() {
        setTowLanguageViewVisibility(View.VISIBLE);
        setMultiLanguageViewVisibility(View.GONE);
        youLanguageBoard.setClickable(true);
    }


    /**
     * Passes the state on to the buttons and boards; infoButton and the text views keep their own
     * state.
     */
    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        micButton.setEnabled(enabled);
        meTextButton.setEnabled(enabled);
        youTextButton.setEnabled(enabled);
        meLanguageBoard.setEnabled(enabled);
        youLanguageBoard.setEnabled(enabled);
    }

    public AnimationButton micButton ;
    public ImageButton meTextButton;
    public ImageButton youTextButton;

    public ImageButton infoButton;

    public LinearLayout meLanguageBoard;
    public LinearLayout youLanguageBoard;

    public MultiCharCodeTextView meMainText;
    public MultiCharCodeTextView youSubText;
    public MultiCharCodeTextView youMainText;

    /** Same views as meMainText, youSubText and youMainText, under the other fragment's names. */
    public MultiCharCodeTextView sourceLanguageText;
    public MultiCharCodeTextView targetNameText;
    public MultiCharCodeTextView targetLanguageText;

    /**
     * Field initializers run before the constructor body, so every listener attached there shares
     * this instance.
     */
    public MicViewTouchHandler touchHandler = new MicViewTouchHandler();


}
