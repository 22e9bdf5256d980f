/*
 * Implements the settings screen for the language pair, the playback voices, speech input, auto
 * play, which results are shown, the menu, rotation and Zawgyi font options, and links to help
 * pages and support mail. onCreate binds the views and attaches listeners. onStart then reconciles
 * language changes made in LanguageSelectionActivity and the Zawgyi setting, and onResume loads
 * the stored values into the switches. Every switch shares one listener that writes through
 * SettingsEditor inside a beginEdit/commit pair. Some changes are also recorded in an ActionLog,
 * which is written in onStop when it has entries and then replaced. Voice choice opens a
 * VoiceSelectionFragment whose callback saves the voice and updates its label.
 */
package jp.go.cydetia.voicetra.settings;

import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.CompoundButton;
import android.widget.Switch;
import android.widget.TextView;

import java.util.List;

import jp.go.cydetia.speech.util.SpeechAvailability;
import jp.go.cydetia.voicetra.AppInitializer;
import jp.go.cydetia.voicetra.BaseActivity;
import jp.go.cydetia.voicetra.R;
import jp.go.cydetia.voicetra.log.action.ActionLog;
import jp.go.cydetia.voicetra.chat.Analytics;
import jp.go.cydetia.voicetra.chat.sensor.ChatCapability;
import jp.go.cydetia.voicetra.language.Language;
import jp.go.cydetia.voicetra.language.LanguageManager;
import jp.go.cydetia.voicetra.language.LanguageSelectionActivity;
import jp.go.cydetia.voicetra.widget.LanguageInfo;
import jp.go.cydetia.voicetra.widget.MultiCharCodeTextView;

/**
 * Activity lifecycle order matters here: onCreate binds views, onStart reconciles languages, and
 * onResume pushes stored values into the widgets, which fires the shared switch listener for any
 * switch whose state changes.
 */
public class SettingsActivity extends BaseActivity {

    /**
     * Collects changed settings for this visit; a non-empty entries map is what makes onStop write
     * it, after which a fresh ActionLog replaces it.
     */
    private ActionLog actionLog;
    /**
     * Holds the SettingsManager instance; edits go through it, and the switch listener brackets
     * each change with beginEdit and commit.
     */
    private SettingsEditor appSettings;
    private LanguageManager languageSettings;
    /**
     * Language codes captured in onCreate, so that onStart can tell whether
     * LanguageSelectionActivity changed either language while this screen was in the background.
     */
    private String myLanguageCode;
    private String partnerLanguageCode;

    /**
     * Receives the voice chosen in VoiceSelectionFragment; the viewId it gets back is the id of
     * the area that opened the dialog, which selects owner or partner.
     */
    private VoiceSelectionFragment.VoiceSelectionListener voiceSelectedListener = new VoiceSelectionFragment.VoiceSelectionListener() {
        @Override
        public void onVoiceSelected(int viewId, VoiceConfig voiceConfig) {
            // Each branch commits at once, records the playback gender both on the log field and
            // in entries (so onStop will write the log), and refreshes the label from the chosen
            // VoiceConfig.
            switch (viewId) {
                case R.id.settings_voice_owner_area:
                    SettingsActivity.this.appSettings.setOwnerVoice(voiceConfig);
                    SettingsActivity.this.appSettings.commit();
                    SettingsActivity.this.actionLog.myLanguagePlaybackGender = voiceConfig.playbackGender;
                    SettingsActivity.this.actionLog.entries.put("myLanguagePlaybackGender", voiceConfig.playbackGender);
                    SettingsActivity.this.ownerVoiceText.setText(voiceConfig.getDisplayName(getResources()));
                    break;
                case R.id.settings_voice_companion_area:
                    SettingsActivity.this.appSettings.setPartnerVoice(voiceConfig);
                    SettingsActivity.this.appSettings.commit();
                    SettingsActivity.this.actionLog.partnerLanguagePlaybackGender = voiceConfig.playbackGender;
                    SettingsActivity.this.actionLog.entries.put("partnerLanguagePlaybackGender", voiceConfig.playbackGender);
                    SettingsActivity.this.companionVoiceText.setText(voiceConfig.getDisplayName(getResources()));
                    break;
            }
        }
    };


    // display mode, EPD, auto voice play on/off
    private CompoundButton.OnCheckedChangeListener checkedChangeListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(final CompoundButton buttonView, boolean isChecked) {
            // Every switch on the screen routes here. Each case compares the stored value with the
            // switch first, so a setChecked from onResume that only mirrors the stored value
            // writes and logs nothing.
            int id = buttonView.getId();

            // Opens an edit that the commit after the switch closes, so every case's changes are
            // saved together.
            SettingsActivity.this.appSettings.beginEdit();
            switch (id) {
                case R.id.settings_speech_epd:
                    // EPD and proximity changes are logged through dedicated ActionLog methods,
                    // while the two auto play switches below are saved without logging.
                    if (SettingsActivity.this.appSettings.isEpdEnabled() != buttonView.isChecked()) {
                        SettingsActivity.this.appSettings.setEpdEnabled(buttonView.isChecked());
                        SettingsActivity.this.actionLog.logEpd(buttonView.isChecked());
                    }
                    break;
                case R.id.settings_speech_proximity:
                    if (SettingsActivity.this.appSettings.isProximityEnabled() != buttonView
                        .isChecked()) {
                        SettingsActivity.this.appSettings.setProximityEnabled(buttonView
                            .isChecked());
                        SettingsActivity.this.actionLog.logProximity(buttonView.isChecked());
                    }
                    break;
                case R.id.settings_play_auto_voice_play:
                    if (SettingsActivity.this.appSettings.isAutoVoicePlay() != buttonView.isChecked()) {
                        SettingsActivity.this.appSettings.setAutoVoicePlay(buttonView.isChecked());
                    }
                    break;
                case R.id.settings_play_auto_voice_play_on_turn_change:
                    if (SettingsActivity.this.appSettings.isAutoVoicePlayOnTurnChange() != buttonView
                        .isChecked()) {
                        SettingsActivity.this.appSettings.setAutoVoicePlayOnTurnChange(buttonView.isChecked());
                    }
                    break;
                case R.id.settings_is_time_line:
                    // Checked means timeline mode, and unchecked means standard mode. The mode's
                    // ordinal goes to the log. The two sections below are shown or hidden to
                    // follow the switch on every callback, even when the stored mode already
                    // matched.
                    boolean current = SettingsActivity.this.appSettings.getDisplayMode() == SettingsEditor.DisplayMode.DisplayModeTimeline;
                    if (current != buttonView.isChecked()) {
                        SettingsEditor.DisplayMode mode = buttonView.isChecked()? SettingsEditor.DisplayMode.DisplayModeTimeline : SettingsEditor.DisplayMode.DisplayModeStandard;

                        SettingsActivity.this.actionLog.displayMode = mode.ordinal();
                        SettingsActivity.this.actionLog.entries.put("mode", mode.ordinal());
                        SettingsActivity.this.appSettings.setDisplayMode(mode);
                        Analytics.getInstance(getApplicationContext()).flush();
                    }

                    // 表示設定の表示制御設定
                    SettingsActivity.this.findViewById(R.id.settings_main_ui)
                            .setVisibility(buttonView.isChecked() ? View.VISIBLE : View.GONE);
                    SettingsActivity.this.findViewById(R.id.settings_main_display)
                            .setVisibility(buttonView.isChecked() ? View.VISIBLE : View.GONE);

                    break;
                // The switch shows whether the Japanese menu icon is used, which is the inverse of
                // the stored hidden flag. For example, hidden=true with the switch turned on gives
                // equal values, so hidden becomes false.
                case R.id.settings_ui_use_icon_for_japanese_menu:
                    // 日本語メニューのアイコン表示のON/OFF
                    if (SettingsActivity.this.appSettings.isJapaneseMenuHidden() == buttonView.isChecked()) {
                        SettingsActivity.this.appSettings.setJapaneseMenuHidden(!buttonView.isChecked());
                    }
                    break;
                case R.id.settings_ui_rotate_screen:
                    // 画面回転のON/OFF
                    if (SettingsActivity.this.appSettings.isRotateScreen() != buttonView.isChecked()) {
                        SettingsActivity.this.appSettings.setRotateScreen(buttonView.isChecked());
                    }
                    break;
                case R.id.settings_language_use_zawgyi_one_font:
                    // ビルマ語ZawgyiOneフォントの有効無効
                    if (SettingsActivity.this.appSettings.isZawgyiEnabled() != buttonView.isChecked()) {
                        // Keeps the field in step before saving, and the commit comes before
                        // updateLanguageLabels because that method reads the flag back from
                        // appSettings.
                        SettingsActivity.this.zawgyiEnabled = buttonView.isChecked();

                        Analytics.getInstance(getApplicationContext()).flush();

                        SettingsActivity.this.appSettings.setZawgyiEnabled(buttonView.isChecked());
                        SettingsActivity.this.appSettings.commit();

                        // ラベルの更新
                        updateLanguageLabels();
                    }
                    break;
                // The recognition, translation and back translation display switches follow one
                // rule: at least one must stay on. For example, with translation and back
                // translation both off, turning this off is undone and the stored value stays
                // true.
                case R.id.settings_display_sr:
                    if ( !SettingsActivity.this.appSettings.isDisplayMt() && !SettingsActivity.this.appSettings.isDisplayRt() ) {
                        // 他の表示がすべてOFFのときはOFFにさせない

                        // アニメーション設定
                        final Animation anim = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.setting_switch);
                        // A repeat count of 1 makes the animation play twice in total, giving a
                        // short shake that shows the change was refused.
                        anim.setRepeatCount(1);
                        buttonView.startAnimation(anim);

                        // チェックを入れ直す
                        buttonView.post(new Runnable() {
                            @Override
                            public void run() {
                                // Re-checking is posted so that it runs after this callback
                                // returns, instead of changing the switch while its own change
                                // notice is being handled.
                                buttonView.setChecked(true);
                            }
                        });
                    } else {
                        // The normal path is taken when another display is still on, so this
                        // switch may be turned off; the change is saved and logged only if it
                        // differs from the stored value.
                        if (SettingsActivity.this.appSettings.isDisplaySr() != buttonView.isChecked()) {
                            SettingsActivity.this.appSettings.setDisplaySr(buttonView.isChecked());
                            SettingsActivity.this.actionLog.logDisplaySr(buttonView.isChecked());
                        }
                    }
                    break;
                // Same rule as the recognition switch, this time guarding the translation display,
                // which is checked against the recognition and back translation displays.
                case R.id.settings_display_mt:
                    if ( !SettingsActivity.this.appSettings.isDisplaySr() && !SettingsActivity.this.appSettings.isDisplayRt() ) {
                        // 他の表示がすべてOFFのときはOFFにさせない

                        // アニメーション設定
                        final Animation anim = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.setting_switch);
                        anim.setRepeatCount(1);
                        buttonView.startAnimation(anim);

                        // チェックを入れ直す
                        buttonView.post(new Runnable() {
                            @Override
                            public void run() {
                                buttonView.setChecked(true);
                            }
                        });
                    } else {
                        if (SettingsActivity.this.appSettings.isDisplayMt() != buttonView.isChecked()) {
                            SettingsActivity.this.appSettings.setDisplayMt(buttonView.isChecked());
                            SettingsActivity.this.actionLog.logDisplayMt(buttonView.isChecked());
                        }
                    }
                    break;
                // Same rule again for the back translation display, which is checked against the
                // recognition and translation displays.
                case R.id.settings_display_rt:
                    if ( !SettingsActivity.this.appSettings.isDisplaySr() && !SettingsActivity.this.appSettings.isDisplayMt() ) {
                        // 他の表示がすべてOFFのときはOFFにさせない

                        // アニメーション設定
                        final Animation anim = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.setting_switch);
                        anim.setRepeatCount(1);
                        buttonView.startAnimation(anim);

                        // チェックを入れ直す
                        buttonView.post(new Runnable() {
                            @Override
                            public void run() {
                                buttonView.setChecked(true);
                            }
                        });
                    } else {
                        if (SettingsActivity.this.appSettings.isDisplayRt() != buttonView.isChecked()) {
                            SettingsActivity.this.appSettings.setDisplayRt(buttonView.isChecked());
                            SettingsActivity.this.actionLog.logDisplayRt(buttonView.isChecked());
                        }
                    }
                    break;
                default:
                    break;
            }
            // Runs for every switch, including the cases that already committed and the ones that
            // changed nothing.
            SettingsActivity.this.appSettings.commit();
        }
    };

    private View myLanguageArea;
    private MultiCharCodeTextView myLanguageValue;
    private View partnerLanguageArea;
    private MultiCharCodeTextView partnerLanguageValue;
    private View ownerVoiceArea;
    private View companionVoiceArea;
    private TextView ownerVoiceText;
    private TextView companionVoiceText;
    private Switch proximitySwitch;
    private Switch epdSwitch;
    private Switch timelineSwitch;
    private Switch autoVoicePlaySwitch;
    private Switch autoVoicePlayOnTurnChangeSwitch;

    private Switch japaneseMenuIconSwitch;
    private Switch rotateScreenSwitch;

    private Switch zawgyiSwitch;
    /**
     * Mirrors the stored Zawgyi flag; it is refreshed in onStart, in onResume and when the switch
     * is toggled.
     */
    private boolean zawgyiEnabled;

    private Switch displaySrSwitch;
    private Switch displayMtSwitch;
    private Switch displayRtSwitch;

    private TextView supportText;
    private TextView mailText;
    private TextView termsText;
    private TextView privacyText;
    private TextView licenseText;
    private TextView inquiryNumberText;
    private TextView noticeFileNameText;
    private TextView versionText;

    /**
     * Only binds views and listeners here; switch states are filled in by onResume, so values
     * changed elsewhere show up each time the screen returns.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        // The current language codes are cached before the layout is set, so onStart can compare
        // them later.
        this.languageSettings = LanguageManager.getInstance(getApplicationContext());
        this.myLanguageCode = languageSettings.myLanguageInfo.languageCode;
        this.partnerLanguageCode = languageSettings.partnerLanguageInfo.languageCode;

        setContentView(R.layout.settings_main);

        setDisplayHomeAsUpEnabled(true);
        setActionBarTitle(this.getString(R.string.ApplicationPreferenceViewTitle));

        this.appSettings = SettingsManager.getInstance(getApplicationContext());
        // A fresh log is created per activity instance, and onStop replaces it after each write.
        this.actionLog = new ActionLog();

        // setup contents
        this.timelineSwitch = (Switch) findViewById(R.id.settings_is_time_line); // 表示
        this.myLanguageArea = findViewById(R.id.settings_language_me_area); // 自分の言語
        this.myLanguageValue = (MultiCharCodeTextView) findViewById(R.id.settings_language_me_value); // 自分の言語
        this.partnerLanguageArea = findViewById(R.id.settings_language_you_area); // 相手の言語
        this.partnerLanguageValue = (MultiCharCodeTextView) findViewById(R.id.settings_language_you_value); // 相手の言語
        this.proximitySwitch = (Switch) findViewById(R.id.settings_speech_proximity); // 近接センサー
        this.epdSwitch = (Switch) findViewById(R.id.settings_speech_epd); // EPD
        this.autoVoicePlaySwitch = (Switch) getViewById(R.id.settings_play_auto_voice_play); // 自動再生
        this.autoVoicePlayOnTurnChangeSwitch = (Switch) getViewById(R.id.settings_play_auto_voice_play_on_turn_change); // 話者交代時の自動再生

        // メニューの表示設定の表示制御
        // 表示モード：日本語以外、SDKバージョン：Androidのバージョンが4.3未満、タブレット
        boolean isJapanese = Language.JAPANESE.code.equals(this.languageSettings.myLanguageInfo.languageCode);
        // Counts as a tablet only when the device is a tablet and runs an Android version below
        // JELLY_BEAN_MR2. A newer tablet is treated like a phone by the checks below.
        boolean isTablet = AppInitializer.isTablet(getApplicationContext()) && Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2;
        // Four cases result. A non-Japanese phone hides the whole UI section. A Japanese phone
        // hides only rotation. A non-Japanese tablet hides only the Japanese menu option. A
        // Japanese tablet shows both options.
        if ( !isJapanese && !isTablet) {
            // すべてタブレット以外の端末、日本語以外の表示言語の端末の場合はUI設定自体を非表示にする
            SettingsActivity.this.findViewById(R.id.settings_layout_ui).setVisibility(View.GONE);
        } else if ( isJapanese && !isTablet) {
            // 日本語モードのタブレット以外の端末の場合はメニューを画面回転の設定を非表示にする
            SettingsActivity.this.findViewById(R.id.settings_ui_rotate_screen_area).setVisibility(View.GONE);
            SettingsActivity.this.findViewById(R.id.settings_ui_rotate_screen_underline).setVisibility(View.GONE);
        } else if ( !isJapanese && isTablet ) {
            // タブレットで日本語表示以外の機種の場合は日本語メニューの設定を非表示にする
            SettingsActivity.this.findViewById(R.id.settings_ui_use_icon_for_japanese_menu_area).setVisibility(View.GONE);
            SettingsActivity.this.findViewById(R.id.settings_ui_use_icon_for_japanese_menu_underline).setVisibility(View.GONE);
        }

        this.japaneseMenuIconSwitch = (Switch) getViewById(R.id.settings_ui_use_icon_for_japanese_menu); // メニューアイコン
        this.rotateScreenSwitch = (Switch) getViewById(R.id.settings_ui_rotate_screen); // 画面回転
        this.zawgyiSwitch = (Switch) getViewById(R.id.settings_language_use_zawgyi_one_font); // ZawgyiOne
        this.displaySrSwitch = (Switch) findViewById(R.id.settings_display_sr); // 音声認識結果の表示
        this.displayMtSwitch = (Switch) findViewById(R.id.settings_display_mt); // 機械翻訳結果の表示
        this.displayRtSwitch = (Switch) findViewById(R.id.settings_display_rt); // 帰還翻訳結果の表示
        this.supportText = (TextView) findViewById(R.id.settings_support); // サポート
        this.mailText = (TextView) findViewById(R.id.settings_mail); // 問い合わせメール
        this.termsText = (TextView) findViewById(R.id.settings_terms_of_use); // 利用規約
        this.privacyText = (TextView) findViewById(R.id.settings_privacy_policy); // プライバシーポリシー
        this.licenseText = (TextView) findViewById(R.id.settings_license); // ライセンス情報
        this.versionText = (TextView) findViewById(R.id.application_version_text); // バージョン情報
        this.inquiryNumberText = (TextView) findViewById(R.id.inquiry_number); // 問い合わせ番号
        this.noticeFileNameText = (TextView) findViewById(R.id.notice_info_file_name); // お知らせ情報ファイル名

        // setup listeners
        this.myLanguageArea.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The language area and link click handlers all return early when barrageBlock()
                // reports true, before starting any activity.
                if (SettingsActivity.this.barrageBlock()) {
                    return;
                }

                // The transition source tells LanguageSelectionActivity which language is being
                // picked; the result is picked up in onStart when this screen returns.
                Intent intent = new Intent(getApplicationContext(), LanguageSelectionActivity.class);
                intent.putExtra(
                        "EXTRA_TRANSITION_SOURCE",
                        LanguageSelectionActivity.TransitionSource.SETTINGS_OWNER);
                SettingsActivity.this.startActivity(intent);
            }
        });
        this.partnerLanguageArea.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (SettingsActivity.this.barrageBlock()) {
                    return;
                }

                Intent intent = new Intent(getApplicationContext(), LanguageSelectionActivity.class);
                intent.putExtra(
                        "EXTRA_TRANSITION_SOURCE",
                        LanguageSelectionActivity.TransitionSource.SETTINGS_COMPANION);
                SettingsActivity.this.startActivity(intent);
            }
        });
        // Listeners are attached here, before onResume first sets the switches, so that initial
        // setChecked calls also pass through the listener's compare-before-write checks.
        this.timelineSwitch.setOnCheckedChangeListener(this.checkedChangeListener);
        this.proximitySwitch.setOnCheckedChangeListener(this.checkedChangeListener);
        this.epdSwitch.setOnCheckedChangeListener(this.checkedChangeListener);
        this.autoVoicePlaySwitch.setOnCheckedChangeListener(this.checkedChangeListener);
        this.autoVoicePlayOnTurnChangeSwitch.setOnCheckedChangeListener(this.checkedChangeListener);

        // 音声切り替え設定
        this.ownerVoiceArea = findViewById(R.id.settings_voice_owner_area);
        this.companionVoiceArea = findViewById(R.id.settings_voice_companion_area);
        this.ownerVoiceText = (TextView) findViewById(R.id.settings_voice_owner);
        // Labels show the stored voices now, and the dialog callback updates them after a choice.
        this.ownerVoiceText.setText(this.appSettings.getOwnerVoice().getDisplayName(getResources()));
        this.companionVoiceText = (TextView) findViewById(R.id.settings_voice_companion);
        this.companionVoiceText.setText(this.appSettings.getPartnerVoice().getDisplayName(getResources()));

        this.ownerVoiceArea.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both voice areas share one fragment tag. A fragment already registered under it
                // is dismissed before the new dialog is shown with the same tag.
                String tag = VoiceSelectionFragment.class.getSimpleName();
                VoiceSelectionFragment fragment = (VoiceSelectionFragment) SettingsActivity.this.getFragmentByTag(tag);
                if (fragment != null) {
                    fragment.dismiss();
                }

                // The dialog opens with the owner's current voice and reports back with this
                // area's id, which matches the owner case in voiceSelectedListener.
                VoiceSelectionFragment.newInstance(
                        v.getId(),
                        SettingsActivity.this.appSettings.getOwnerVoice(),
                        SettingsActivity.this.voiceSelectedListener).show(SettingsActivity.this.getSupportFragmentManager(), tag);
            }
        });

        this.companionVoiceArea.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String tag = VoiceSelectionFragment.class.getSimpleName();
                VoiceSelectionFragment fragment = (VoiceSelectionFragment) SettingsActivity.this.getFragmentByTag(tag);
                if (fragment != null) {
                    fragment.dismiss();
                }

                // Same as the owner flow, but it starts from the partner voice, and this area's id
                // selects the partner branch of the callback.
                VoiceSelectionFragment.newInstance(
                        v.getId(),
                        SettingsActivity.this.appSettings.getPartnerVoice(),
                        SettingsActivity.this.voiceSelectedListener).show(SettingsActivity.this.getSupportFragmentManager(), tag);
            }
        });

        // UI設定
        this.japaneseMenuIconSwitch.setOnCheckedChangeListener(this.checkedChangeListener);
        this.rotateScreenSwitch.setOnCheckedChangeListener(this.checkedChangeListener);
        this.zawgyiSwitch.setOnCheckedChangeListener(this.checkedChangeListener);

        // 表示設定
        this.displaySrSwitch.setOnCheckedChangeListener(this.checkedChangeListener);
        this.displayMtSwitch.setOnCheckedChangeListener(this.checkedChangeListener);
        this.displayRtSwitch.setOnCheckedChangeListener(this.checkedChangeListener);

        this.supportText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (SettingsActivity.this.barrageBlock()) {
                    return;
                }

                // The page is chosen by my language at click time, not by the code cached in
                // onCreate. Japanese, Mandarin and Korean have their own pages, and every other
                // language falls to the English page.
                String url = null;
                Language language = Language
                        .fromCode(SettingsActivity.this.languageSettings
                                .myLanguageInfo.languageCode);
                switch (language) {
                case JAPANESE:
                    url = "http://speech-translator.example/index.html";
                    break;
                case MANDARIN:
                    url = "http://speech-translator.example/zh/index.html";
                    break;
                case KOREAN:
                    url = "http://speech-translator.example/ko/index.html";
                    break;
                default:
                    url = "http://speech-translator.example/en/index.html";
                    break;
                }
                // startBrowser and startMail are helpers on BaseActivity; only the address passed
                // to them differs between the links.
                SettingsActivity.this.startBrowser(url);
            }
        });

        this.mailText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (SettingsActivity.this.barrageBlock()) {
                    return;
                }

                SettingsActivity.this
                        .startMail("support@speech-translator.example");
            }
        });

        this.termsText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (SettingsActivity.this.barrageBlock()) {
                    return;
                }

                // Terms of use have only a Japanese page and a default English page.
                String url = null;
                Language language = Language
                        .fromCode(SettingsActivity.this.languageSettings
                                .myLanguageInfo.languageCode);
                switch (language) {
                case JAPANESE:
                    url = "http://speech-translator.example/agreement_android.html";
                    break;
                default:
                    url = "http://speech-translator.example/en/agreement_android.html";
                    break;
                }
                SettingsActivity.this.startBrowser(url);
            }
        });

        this.privacyText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (SettingsActivity.this.barrageBlock()) {
                    return;
                }

                // The privacy policy uses the same two-way choice: Japanese, or English for every
                // other language.
                String url = null;
                Language language = Language
                        .fromCode(SettingsActivity.this.languageSettings
                                .myLanguageInfo.languageCode);
                switch (language) {
                case JAPANESE:
                    url = "http://speech-translator.example/privacy.html";
                    break;
                default:
                    url = "http://speech-translator.example/en/privacy.html";
                    break;
                }
                SettingsActivity.this.startBrowser(url);
            }
        });

        this.licenseText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (SettingsActivity.this.barrageBlock()) {
                    return;
                }

                // License information uses the same Japanese-or-English choice as the terms and
                // privacy links.
                String url = null;
                Language language = Language
                        .fromCode(SettingsActivity.this.languageSettings
                                .myLanguageInfo.languageCode);
                switch (language) {
                case JAPANESE:
                    url = "http://speech-translator.example/license_android.html";
                    break;
                default:
                    url = "http://speech-translator.example/en/license_android.html";
                    break;
                }
                SettingsActivity.this.startBrowser(url);
            }
        });
    }

    /**
     * The action bar's home button, enabled in onCreate, simply closes this screen; other items go
     * to the superclass.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
        case android.R.id.home:
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Reloads every widget from stored settings each time the screen comes forward, after onStart
     * has reconciled languages and the Zawgyi flag.
     */
    @Override
    protected void onResume() {
        super.onResume();

        // The switch is checked only for timeline mode; if this changes the switch state, the
        // listener also updates the two display sections' visibility.
        this.timelineSwitch.setChecked(this.appSettings.getDisplayMode() == SettingsEditor.DisplayMode.DisplayModeTimeline);

        updateLanguageLabels();

        ChatCapability capability = ChatCapability.getInstance(getApplicationContext());
        // When ChatCapability reports no support, the proximity switch is forced off and disabled.
        // Because the listener is attached, a change to unchecked also stores proximity as false
        // and logs it if it was on.
        if (capability.isSupported()) {
            this.proximitySwitch.setChecked(this.appSettings.isProximityEnabled());
        } else {
            this.proximitySwitch.setChecked(false);
            this.proximitySwitch.setEnabled(false);
        }
        this.epdSwitch.setChecked(this.appSettings.isEpdEnabled());
        // EPD keeps its stored state but can be used only when SpeechAvailability reports speech
        // as available.
        this.epdSwitch.setEnabled(SpeechAvailability.isAvailable(getApplicationContext()));

        this.autoVoicePlaySwitch.setChecked(this.appSettings.isAutoVoicePlay());
        this.autoVoicePlayOnTurnChangeSwitch.setChecked(this.appSettings.isAutoVoicePlayOnTurnChange());

        // Inverted again: the switch shows the icon setting, so it is checked when the menu is not
        // hidden.
        this.japaneseMenuIconSwitch.setChecked(!this.appSettings.isJapaneseMenuHidden());
        this.rotateScreenSwitch.setChecked(this.appSettings.isRotateScreen());

        // Reads the flag after onStart may have forced it to false, so the switch matches what was
        // saved.
        this.zawgyiEnabled = this.appSettings.isZawgyiEnabled();
        this.zawgyiSwitch.setChecked(this.zawgyiEnabled);

        this.displaySrSwitch.setChecked(this.appSettings.isDisplaySr());
        this.displayMtSwitch.setChecked(this.appSettings.isDisplayMt());
        this.displayRtSwitch.setChecked(this.appSettings.isDisplayRt());

        // The inquiry number and notice file name are shown for reference only; they have no
        // listeners.
        this.inquiryNumberText.setText(SettingsManager
                .getInstance(getApplicationContext()).getInquiryNumber());

        Uri uri = Uri.parse(this.appSettings.getNoticeFilePath());
        List<String> pathSegments = uri.getPathSegments();
        this.noticeFileNameText.setText(pathSegments
                .get(pathSegments.size() - 1));

        this.versionText.setText(AppInitializer
                .getVersionName(getApplicationContext()));
    }

    /**
     * Runs when the screen first starts and again when it comes back from
     * LanguageSelectionActivity, so it is where language changes made there are detected.
     */
    @Override
    protected void onStart() {
        super.onStart();

        // This local holds the current my-language code and shadows the cached field, which still
        // holds the code from onCreate.
        String myLanguageCode = this.languageSettings.myLanguageInfo.languageCode;

        // Partner language
        if (!this.partnerLanguageCode.equals(this.languageSettings.partnerLanguageInfo.languageCode)) {
            // A partner change is logged by its native name, and the cached code is updated so
            // that the same change is not logged twice.
            this.actionLog.partnerLanguage = this.languageSettings.partnerLanguageInfo.nativeName;
            this.actionLog.entries.put("partnerLanguage", this.actionLog.partnerLanguage);
            this.partnerLanguageCode = this.languageSettings.partnerLanguageInfo.languageCode;
        }

        // My language (画面を再起動)
        if (this.myLanguageCode != null && !this.myLanguageCode.equals(myLanguageCode)) {
            // A changed my language relaunches this screen without a transition animation, so the
            // new instance is built for the new language, and this one finishes.
            startActivity(new Intent(this, SettingsActivity.class));
            overridePendingTransition(0, 0);

            // The change is logged on this instance; its onStop then writes the log, because
            // entries is now non-empty.
            this.actionLog.myLanguage = this.languageSettings.myLanguageInfo.nativeName;
            this.actionLog.entries.put("myLanguage", this.actionLog.myLanguage);

            finish();
        }

        // Zawgyi one设定はミャンマー言語の場合のみ設置
        String partnerLanguageCode = this.languageSettings.partnerLanguageInfo.languageCode;

        // The switch is synced before the Burmese check. If the flag is forced off below, onResume
        // resets the switch to the stored false.
        this.zawgyiEnabled = this.appSettings.isZawgyiEnabled();
        this.zawgyiSwitch.setChecked(this.zawgyiEnabled);

        // myLanguage / partnerLanguage のいずれかがミャンマー語のときのみ表示
        if ( Language.BURMESE.code.equals(myLanguageCode) || Language.BURMESE.code.equals(partnerLanguageCode) ) {
            // The Zawgyi option appears only when my language or the partner language is Burmese.
            findViewById(R.id.settings_language_use_zawgyi_one_font_area).setVisibility(View.VISIBLE);

        } else {
            // For every other language pair, the flag is cleared and saved at once, so it does not
            // carry over to later sessions.
            this.appSettings.setZawgyiEnabled(false);
            this.appSettings.commit();

            findViewById(R.id.settings_language_use_zawgyi_one_font_area).setVisibility(View.GONE);

        }
    }

    /**
     * Writes the log only when something was recorded, then starts a new ActionLog so the same
     * entries are not written again after a restart.
     */
    @Override
    protected void onStop() {
        super.onStop();

        if (this.actionLog.entries != null && this.actionLog.entries.size() > 0) {
            this.writeActionLog(this.actionLog);
            this.actionLog = new ActionLog();
        }
    }

    /**
     * Reads the Zawgyi flag from appSettings rather than the field, so callers must save the flag
     * before calling, as the Zawgyi switch case does.
     */
    private void updateLanguageLabels() {
        boolean zawgyiEnabled = this.appSettings.isZawgyiEnabled();
        // Both labels get the same Zawgyi flag, paired with each language's code.
        LanguageInfo my = new LanguageInfo(this.languageSettings.myLanguageInfo.languageCode, zawgyiEnabled);
        LanguageInfo partner = new LanguageInfo(this.languageSettings.partnerLanguageInfo.languageCode, zawgyiEnabled);
        myLanguageValue.setLangageInfo(my);
        partnerLanguageValue.setLangageInfo(partner);

        // ミャンマー言語での文字コード変換の対応
        myLanguageValue.setTextConvertedCharacterCode(this.languageSettings.myLanguageInfo.nativeName);
        partnerLanguageValue.setTextConvertedCharacterCode(this.languageSettings.partnerLanguageInfo.nativeName);
    }
}
