/*
 * Tests the settings screen under Robolectric after setting the owner and companion languages
 * through LanguageManager. Each test taps views, then reads the SettingsEditor, view visibility
 * and started intents. click lets one second of looper time pass before each tap and drains the
 * queue afterward. The tests cover switch storage and the action log written on stop, sections
 * shown by language and device, the rule keeping one display switch on, the voice dialog, outside
 * links, language links, and reopening after an owner-language change. No server is used here.
 */
package jp.go.cydetia.voicetra.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Looper;
import android.view.View;
import android.widget.Switch;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowSensor;

import java.nio.file.Files;
import java.time.Duration;

import jp.go.cydetia.voicetra.R;
import jp.go.cydetia.voicetra.language.LanguageManager;
import jp.go.cydetia.voicetra.language.LanguageSelectionActivity;
import jp.go.cydetia.voicetra.log.action.ActionLogEntry;
import jp.go.cydetia.voicetra.widget.MultiCharCodeTextView;

@RunWith(RobolectricTestRunner.class)
public class SettingsActivityTest {
    private Application app;
    private SettingsEditor settings;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        settings = SettingsManager.getInstance(app);
    }

    /**
     * The languages are set before setup(), so the screen is built for them. The idle afterward
     * runs work the screen queued while starting.
     */
    private ActivityController<SettingsActivity> launch(String owner, String partner) {
        LanguageManager.getInstance(app).setOwnerLanguage(owner);
        LanguageManager.getInstance(app).setCompanionLanguage(partner);
        ActivityController<SettingsActivity> controller = Robolectric.buildActivity(SettingsActivity.class).setup();
        shadowOf(Looper.getMainLooper()).idle();
        return controller;
    }

    private static void click(SettingsActivity activity, int id) {
        // Moves the looper clock one second before each tap, so consecutive taps in a test are at
        // least that far apart in looper time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        activity.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static boolean visible(SettingsActivity activity, int id) {
        return activity.findViewById(id).getVisibility() == View.VISIBLE;
    }

    @Test
    public void eachSwitchStoresItsValueAndTheLogIsWrittenOnStop() throws Exception {
        // A proximity sensor and the recording permission are provided first, so both speech
        // switches start enabled. The next test shows them disabled without these.
        shadowOf((SensorManager) app.getSystemService(Context.SENSOR_SERVICE)).addSensor(ShadowSensor.newInstance(Sensor.TYPE_PROXIMITY));
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO);
        ActivityController<SettingsActivity> controller = launch("ja", "en");
        SettingsActivity activity = controller.get();
        // The display section starts hidden; switching to the timeline makes it and the UI section
        // visible.
        assertFalse(visible(activity, R.id.settings_main_display));
        assertTrue(activity.findViewById(R.id.settings_speech_proximity).isEnabled());
        assertTrue(activity.findViewById(R.id.settings_speech_epd).isEnabled());

        // Each tap flips one switch once from its starting value; the assertions below give the
        // value expected after that single flip.
        click(activity, R.id.settings_is_time_line);
        click(activity, R.id.settings_speech_proximity);
        click(activity, R.id.settings_speech_epd);
        click(activity, R.id.settings_play_auto_voice_play);
        click(activity, R.id.settings_play_auto_voice_play_on_turn_change);
        click(activity, R.id.settings_ui_use_icon_for_japanese_menu);
        click(activity, R.id.settings_display_sr);

        assertEquals(SettingsEditor.DisplayMode.DisplayModeTimeline, settings.getDisplayMode());
        assertTrue(visible(activity, R.id.settings_main_ui));
        assertTrue(visible(activity, R.id.settings_main_display));
        assertTrue(settings.isProximityEnabled());
        assertFalse(settings.isEpdEnabled());
        assertFalse(settings.isAutoVoicePlay());
        assertTrue(settings.isAutoVoicePlayOnTurnChange());
        assertTrue(settings.isJapaneseMenuHidden());
        assertFalse(settings.isDisplaySr());
        // No log file exists yet. It is written when the controller pauses and stops the activity,
        // and holds the switch values as JSON fields, with the timeline stored as mode 1.
        assertFalse(ActionLogEntry.getLogFile(activity).exists());

        controller.pause().stop();
        String log = new String(Files.readAllBytes(ActionLogEntry.getLogFile(activity).toPath()), "UTF-8");
        assertTrue(log, log.contains("\"mode\":1") && log.contains("\"proximity\":true") && log.contains("\"epd\":false")
                && log.contains("\"displaySr\":false"));
    }

    @Test
    public void sectionsFollowTheLanguagesAndTheDevice() {
        // The Zawgyi flag is set beforehand to show that a screen without Burmese clears it.
        settings.setZawgyiEnabled(true);
        settings.commit();
        SettingsActivity activity = launch("ja", "en").get();
        // Japanese phone: the UI section without screen rotation; no Burmese: no Zawgyi switch, flag cleared
        assertTrue(visible(activity, R.id.settings_layout_ui));
        assertTrue(visible(activity, R.id.settings_ui_use_icon_for_japanese_menu_area));
        assertFalse(visible(activity, R.id.settings_ui_rotate_screen_area));
        assertFalse(visible(activity, R.id.settings_language_use_zawgyi_one_font_area));
        assertFalse(settings.isZawgyiEnabled());
        // no proximity sensor, no recording permission
        Switch proximity = activity.findViewById(R.id.settings_speech_proximity);
        assertFalse(proximity.isEnabled() || proximity.isChecked());
        assertFalse(activity.findViewById(R.id.settings_speech_epd).isEnabled());

        // English owner with Burmese partner: the UI section is hidden and the Zawgyi switch
        // appears.
        activity = launch("en", "my").get();
        assertFalse(visible(activity, R.id.settings_layout_ui));
        assertTrue(visible(activity, R.id.settings_language_use_zawgyi_one_font_area));
        MultiCharCodeTextView partner = activity.findViewById(R.id.settings_language_you_value);
        String unicode = partner.getText().toString();
        // Turning Zawgyi on changes the partner language's displayed text.
        // getTextConvertedCharacterCode still returns the text shown before the switch.
        click(activity, R.id.settings_language_use_zawgyi_one_font);
        assertTrue(settings.isZawgyiEnabled());
        assertNotEquals(unicode, partner.getText().toString());
        assertEquals(unicode, partner.getTextConvertedCharacterCode().toString());
    }

    @Test
    public void theLastDisplaySwitchCannotBeTurnedOff() {
        // Starts in timeline mode. Turning sr and mt off leaves rt as the only display switch on.
        settings.setDisplayMode(SettingsEditor.DisplayMode.DisplayModeTimeline);
        settings.commit();
        SettingsActivity activity = launch("en", "ja").get();
        click(activity, R.id.settings_display_sr);
        click(activity, R.id.settings_display_mt);
        // Tapping rt then must not turn it off: it stays checked and stored, and the switch gets
        // an animation with a repeat count of 1.
        click(activity, R.id.settings_display_rt);

        Switch rt = activity.findViewById(R.id.settings_display_rt);
        assertTrue(rt.isChecked());
        assertEquals(1, shadowOf(rt).getAnimations().get(0).getRepeatCount());
        assertTrue(settings.isDisplayRt());
        assertFalse(settings.isDisplaySr() || settings.isDisplayMt());
    }

    @Test
    public void voiceAreasOpenTheSelectionAndStoreTheChoice() {
        SettingsActivity activity = launch("en", "ja").get();
        // The companion voice area opens VoiceSelectionFragment with FEMALE preselected; list
        // positions follow VoiceConfig ordinals.
        click(activity, R.id.settings_voice_companion_area);
        VoiceSelectionFragment fragment = (VoiceSelectionFragment) activity.getFragmentByTag("VoiceSelectionFragment");
        AlertDialog dialog = (AlertDialog) fragment.getDialog();
        assertEquals(VoiceConfig.FEMALE.ordinal(), dialog.getListView().getCheckedItemPosition());

        // Choosing MALE changes only the partner voice, updates its label and closes the dialog.
        shadowOf(dialog).clickOnItem(VoiceConfig.MALE.ordinal());
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(VoiceConfig.MALE, settings.getPartnerVoice());
        assertEquals(VoiceConfig.FEMALE, settings.getOwnerVoice());
        assertEquals("Male", ((TextView) activity.findViewById(R.id.settings_voice_companion)).getText().toString());
        assertFalse(dialog.isShowing());
    }

    @Test
    public void linksOpenTheBrowserOrMail() {
        SettingsActivity activity = launch("ja", "en").get();
        // ids and uris are parallel arrays. The first four open web pages with ACTION_VIEW, and
        // the last is a mail address sent with ACTION_SENDTO.
        int[] ids = {R.id.settings_support, R.id.settings_terms_of_use, R.id.settings_privacy_policy, R.id.settings_license,
                R.id.settings_mail};
        String[] uris = {"http://speech-translator.example/index.html", "http://speech-translator.example/agreement_android.html",
                "http://speech-translator.example/privacy.html", "http://speech-translator.example/license_android.html",
                "mailto:support@speech-translator.example"};
        for (int i = 0; i < ids.length; i++) {
            click(activity, ids[i]);
            Intent intent = shadowOf(activity).getNextStartedActivity();
            assertEquals(i < 4 ? Intent.ACTION_VIEW : Intent.ACTION_SENDTO, intent.getAction());
            // The scheme, a colon and the scheme-specific part rebuild the full URI string for
            // comparison.
            assertEquals(uris[i], intent.getScheme() + ":" + intent.getData().getSchemeSpecificPart());
        }
    }

    @Test
    public void languageAreasOpenTheLanguageSelection() {
        SettingsActivity activity = launch("en", "ja").get();
        // Both language areas open language selection, each tagged with the source that was
        // tapped.
        click(activity, R.id.settings_language_me_area);
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(LanguageSelectionActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(LanguageSelectionActivity.TransitionSource.SETTINGS_OWNER, intent.getSerializableExtra("EXTRA_TRANSITION_SOURCE"));
        click(activity, R.id.settings_language_you_area);
        assertEquals(LanguageSelectionActivity.TransitionSource.SETTINGS_COMPANION,
                shadowOf(activity).getNextStartedActivity().getSerializableExtra("EXTRA_TRANSITION_SOURCE"));
    }

    @Test
    public void aNewOwnerLanguageReopensTheScreen() throws Exception {
        ActivityController<SettingsActivity> controller = launch("en", "ja");
        // The owner language changes while the screen is stopped. On restart the screen starts a
        // fresh copy of itself and finishes.
        controller.pause().stop();
        LanguageManager.getInstance(app).setOwnerLanguage("ko");
        controller.restart();

        SettingsActivity activity = controller.get();
        assertEquals(SettingsActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertTrue(activity.isFinishing());
        // Stopping the finishing screen writes the log, which names the new owner language in its
        // own script.
        controller.pause().stop();
        String log = new String(Files.readAllBytes(ActionLogEntry.getLogFile(activity).toPath()), "UTF-8");
        assertTrue(log, log.contains("\"myLanguage\":\"한국어\""));
    }
}
