/*
 * Keeps one ChatManager and one Translator for the whole process; both are built when the class
 * loads, and the static getters hand out those same objects.
 */
package jp.go.cydetia.voicetra.chat.core;

import jp.go.cydetia.common.translator.Translator;

/**
 * Holds the chat's shared services.
 */
public class ChatManager {
    private static final ChatManager INSTANCE = new ChatManager();
    private static final Translator TRANSLATOR = new Translator();

    public static ChatManager getInstance() {
        return INSTANCE;
    }

    /** Names of languages. */
    public static Translator getTranslator() {
        return TRANSLATOR;
    }
}
