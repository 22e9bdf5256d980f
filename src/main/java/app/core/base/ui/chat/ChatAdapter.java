package app.core.base.ui.chat;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import java.util.Collection;
import java.util.List;

import jp.go.cydetia.voicetra.R;
import jp.go.cydetia.voicetra.chat.ChatListener;
import jp.go.cydetia.voicetra.chat.ChatMessageStandardView;
import jp.go.cydetia.voicetra.chat.ChatView.ViewMode;
import jp.go.cydetia.voicetra.language.LanguageManager;
import jp.go.cydetia.voicetra.model.ChatMessage;
import jp.go.cydetia.voicetra.model.ChatMessageImpl;
import jp.go.cydetia.voicetra.model.MessageDetail;
import jp.go.cydetia.voicetra.settings.SettingsEditor;
import jp.go.cydetia.voicetra.settings.SettingsManager;
import jp.go.cydetia.voicetra.widget.LanguageInfo;
import jp.go.cydetia.voicetra.widget.MultiCharCodeTextView;

/**
 * The messages as a list (timeline display). A message said on the shown side shows its recognised
 * text, translation and back-translation as the display settings choose; one of the other side
 * shows its translation, the part meant for the viewer. A tap on the text asks to edit it, a tap on
 * the translation plays its speech.
 */
public class ChatAdapter extends ArrayAdapter<ChatMessage> implements ChatListener {
    private ViewMode viewMode;
    private ChatMessageStandardView.Callback listener;

    public ChatAdapter(Context context, List<ChatMessage> messages, ViewMode viewMode) {
        super(context, 0, messages);
        this.viewMode = viewMode;
    }

    public void setListener(ChatMessageStandardView.Callback listener) {
        this.listener = listener;
    }

    public void setViewMode(ViewMode viewMode) {
        this.viewMode = viewMode;
        notifyDataSetChanged();
    }

    @Override
    public void add(ChatMessage message) {
        super.add(message);
        message.addListener(this);
    }

    @Override
    public void addAll(Collection<? extends ChatMessage> messages) {
        super.addAll(messages);
        for (ChatMessage message : messages) {
            message.addListener(this);
        }
    }

    @Override
    public void onMessageUpdated(ChatMessageImpl message) {
        notifyDataSetChanged();
    }

    @Override
    public void onDetailUpdated(MessageDetail detail) {
        notifyDataSetChanged();
    }

    @Override
    public View getView(int position, View row, ViewGroup parent) {
        if (row == null) {
            row = LayoutInflater.from(getContext()).inflate(R.layout.chat_timeline_item, parent, false);
        }
        final ChatMessage message = getItem(position);
        SettingsEditor settings = SettingsManager.getInstance(getContext());
        LanguageManager languages = LanguageManager.getInstance(getContext());
        boolean shownSide = message.fromTarget == (viewMode == ViewMode.SINGLE_YOU);
        String other = (message.fromTarget ? languages.ownerLanguage : languages.companionLanguage).code;
        row.setBackgroundResource(message.fromTarget ? R.color.standard_companion_light : R.color.standard_owner_light);

        MultiCharCodeTextView text = bind(row, R.id.timeline_text, message.getLanguageCode(), message.getText(),
                shownSide && settings.isDisplaySr());
        bind(row, R.id.timeline_rev, message.getLanguageCode(), message.getRevTranslatedText(),
                shownSide && settings.isDisplayRt());
        MultiCharCodeTextView translated = bind(row, R.id.timeline_translated, other, message.getTranslatedText(),
                !shownSide || settings.isDisplayMt());
        text.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onMessageSelected(message);
                }
            }
        });
        translated.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null && message.getAudio() != null) {
                    listener.onAudioSelected(message.getAudio());
                }
            }
        });
        return row;
    }

    private MultiCharCodeTextView bind(View row, int id, String languageCode, String value, boolean shown) {
        MultiCharCodeTextView view = (MultiCharCodeTextView) row.findViewById(id);
        view.setLangageInfo(new LanguageInfo(languageCode,
                SettingsManager.getInstance(getContext()).isZawgyiEnabled()));
        view.setTextConvertedCharacterCode(value);
        view.setVisibility(shown ? View.VISIBLE : View.GONE);
        return view;
    }
}
