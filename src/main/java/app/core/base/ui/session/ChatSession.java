package app.core.base.ui.session;

import android.content.Context;
import android.content.res.Resources;

import java.util.Locale;

import jp.go.cydetia.speech.common.SupportStatus;
import jp.go.cydetia.speech.common.TaskType;
import jp.go.cydetia.voicetra.language.Language;
import jp.go.cydetia.voicetra.language.LanguageManager;

/**
 * The two languages of a chat fragment (the owner's and the partner's, from LanguageManager) and
 * resources in either of them.
 */
public class ChatSession {
    /** One side's language. */
    public static final class SessionLanguage {
        public String code;
        /** Name of the language written in itself. */
        public String nativeName;
        /** English name of the language. */
        public String label;

        void set(Language language, String name) {
            code = language.code;
            nativeName = name;
            label = language.name;
        }
    }

    /** The application's context: its resources are the ones switched between the two languages. */
    public final Context context;
    /** The owner's language. */
    public final SessionLanguage sourceLanguage = new SessionLanguage();
    /** Same as sourceLanguage. */
    public final SessionLanguage meLanguage = sourceLanguage;
    /** The partner's language. */
    public final SessionLanguage targetLanguage = new SessionLanguage();
    /** Same as targetLanguage. */
    public final SessionLanguage youLanguage = targetLanguage;
    /** Same as targetLanguage. */
    public final SessionLanguage selection = targetLanguage;
    /** The owner's language as LanguageManager holds it. */
    public LanguageManager.LanguageSetting userSettings;
    /** The language identification mode. */
    public final LanguageSettings languageSettings;

    /** The session set by {@link #initialize(Context)}. */
    public static ChatSession instance;

    private final LanguageManager languageManager;

    public ChatSession(Context context) {
        this.context = context.getApplicationContext();
        this.languageManager = LanguageManager.getInstance(context);
        this.languageSettings = new LanguageSettings(context);
        reload();
    }

    public static void initialize(Context context) {
        instance = new ChatSession(context);
    }

    /** Reads both languages and the language identification mode again. */
    public void reload() {
        sourceLanguage.set(languageManager.ownerLanguage, languageManager.ownerLanguage.ownerLabel);
        targetLanguage.set(languageManager.companionLanguage, languageManager.companionLanguage.companionLabel);
        userSettings = languageManager.myLanguageInfo;
        languageSettings.load();
    }

    /** Stores the partner's language. */
    public void changeLanguage(String code) {
        languageManager.setCompanionLanguage(code);
        reload();
    }

    /** Stores both languages as they are now. */
    public void save() {
        languageManager.backup();
    }

    /** Whether the speech service offers a task for a language. */
    public SupportStatus isSupported(TaskType task, String code) {
        return LanguageManager.getSupportStatus(task, code);
    }

    /** Whether speech input is offered for a language. */
    public boolean supportsInput(String code) {
        return LanguageManager.getSupportStatus(TaskType.Recognition, code) == SupportStatus.Support;
    }

    /** Same as {@link #supportsInput(String)}. */
    public boolean isAvailable(String code) {
        return supportsInput(code);
    }

    /** Puts the application's resources back in the owner's language. */
    public void reset() {
        languageManager.switchToOwnerLanguage();
    }

    /** Same as {@link #reset()}. */
    public void prepareMe() {
        reset();
    }

    /** Switches the application's resources to the partner's language; the context then reads them. */
    public Context getContext() {
        languageManager.switchToCompanionLanguage();
        return context;
    }

    /** Switches the application's resources to the partner's language and returns them. */
    public Resources prepareYou() {
        return getContext().getResources();
    }

    /** Resources like the given ones in another locale, leaving those untouched. */
    public Resources getLocalizedResources(Locale locale, Resources resources) {
        return languageManager.getResources(locale);
    }

    /** Same as {@link #getLocalizedResources(Locale, Resources)}. */
    public Resources resourcesFor(Locale locale, Resources resources) {
        return getLocalizedResources(locale, resources);
    }
}
