package jp.go.cydetia.voicetra.settings;

import android.content.Context;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import jp.go.cydetia.voicetra.language.Language;

/**
 * Typed accessors of the application settings. Getters read the saved values; setters write into
 * the open editor until commit() or apply().
 */
public class SettingsEditor extends SettingsManager {

    /** Progress of the first run and of agreeing to the terms of use. */
    public enum FirstRunState {
        ForFirstTime,
        ForFirstTimeAndAgree,
        AfterSecondTime,
        AfterSecondTimeAndAgree
    }

    /** Order of the translation history list. */
    public enum HistorySortKind {
        HistorySortKindAddDate,
        HistorySortKindUserCount
    }

    /** Layout of the chat screen (the ordinal is logged). */
    public enum DisplayMode {
        DisplayModeStandard,
        DisplayModeTimeline
    }

    public static final String KEY_USER_UUID = "PREFERENCE_KEY_USER_UUID";
    public static final String KEY_OWNER_LANGUAGE = "PREFERENCE_KEY_OWNER_LANGUAGE";
    public static final String KEY_COMPANION_LANGUAGE = "PREFERENCE_KEY_COMPANION_LANGUAGE";
    public static final String KEY_POLICY_STATUS = "POLICY_STATUS";
    public static final String KEY_POLICY_AGREED = "PREFERENCE_KEY_INITIALIZED_FIRST_TIME";
    public static final String KEY_AGREED_DATE = "PREFERENCE_KEY_PRIVACY_POLICY_COMMITED_DATE";
    public static final String KEY_POLICY_UPDATE_DATE = "PREFERENCE_KEY_PRIVACY_POLICY_UPDATE_DATE";
    public static final String KEY_AGREED_VERSION_CODE = "PREFERENCE_KEY_AGREED_VERSION_CODE";
    public static final String KEY_HISTORY_SORT_KIND = "PREFERENCE_KEY_HISTORY_SORT_KIND";
    public static final String KEY_FIXED_PHRASE_GROUP = "PREFERENCE_KEY_FIXED_PHRASE_GROUP_";
    public static final String KEY_FIXED_PHRASE_IMPORTED = "PREFERENCE_KEY_FIXED_PHRASE_IMPORTED";
    public static final String KEY_OWNER_VOICE = "PREFERENCE_KEY_OWNER_VOICE";
    public static final String KEY_PARTNER_VOICE = "PREFERENCE_KEY_PARTNER_VOICE";
    public static final String KEY_EPD = "PREFERENCE_KEY_EPD";
    public static final String KEY_PROXIMITY = "PREFERENCE_KEY_PROXIMITY";
    public static final String KEY_AUTO_VOICE_PLAY = "PREFERENCE_KEY_AUTO_VOICE_PLAY";
    public static final String KEY_AUTO_VOICE_PLAY_ON_TURN_CHANGE = "PREFERENCE_KEY_AUTO_VOICE_PLAY_ON_TURN_CHANGE";
    public static final String KEY_DISPLAY_MODE = "PREFERENCE_KEY_DISPLAY_MODE";
    public static final String KEY_JAPANESE_MENU_HIDDEN = "PREFERENCE_KEY_JAPANESE_MENU_HIDDEN";
    public static final String KEY_ROTATE_SCREEN = "PREFERENCE_KEY_ROTATE_SCREEN";
    public static final String KEY_ZAWGYI = "PREFERENCE_KEY_ZAWGYI";
    public static final String KEY_DISPLAY_SR = "PREFERENCE_KEY_DISPLAY_SR";
    public static final String KEY_DISPLAY_MT = "PREFERENCE_KEY_DISPLAY_MT";
    public static final String KEY_DISPLAY_RT = "PREFERENCE_KEY_DISPLAY_RT";
    public static final String KEY_NOTICE_INFO_URL = "PREFERENCE_KEY_NOTICE_INFO_URL";
    public static final String KEY_EXPERIMENT_ID = "PREFERENCE_KEY_EXPERIMENT_ID";
    public static final String KEY_ADDITIONAL_INFO = "PREFERENCE_KEY_ADDITIONAL_INFO";
    public static final String KEY_SERVER_URL = "PREFERENCE_KEY_SERVER_URL";

    /** Server the app's own server calls go to, unless the setting points elsewhere. */
    public static final String DEFAULT_SERVER_URL = "http://speech-translator.example";

    private static final String DATE_FORMAT = "yyyy-MM-dd HH:mm:ss.SSS";

    protected SettingsEditor(Context context) {
        super(context);
    }

    // ---- languages (written by LanguageManager.setOwnerLanguage / setCompanionLanguage)

    /** Owner (first) language code; the device language when none is stored and it is offered, else English. */
    public String getLanguage() {
        Language device = Language.fromLocale(Locale.getDefault());
        return preferences.getString(KEY_OWNER_LANGUAGE, (device != null ? device : Language.ENGLISH).code);
    }

    /** Companion (second) language code; Japanese when none is stored, English if the owner is Japanese. */
    public String getTargetLanguage() {
        String owner = getLanguage();
        return preferences.getString(KEY_COMPANION_LANGUAGE,
                (Language.JAPANESE.code.equals(owner) ? Language.ENGLISH : Language.JAPANESE).code);
    }

    public void setLanguage(String code) {
        editor.putString(KEY_OWNER_LANGUAGE, code);
    }

    public void setTargetLanguage(String code) {
        editor.putString(KEY_COMPANION_LANGUAGE, code);
    }

    /** Same as {@link #getLanguage()}. */
    public String getFirstLanguage() {
        return getLanguage();
    }

    /** Same as {@link #getTargetLanguage()}. */
    public String getSecondLanguage() {
        return getTargetLanguage();
    }

    /** True once an owner language was chosen and the terms of use were agreed to. */
    public boolean isLanguageSelected() {
        return preferences.contains(KEY_OWNER_LANGUAGE) && isPolicyAgreed();
    }

    // ---- terms of use

    public FirstRunState getFirstRunState() {
        try {
            return FirstRunState.valueOf(preferences.getString(KEY_POLICY_STATUS, FirstRunState.ForFirstTime.name()));
        } catch (IllegalArgumentException e) {
            return FirstRunState.ForFirstTime;
        }
    }

    public void setFirstRunState(FirstRunState state) {
        editor.putString(KEY_POLICY_STATUS, state.name());
    }

    public void setPolicyAgreed() {
        editor.putBoolean(KEY_POLICY_AGREED, true);
    }

    public boolean isPolicyAgreed() {
        return preferences.getBoolean(KEY_POLICY_AGREED, false);
    }

    public void setAgreedDate(Date date) {
        putDate(KEY_AGREED_DATE, date);
    }

    /** Update date of the terms that were agreed to; null removes it. */
    public void setPolicyUpdateDate(Date date) {
        putDate(KEY_POLICY_UPDATE_DATE, date);
    }

    public void setAgreedVersionCode(int versionCode) {
        editor.putInt(KEY_AGREED_VERSION_CODE, versionCode);
    }

    // ---- translation history

    public HistorySortKind getHistorySortKind() {
        return preferences.getInt(KEY_HISTORY_SORT_KIND, 0) == 1 ? HistorySortKind.HistorySortKindUserCount
                : HistorySortKind.HistorySortKindAddDate;
    }

    public void setHistorySortKind(HistorySortKind kind) {
        editor.putInt(KEY_HISTORY_SORT_KIND, kind.ordinal());
    }

    // ---- fixed phrases

    /** Selected fixed-phrase group of a language, or null. */
    public String getSelectedGroup(String languageCode) {
        return preferences.getString(KEY_FIXED_PHRASE_GROUP + languageCode, null);
    }

    public void putSelectedGroup(String languageCode, String group) {
        editor.putString(KEY_FIXED_PHRASE_GROUP + languageCode, group);
    }

    /** Records that a fixed-phrase import link was received. */
    public void markFixedPhraseImported() {
        editor.putLong(KEY_FIXED_PHRASE_IMPORTED, System.currentTimeMillis());
    }

    // ---- voices

    public VoiceConfig getOwnerVoice() {
        return VoiceConfig.fromGender(preferences.getString(KEY_OWNER_VOICE, null));
    }

    public void setOwnerVoice(VoiceConfig voice) {
        editor.putString(KEY_OWNER_VOICE, voice.playbackGender);
    }

    public VoiceConfig getPartnerVoice() {
        return VoiceConfig.fromGender(preferences.getString(KEY_PARTNER_VOICE, null));
    }

    public void setPartnerVoice(VoiceConfig voice) {
        editor.putString(KEY_PARTNER_VOICE, voice.playbackGender);
    }

    // ---- speech and playback

    /** End-of-speech detection: recording stops by itself when the speaker stops. */
    public boolean isEpdEnabled() {
        return preferences.getBoolean(KEY_EPD, true);
    }

    public void setEpdEnabled(boolean enabled) {
        editor.putBoolean(KEY_EPD, enabled);
    }

    /** Recording starts when the proximity sensor is covered. */
    public boolean isProximityEnabled() {
        return preferences.getBoolean(KEY_PROXIMITY, false);
    }

    public void setProximityEnabled(boolean enabled) {
        editor.putBoolean(KEY_PROXIMITY, enabled);
    }

    public boolean isAutoVoicePlay() {
        return preferences.getBoolean(KEY_AUTO_VOICE_PLAY, true);
    }

    public void setAutoVoicePlay(boolean enabled) {
        editor.putBoolean(KEY_AUTO_VOICE_PLAY, enabled);
    }

    public boolean isAutoVoicePlayOnTurnChange() {
        return preferences.getBoolean(KEY_AUTO_VOICE_PLAY_ON_TURN_CHANGE, false);
    }

    public void setAutoVoicePlayOnTurnChange(boolean enabled) {
        editor.putBoolean(KEY_AUTO_VOICE_PLAY_ON_TURN_CHANGE, enabled);
    }

    // ---- display

    public DisplayMode getDisplayMode() {
        return preferences.getInt(KEY_DISPLAY_MODE, 0) == 1 ? DisplayMode.DisplayModeTimeline
                : DisplayMode.DisplayModeStandard;
    }

    public void setDisplayMode(DisplayMode mode) {
        editor.putInt(KEY_DISPLAY_MODE, mode.ordinal());
    }

    public boolean isJapaneseMenuHidden() {
        return preferences.getBoolean(KEY_JAPANESE_MENU_HIDDEN, false);
    }

    public void setJapaneseMenuHidden(boolean hidden) {
        editor.putBoolean(KEY_JAPANESE_MENU_HIDDEN, hidden);
    }

    public boolean isRotateScreen() {
        return preferences.getBoolean(KEY_ROTATE_SCREEN, false);
    }

    public void setRotateScreen(boolean enabled) {
        editor.putBoolean(KEY_ROTATE_SCREEN, enabled);
    }

    /** Burmese text is shown in the Zawgyi encoding and font instead of Unicode. */
    public boolean isZawgyiEnabled() {
        return preferences.getBoolean(KEY_ZAWGYI, false);
    }

    public void setZawgyiEnabled(boolean enabled) {
        editor.putBoolean(KEY_ZAWGYI, enabled);
    }

    /** Same as {@link #isZawgyiEnabled()}. */
    public boolean isCharCodeEnabled() {
        return isZawgyiEnabled();
    }

    /** Show the recognised text. */
    public boolean isDisplaySr() {
        return preferences.getBoolean(KEY_DISPLAY_SR, true);
    }

    public void setDisplaySr(boolean enabled) {
        editor.putBoolean(KEY_DISPLAY_SR, enabled);
    }

    /** Show the translation. */
    public boolean isDisplayMt() {
        return preferences.getBoolean(KEY_DISPLAY_MT, true);
    }

    public void setDisplayMt(boolean enabled) {
        editor.putBoolean(KEY_DISPLAY_MT, enabled);
    }

    /** Show the back-translation. */
    public boolean isDisplayRt() {
        return preferences.getBoolean(KEY_DISPLAY_RT, true);
    }

    public void setDisplayRt(boolean enabled) {
        editor.putBoolean(KEY_DISPLAY_RT, enabled);
    }

    // ---- support, notices, experiment, server

    /** Number the user quotes when contacting support: the user UUID. */
    public String getInquiryNumber() {
        String uuid = getUserUuid();
        return uuid != null ? uuid : "";
    }

    /** URL of the notice list (set by voicetra://configure?noticeInfoURL=...). */
    public void setNoticeInfoUrl(String url) {
        editor.putString(KEY_NOTICE_INFO_URL, url);
    }

    /** URL of the notice list: the configured one, else the server's. */
    public String getNoticeFilePath() {
        return preferences.getString(KEY_NOTICE_INFO_URL, getServerUrl() + "/notice/noticeinfo.json");
    }

    public void setExperimentId(String experimentId) {
        editor.putString(KEY_EXPERIMENT_ID, experimentId);
    }

    public void setAdditionalInfo(String additionalInfo) {
        editor.putString(KEY_ADDITIONAL_INFO, additionalInfo);
    }

    /** Base URL (no trailing slash) of the app's own server: terms, notices, experiment, fixed phrases, privacy. */
    public String getServerUrl() {
        return preferences.getString(KEY_SERVER_URL, DEFAULT_SERVER_URL);
    }

    public void setServerUrl(String url) {
        editor.putString(KEY_SERVER_URL, url);
    }

    private void putDate(String key, Date date) {
        if (date == null) {
            editor.remove(key);
        } else {
            editor.putString(key, new SimpleDateFormat(DATE_FORMAT, Locale.US).format(date));
        }
    }
}
