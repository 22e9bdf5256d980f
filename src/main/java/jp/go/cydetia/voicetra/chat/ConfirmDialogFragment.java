package jp.go.cydetia.voicetra.chat;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

import java.util.Locale;

import jp.go.cydetia.voicetra.R;
import jp.go.cydetia.voicetra.language.LanguageManager;

/**
 * A message dialog with one button. Its texts are read in the builder's locale; the button reports
 * the dialog's type to the host activity when it is a {@link DialogListener}.
 */
public class ConfirmDialogFragment extends DialogFragment {
    private static final String ARG_TYPE = "type";
    private static final String ARG_LOCALE = "locale";
    private static final String ARG_TITLE = "title";
    private static final String ARG_MESSAGE = "message";
    private static final String ARG_BUTTON = "button";

    /**
     * Receives the dialog's type when its button is pressed. BaseActivity has both calls, the first
     * handing on to the second, so an activity overrides whichever name it uses.
     */
    public interface DialogListener {
        /** @param result the dialog's type (0 = information, 1 = error) */
        void onDialogResult(int result);

        /** Same as {@link #onDialogResult(int)}. */
        void onDialogDismissed(int which);
    }

    public static class Builder {
        public boolean cancelable = true;
        /** 0 = information, 1 = error. */
        public int type;
        /** Locale of the texts; null for the application's current one. */
        public Locale locale;
        public int titleId;
        public int messageId;
        /** Button text; 0 for OK. */
        public int buttonId;
        /** Same as titleId. */
        public int titleResId;
        /** Same as messageId. */
        public int messageResId;
        /** Same as buttonId. */
        public int buttonResId;

        public ConfirmDialogFragment build() {
            Bundle args = new Bundle();
            args.putInt(ARG_TYPE, type);
            args.putSerializable(ARG_LOCALE, locale);
            args.putInt(ARG_TITLE, titleId != 0 ? titleId : titleResId);
            args.putInt(ARG_MESSAGE, messageId != 0 ? messageId : messageResId);
            int button = buttonId != 0 ? buttonId : buttonResId;
            args.putInt(ARG_BUTTON, button != 0 ? button : R.string.ButtonTitleOK);
            ConfirmDialogFragment fragment = new ConfirmDialogFragment();
            fragment.setArguments(args);
            fragment.setCancelable(cancelable);
            return fragment;
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final Bundle args = getArguments();
        Locale locale = (Locale) args.getSerializable(ARG_LOCALE);
        LanguageManager languageManager = LanguageManager.getInstance(getActivity());
        Resources resources = locale != null ? languageManager.getResources(locale) : getResources();
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        if (args.getInt(ARG_TITLE) != 0) {
            builder.setTitle(resources.getText(args.getInt(ARG_TITLE)));
        }
        if (args.getInt(ARG_MESSAGE) != 0) {
            builder.setMessage(resources.getText(args.getInt(ARG_MESSAGE)));
        }
        builder.setPositiveButton(resources.getText(args.getInt(ARG_BUTTON)), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (getActivity() instanceof DialogListener) {
                    ((DialogListener) getActivity()).onDialogResult(args.getInt(ARG_TYPE));
                }
            }
        });
        return builder.create();
    }

    /** Closes the dialog; allowStateLoss also closes it after the host saved its state. */
    public void dismissDialog(boolean allowStateLoss) {
        if (allowStateLoss) {
            dismissAllowingStateLoss();
        } else {
            dismiss();
        }
    }
}
