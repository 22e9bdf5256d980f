package jp.go.cydetia.voicetra.settings;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

/**
 * Lets the user choose the voice of one side. The choice is handed to the listener together with
 * the id of the view that opened the dialog.
 */
public class VoiceSelectionFragment extends DialogFragment {
    private static final String ARG_VIEW_ID = "viewId";
    private static final String ARG_CURRENT = "current";

    /** Receives the chosen voice. */
    public interface VoiceSelectionListener {
        void onVoiceSelected(int viewId, VoiceConfig voiceConfig);
    }

    /** Not kept when the dialog is recreated (a listener is not Parcelable). */
    private VoiceSelectionListener listener;

    public static VoiceSelectionFragment newInstance(int viewId, VoiceConfig current, VoiceSelectionListener listener) {
        Bundle args = new Bundle();
        args.putInt(ARG_VIEW_ID, viewId);
        args.putSerializable(ARG_CURRENT, current);
        VoiceSelectionFragment fragment = new VoiceSelectionFragment();
        fragment.setArguments(args);
        fragment.listener = listener;
        return fragment;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final VoiceConfig[] voices = VoiceConfig.values();
        CharSequence[] names = new CharSequence[voices.length];
        for (int i = 0; i < voices.length; i++) {
            names[i] = voices[i].getDisplayName(getResources());
        }
        VoiceConfig current = (VoiceConfig) getArguments().getSerializable(ARG_CURRENT);
        return new AlertDialog.Builder(getActivity())
                .setSingleChoiceItems(names, current != null ? current.ordinal() : -1, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (listener != null) {
                            listener.onVoiceSelected(getArguments().getInt(ARG_VIEW_ID), voices[which]);
                        }
                        dismiss();
                    }
                })
                .create();
    }
}
