package jp.go.cydetia.voicetra.language;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;

import java.util.Locale;

import jp.go.cydetia.speech.common.LanguageSupport;
import jp.go.cydetia.speech.common.SupportStatus;
import jp.go.cydetia.speech.common.TaskType;
import jp.go.cydetia.voicetra.settings.SettingsEditor;
import jp.go.cydetia.voicetra.settings.SettingsManager;

/**
 * The owner's and the companion's language as stored in the settings, and the locale of the
 * application's resources.
 */
public class LanguageManager {

	/** Code and display name of one side's language. */
	public static final class LanguageSetting {
		public final String languageCode;
		/** Name of the language written in itself (shown through the character-code converter). */
		public final String nativeName;

		LanguageSetting(Language language) {
			this.languageCode = language.code;
			this.nativeName = language.ownerLabel;
		}
	}

	private static LanguageManager instance;

	private final Context context;
	private final SettingsEditor settingsEditor;

	public Language ownerLanguage;
	public Language companionLanguage;
	/** Language last applied to the application's resources. */
	public Language currentLanguage;
	/** Same as ownerLanguage. */
	public Language primaryLanguage;
	/** Same as companionLanguage. */
	public Language secondaryLanguage;
	/** The owner's language. */
	public LanguageSetting myLanguageInfo;
	/** The companion's language. */
	public LanguageSetting partnerLanguageInfo;
	/** Same as myLanguageInfo. */
	public LanguageSetting settings;
	/** Same as myLanguageInfo. */
	public LanguageSetting sourceLanguage;

	private LanguageManager(Context context) {
		this.context = context;
		this.settingsEditor = SettingsManager.getInstance(context);
		load();
		currentLanguage = ownerLanguage;
	}

	public static synchronized LanguageManager getInstance(Context context) {
		Context app = context.getApplicationContext() != null ? context.getApplicationContext() : context;
		if (instance == null || instance.context != app) {
			instance = new LanguageManager(app);
		}
		return instance;
	}

	/** Same as {@link #getInstance(Context)}. */
	public static LanguageManager get(Context context) {
		return getInstance(context);
	}

	private void load() {
		ownerLanguage = valueOf(settingsEditor.getLanguage(), Language.ENGLISH);
		companionLanguage = valueOf(settingsEditor.getTargetLanguage(), Language.JAPANESE);
		primaryLanguage = ownerLanguage;
		secondaryLanguage = companionLanguage;
		myLanguageInfo = new LanguageSetting(ownerLanguage);
		partnerLanguageInfo = new LanguageSetting(companionLanguage);
		settings = myLanguageInfo;
		sourceLanguage = myLanguageInfo;
	}

	private static Language valueOf(String code, Language fallback) {
		Language language = Language.fromCode(code);
		return language != null ? language : fallback;
	}

	/** Reads the stored languages again and applies the owner's language to the resources. */
	public void refresh() {
		load();
		switchToOwnerLanguage();
	}

	/** Same as {@link #refresh()}. */
	public void reload() {
		refresh();
	}

	/** Saves the current selection of both languages at once. */
	public void backup() {
		settingsEditor.setLanguage(ownerLanguage.code);
		settingsEditor.setTargetLanguage(companionLanguage.code);
		settingsEditor.commit();
	}

	public void setOwnerLanguage(String code) {
		settingsEditor.setLanguage(code);
		settingsEditor.commit();
		load();
	}

	public void setCompanionLanguage(String code) {
		settingsEditor.setTargetLanguage(code);
		settingsEditor.commit();
		load();
	}

	public static void applyLocale(Resources resources, Language language) {
		Configuration configuration = new Configuration(resources.getConfiguration());
		configuration.setLocale(language.toLocale());
		resources.updateConfiguration(configuration, resources.getDisplayMetrics());
	}

	/** Applies the owner's language to the resources. */
	public void applyLocale(Resources resources) {
		applyOwnerLanguage(resources);
	}

	public void applyOwnerLanguage(Resources resources) {
		applyLocale(resources, ownerLanguage);
		currentLanguage = ownerLanguage;
	}

	public void applyCompanionLanguage(Resources resources) {
		applyLocale(resources, companionLanguage);
		currentLanguage = companionLanguage;
	}

	public void switchToOwnerLanguage() {
		applyOwnerLanguage(context.getResources());
	}

	public void switchToCompanionLanguage() {
		applyCompanionLanguage(context.getResources());
	}

	/** The application's resources, in the language last applied. */
	public Resources getResources() {
		return context.getResources();
	}

	/** Resources in the given locale, leaving the application's own untouched. */
	public Resources getResources(Locale locale) {
		Configuration configuration = new Configuration(context.getResources().getConfiguration());
		configuration.setLocale(locale);
		return context.createConfigurationContext(configuration).getResources();
	}

	/** Whether the speech service offers a task for a language. */
	public static SupportStatus getSupportStatus(TaskType taskType, String languageCode) {
		return LanguageSupport.get(taskType, languageCode);
	}
}
