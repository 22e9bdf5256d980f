package jp.go.cydetia.voicetra.chat;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import jp.go.cydetia.common.translator.Translator;
import jp.go.cydetia.voicetra.R;
import jp.go.cydetia.voicetra.chat.core.ChatManager;
import jp.go.cydetia.voicetra.language.Language;
import jp.go.cydetia.voicetra.language.LanguageManager;

/**
 * Chooses the language of one side of the chat, or swaps the two sides' languages. The choice is
 * reported to the host activity (Listener) as a Result; the host applies it.
 */
public class LanguageDialog extends DialogFragment {
    /** What the dialog reports (each value is 1..values().length). */
    public static final class Result {
        public static final int OPENED = 1;
        public static final int CLOSED = 2;
        public static final int SELECTED = 3;
        public static final int CANCELED = 4;
        public static final int SWAPPED = 5;
        public static final int RESET = 6;
        public static final int TIMED_OUT = 7;
        public static final int FAILED = 8;

        public static int[] values() {
            return new int[] {OPENED, CLOSED, SELECTED, CANCELED, SWAPPED, RESET, TIMED_OUT, FAILED};
        }
    }

    public interface Listener {
        /** languageCode is the chosen language (SELECTED), else null. */
        void onLanguageDialogResult(int result, boolean partner, String languageCode);
    }

    /** Chooses the partner's language (else the owner's). */
    boolean isPartner;
    /** The owner's language is Japanese: languages are named in Japanese, else in English. */
    boolean isJapanese;

    public static LanguageDialog newInstance() {
        return new LanguageDialog();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            isPartner = savedInstanceState.getBoolean("isPartner");
            isJapanese = savedInstanceState.getBoolean("isJapanese");
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBoolean("isPartner", isPartner);
        outState.putBoolean("isJapanese", isJapanese);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.language_dialog, container, false);
        getDialog().setTitle(isPartner ? R.string.ChatLanguageDialogPartnerTitle : R.string.ChatLanguageDialogOwnerTitle);

        final LanguageManager languageManager = LanguageManager.getInstance(getActivity());
        final Language current = isPartner ? languageManager.companionLanguage : languageManager.ownerLanguage;
        final Language[] languages = Language.values();
        Translator translator = ChatManager.getTranslator();
        String[] names = new String[languages.length];
        for (int i = 0; i < languages.length; i++) {
            Language language = languages[i];
            names[i] = language.ownerLabel + " - "
                    + (isJapanese ? translator.getLanguageName(Language.JAPANESE.code, language.code) : language.name);
        }
        ListView list = (ListView) view.findViewById(R.id.language_dialog_list);
        list.setAdapter(new ArrayAdapter<String>(getActivity(), android.R.layout.simple_list_item_single_choice, names));
        list.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        list.setItemChecked(current.ordinal(), true);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                Language chosen = languages[position];
                Language other = isPartner ? languageManager.ownerLanguage : languageManager.companionLanguage;
                // the other side's language: the two sides change places
                report(chosen == other ? Result.SWAPPED : Result.SELECTED, chosen.code);
            }
        });
        view.findViewById(R.id.language_dialog_swap).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                report(Result.SWAPPED, null);
            }
        });
        return view;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);
        report(Result.CANCELED, null);
    }

    private void report(int result, String languageCode) {
        Listener listener = (Listener) getActivity();
        if (result != Result.CANCELED) {
            dismiss();
        }
        if (listener != null) {
            listener.onLanguageDialogResult(result, isPartner, result == Result.SELECTED ? languageCode : null);
        }
    }
}
