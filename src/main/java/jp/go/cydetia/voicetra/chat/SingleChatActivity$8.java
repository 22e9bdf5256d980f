package jp.go.cydetia.voicetra.chat;

import jp.go.cydetia.speech.client.Connection;
import jp.go.cydetia.speech.client.Translator;

/**
 *  switch 文で使う定数の対応表
 */
final class SingleChatActivity$8 {

    /* package */static final int[] chatSessionStatus = new int[ChatSession.Status.values().length];
    static {
        try {
            // Each table maps a status value minus one to a small case number starting at 1. A
            // slot whose constant is missing stays 0.
            chatSessionStatus[ChatSession.Status.OPENING - 1] = 1;
        } catch (NoSuchFieldError e) {
        }
        try {
            // NoSuchFieldError is swallowed per entry, so one absent constant does not stop the
            // rest of the table from being filled.
            chatSessionStatus[ChatSession.Status.OPEN - 1] = 2;
        } catch (NoSuchFieldError e) {
        }
        try {
            chatSessionStatus[ChatSession.Status.CLOSING - 1] = 3;
        } catch (NoSuchFieldError e) {
        }
        try {
            chatSessionStatus[ChatSession.Status.CLOSED - 1] = 4;
        } catch (NoSuchFieldError e) {
        }
    }

    /* package */static final int[] languageDialogResult = new int[LanguageDialog.Result.values().length];
    static {
        try {
            // Same scheme as above for language dialog results, numbered 1 to 8 in the order
            // listed.
            languageDialogResult[LanguageDialog.Result.OPENED - 1] = 1;
        } catch (NoSuchFieldError e) {
        }
        try {
            languageDialogResult[LanguageDialog.Result.CLOSED - 1] = 2;
        } catch (NoSuchFieldError e) {
        }
        try {
            languageDialogResult[LanguageDialog.Result.SELECTED - 1] = 3;
        } catch (NoSuchFieldError e) {
        }
        try {
            languageDialogResult[LanguageDialog.Result.CANCELED - 1] = 4;
        } catch (NoSuchFieldError e) {
        }
        try {
            languageDialogResult[LanguageDialog.Result.SWAPPED - 1] = 5;
        } catch (NoSuchFieldError e) {
        }
        try {
            languageDialogResult[LanguageDialog.Result.RESET - 1] = 6;
        } catch (NoSuchFieldError e) {
        }
        try {
            languageDialogResult[LanguageDialog.Result.TIMED_OUT - 1] = 7;
        } catch (NoSuchFieldError e) {
        }
        try {
            languageDialogResult[LanguageDialog.Result.FAILED - 1] = 8;
        } catch (NoSuchFieldError e) {
        }
    }

    /* package */static final int[] translatorStatus = new int[Translator.Status.values().length];
    static {
        try {
            // Translator statuses get case numbers 1 to 6 in the order listed. This order is not
            // assumed to match the order of the values.
            translatorStatus[Translator.Status.COMPLETED - 1] = 1;
        } catch (NoSuchFieldError e) {
        }
        try {
            translatorStatus[Translator.Status.STARTED - 1] = 2;
        } catch (NoSuchFieldError e) {
        }
        try {
            translatorStatus[Translator.Status.RECOGNIZED - 1] = 3;
        } catch (NoSuchFieldError e) {
        }
        try {
            translatorStatus[Translator.Status.TRANSLATED - 1] = 4;
        } catch (NoSuchFieldError e) {
        }
        try {
            translatorStatus[Translator.Status.SYNTHESIZED - 1] = 5;
        } catch (NoSuchFieldError e) {
        }
        try {
            translatorStatus[Translator.Status.FAILED - 1] = 6;
        } catch (NoSuchFieldError e) {
        }
    }

    /* package */static final int[] connectionState = new int[Connection.State.values().length];
    static {
        try {
            // The connection states CONNECTED and DISCONNECTED map to 1 and 2.
            connectionState[Connection.State.CONNECTED - 1] = 1;
        } catch (NoSuchFieldError e) {
        }
        try {
            connectionState[Connection.State.DISCONNECTED - 1] = 2;
        } catch (NoSuchFieldError e) {
        }
    }
}
