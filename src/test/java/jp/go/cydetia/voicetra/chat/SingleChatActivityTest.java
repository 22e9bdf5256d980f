/*
 * Drives SingleChatActivity with its ManualNetChatFragment, the two-language chat, through
 * Robolectric: speech from a shadowed AudioRecord, text typed into AlertDialogs, turns taken with
 * the footer or the pager, the proximity sensor, language dialogs, menu items and the screens they
 * open, and the settings that reshape the chat. Each test begins from the stored state
 * firstRunDone writes and builds the activity in start; helpers then simulate input and read the
 * views. Time on the main looper only moves when a helper moves it: idle runs what is due, later
 * passes 600 ms, and await polls while audio is written on another thread. visit pauses the chat,
 * runs another screen, hands its result back and resumes the chat.
 */
package jp.go.cydetia.voicetra.chat;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.media.AudioRecord;
import android.os.SystemClock;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowAudioTrack;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.io.ByteArrayOutputStream;
import java.lang.ref.WeakReference;
import java.time.Duration;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;

import jp.go.cydetia.voicetra.R;
import jp.go.cydetia.voicetra.chat.ChatView.ViewMode;
import jp.go.cydetia.voicetra.chat.net.ManualNetChatFragment;
import jp.go.cydetia.voicetra.connection.SocketClient;
import jp.go.cydetia.voicetra.data.DataFileManagerFactory;
import jp.go.cydetia.voicetra.fixedphrase.FixedPhraseActivity;
import jp.go.cydetia.voicetra.guide.GuideActivity;
import jp.go.cydetia.voicetra.history.HistoryActivity;
import jp.go.cydetia.voicetra.language.Language;
import jp.go.cydetia.voicetra.language.LanguageManager;
import jp.go.cydetia.voicetra.language.LanguageSelectionActivity;
import jp.go.cydetia.voicetra.language.LanguageSelectionActivity.TransitionSource;
import jp.go.cydetia.voicetra.model.ChatMessage;
import jp.go.cydetia.voicetra.model.ChatMessageImpl;
import jp.go.cydetia.voicetra.model.HistoryItem;
import jp.go.cydetia.voicetra.model.MessageDetail;
import jp.go.cydetia.voicetra.settings.SettingsActivity;
import jp.go.cydetia.voicetra.settings.SettingsEditor;
import jp.go.cydetia.voicetra.settings.SettingsManager;
import jp.go.cydetia.voicetra.tutorial.TutorialActivity;
import jp.go.cydetia.voicetra.tutorial.TutorialLanguageSelectionActivity;

@RunWith(RobolectricTestRunner.class)
public class SingleChatActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * The shared settings singleton; each change made in a test takes effect only after commit.
     */
    private final SettingsEditor settings = SettingsManager.getInstance(app);
    /**
     * Every byte written to any AudioTrack, guarded by its own lock because the listener and
     * playedBytes run on different threads.
     */
    private final ByteArrayOutputStream played = new ByteArrayOutputStream();
    /**
     * Kept so that tests can pause, resume and restart the very activity under test.
     */
    private ActivityController<SingleChatActivity> controller;
    private SingleChatActivity activity;
    private ManualNetChatFragment fragment;

    /** What a finished first run leaves: both languages stored, the terms agreed. */
    @Before
    public void firstRunDone() {
        // animations off (as on a device with animations removed), so the mic's pulse does not loop
        ValueAnimator.setDurationScale(0f);
        LanguageManager.getInstance(app).setOwnerLanguage("en");
        LanguageManager.getInstance(app).setCompanionLanguage("ja");
        settings.setPolicyAgreed();
        settings.setFirstRunState(SettingsEditor.FirstRunState.AfterSecondTimeAndAgree);
        settings.commit();
        // Registered in each @Before; the tests compare sizes before and after, so replays show up
        // as growth.
        ShadowAudioTrack.addAudioDataListener((track, data, format) -> {
            synchronized (played) {
                played.write(data, 0, data.length);
            }
        });
        // Every recorder read reports the full requested size without touching the buffer, so a
        // recording runs until stopped.
        ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
            @Override
            public int readInByteArray(byte[] data, int offset, int size, boolean blocking) {
                return size;
            }
        });
    }

    private void start(boolean micAllowed) {
        // A precondition on what firstRunDone stored, checked before the screen is built.
        assertTrue(settings.isLanguageSelected());
        if (micAllowed) {
            // Granted before the build; with micAllowed false the first mic tap has to request the
            // permission.
            shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO);
        }
        controller = Robolectric.buildActivity(SingleChatActivity.class).setup();
        activity = controller.get();
        idle();
        // The cast holds because no multi-language mode is stored in these tests.
        fragment = (ManualNetChatFragment) activity.chatFragment;
    }

    private static void idle() {
        shadowOf(getMainLooper()).idle();
    }

    private static void later() {
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(600));
    }

    private int playedBytes() {
        synchronized (played) {
            return played.size();
        }
    }

    /** Runs the main looper until the condition holds (audio is written on a background thread). */
    private static boolean await(BooleanSupplier condition) throws InterruptedException {
        // At most 1000 rounds of 10 ms, about ten seconds; the last check is returned so the
        // caller's assertion reports the outcome.
        for (int i = 0; i < 1000 && !condition.getAsBoolean(); i++) {
            idle();
            Thread.sleep(10);
        }
        return condition.getAsBoolean();
    }

    private View page(ViewMode side, int id) {
        // The pager's pages carry their ViewMode as tag, so each side's page is found whichever
        // page is current.
        return fragment.micPager.findViewWithTag(side).findViewById(id);
    }

    /** Taps a side's mic, lets it record tenths of a second, taps it again. */
    private void speak(ViewMode side, int tenths) {
        // The first tap starts the recording and the second, after the speech, stops it.
        page(side, R.id.mic_page_voice).performClick();
        say(tenths);
        page(side, R.id.mic_page_voice).performClick();
        idle();
    }

    /** Lets the running recording take tenths of a second of speech. */
    private void say(int tenths) {
        for (int i = 0; i < tenths; i++) {
            // One posted recorder event with an idle stands for a tenth of a second: say(9) ends
            // up as "(speech 0.9 s)". A recording has to be running, since the activity's
            // AudioRecord is read.
            ReflectionHelpers.callStaticMethod(AudioRecord.class, "postEventFromNative",
                    ClassParameter.from(Object.class, new WeakReference<>(activity.recorder.audioRecord)),
                    ClassParameter.from(int.class, 3), ClassParameter.from(int.class, 0),
                    ClassParameter.from(int.class, 0), ClassParameter.from(Object.class, null));
            idle();
        }
    }

    private void type(String text) {
        // Uses the page of the side now shown, so the text is sent for whichever speaker has the
        // turn.
        page(fragment.getViewMode(), R.id.mic_page_text).performClick();
        answer("", text);
    }

    /** Answers the open text editor: checks the text it holds and sends a new one. */
    private void answer(String held, String text) {
        // The editor just opened by the tap is the newest AlertDialog; it must be showing.
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        EditText input = (EditText) shadowOf(dialog).getView();
        assertEquals(held, input.getText().toString());
        input.setText(text);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    private String shown(int side, int id) {
        return ((TextView) fragment.messageView.findViewById(side).findViewById(id)).getText().toString();
    }

    private String navigation() {
        return ((TextView) fragment.rootView.findViewById(R.id.navigation_message)).getText().toString();
    }

    /** A finger tap on a view in a side's message area (the areas take taps through a gesture detector). */
    private void tap(int side, int area, int text) {
        // The message areas take taps through a gesture detector, so a real down and up pair is
        // sent instead of a click.
        View view = fragment.messageView.findViewById(side).findViewById(area);
        int[] at = new int[2], textAt = new int[2];
        view.getLocationInWindow(at);
        view.findViewById(text).getLocationInWindow(textAt);
        long now = SystemClock.uptimeMillis();
        // Coordinates are relative to the area: the target's window position minus the area's,
        // plus one pixel to land inside it; an area at (0, 100) with a button at (40, 130) gives
        // (41, 31).
        float x = textAt[0] - at[0] + 1, y = textAt[1] - at[1] + 1;
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 20, MotionEvent.ACTION_UP, x, y, 0));
        // 500 ms of looper time lets the gesture detector's delayed callbacks run.
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(500));
    }

    @Test
    public void speechShowsRecognitionTranslationBackTranslationPlaysAndIsRecorded() throws Exception {
        start(true);
        speak(ViewMode.SINGLE_ME, 12);
        assertEquals("(speech 1.2 s)", shown(R.id.layout_me, R.id.tv_text));
        assertEquals("[ja] (speech 1.2 s)", shown(R.id.layout_me, R.id.tv_translated_text));
        assertEquals("(speech 1.2 s)", shown(R.id.layout_me, R.id.tv_r_translated_text));
        // The translation is played by itself after the speech; the byte count before the replay
        // is kept to show the tap adds more.
        assertTrue(await(() -> playedBytes() > 0));
        int once = playedBytes();
        tap(R.id.layout_me, R.id.translated_text_area, R.id.button_play_sound);
        assertTrue(await(() -> playedBytes() > once));

        // The newest history entry, ordered by addDate for English, holds the recognised text.
        HistoryItem stored = DataFileManagerFactory.getInstance(app).getHistory("addDate", "en").get(0);
        assertEquals("(speech 1.2 s)", stored.message);
    }

    @Test
    public void typedTextIsTranslatedRetranslateSendsTheLatestAgainAndThePenEditsEachSide() {
        start(true);
        type("Good morning");
        assertEquals("[ja] Good morning", shown(R.id.layout_me, R.id.tv_translated_text));

        // The 600 ms pass first so the retranslate tap is not dropped as too quick.
        later();
        activity.findViewById(R.id.chat_retranslate_button).performClick();
        idle();
        // Retranslating adds a second message with the same translation, and the stored history
        // entry's use count goes up to 2.
        assertEquals(2, activity.messageHistory.size());
        assertEquals("[ja] Good morning", activity.messageHistory.last().getTranslatedText());
        assertEquals(2, DataFileManagerFactory.getInstance(app).getHistory("addDate", "en").get(0).useCount);

        tap(R.id.layout_me, R.id.text_area, R.id.button_edit_pen);
        // The editor opens holding the message's text; sending a new text replaces it and it is
        // translated again.
        answer("Good morning", "Good evening");
        assertEquals("[ja] Good evening", shown(R.id.layout_me, R.id.tv_translated_text));
        // The footer hands the turn to the partner, whose typed text is then edited through the
        // partner side's pen.
        fragment.rootView.findViewById(R.id.ib_footer_button).performClick();
        idle();
        type("Konbanwa");
        tap(R.id.layout_you, R.id.text_area, R.id.button_edit_pen);
        answer("Konbanwa", "Oyasumi");
        assertEquals("[en] Oyasumi", shown(R.id.layout_you, R.id.tv_translated_text));
        assertTrue(activity.messageHistory.last().fromTarget);
    }

    @Test
    public void footerAndPagerSwitchTurnsWithThePromptInTheSpeakersLanguageAndTheMicRecordsThatSide()
            throws Exception {
        // Playing each translation is off, but playing on a turn change is on; the zero byte count
        // after speaking checks the first part.
        settings.setAutoVoicePlay(false);
        settings.setAutoVoicePlayOnTurnChange(true);
        settings.commit();
        start(true);
        assertEquals("Please speak.", navigation());
        speak(ViewMode.SINGLE_ME, 5);
        assertEquals(0, playedBytes());

        fragment.rootView.findViewById(R.id.ib_footer_button).performClick();
        idle();
        assertEquals(ViewMode.SINGLE_YOU, fragment.getViewMode());
        // The partner's page is the pager's item 0; moving to item 1 below returns the turn to the
        // own side.
        assertEquals(0, fragment.micPager.getCurrentItem());
        assertEquals("お話しください。", navigation());
        // Only the turn change has produced sound here.
        assertTrue(await(() -> playedBytes() > 0));

        speak(ViewMode.SINGLE_YOU, 8);
        ChatMessage partner = activity.messageHistory.last();
        // The partner's speech is stored in the partner's language and translated into the own
        // one.
        assertTrue(partner instanceof MessageDetail);
        assertEquals("ja", partner.getLanguageCode());
        assertEquals("[en] (speech 0.8 s)", shown(R.id.layout_you, R.id.tv_translated_text));

        fragment.micPager.setCurrentItem(1);
        idle();
        assertEquals(ViewMode.SINGLE_ME, fragment.getViewMode());
    }

    @Test
    public void holdingTheMicOrCoveringTheProximitySensorWhenOnRecordsTheShownSide() {
        Sensor sensor = ShadowSensor.newInstance(Sensor.TYPE_PROXIMITY);
        // A proximity sensor with a maximum range of 5; below, a value of 0 covers it and a value
        // of 5 uncovers it.
        shadowOf(sensor).setMaximumRange(5f);
        SensorManager sensors = (SensorManager) app.getSystemService(Context.SENSOR_SERVICE);
        shadowOf(sensors).addSensor(sensor);
        settings.setProximityEnabled(true);
        settings.commit();
        start(true);

        View mic = page(ViewMode.SINGLE_ME, R.id.mic_page_voice);
        long now = SystemClock.uptimeMillis();
        // The mic records while the finger stays down; the up event, 2000 ms after the down, ends
        // the recording.
        mic.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, 1, 0));
        later();
        say(9);
        mic.dispatchTouchEvent(MotionEvent.obtain(now, now + 2000, MotionEvent.ACTION_UP, 1, 1, 0));
        idle();
        assertEquals("[ja] (speech 0.9 s)", shown(R.id.layout_me, R.id.tv_translated_text));

        fragment.rootView.findViewById(R.id.ib_footer_button).performClick();
        idle();
        // Covering the sensor records the side now shown, here the partner's after the footer tap.
        shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder(sensor, new float[] {0}).build());
        say(7);
        shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder(sensor, new float[] {5}).build());
        idle();
        assertEquals("[en] (speech 0.7 s)", shown(R.id.layout_you, R.id.tv_translated_text));

        // switched off in the settings: covering the sensor starts nothing
        visit(SettingsActivity.class, menu(R.id.menu_chat_settings),
                screen -> screen.findViewById(R.id.settings_speech_proximity).performClick());
        assertFalse(settings.isProximityEnabled());
        assertFalse(activity.busy);
        shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder(sensor, new float[] {0}).build());
        // With the switch off, covering the sensor creates no recording.
        assertNull(activity.recorder);
    }

    @Test
    public void languageButtonsSelectASidesLanguageOrSwapBoth() {
        start(true);
        activity.findViewById(R.id.chat_partner_language_button).performClick();
        idle();
        LanguageDialog dialog = (LanguageDialog) activity.currentDialog;
        ListView list = (ListView) dialog.getView().findViewById(R.id.language_dialog_list);
        // The list position is taken from the enum's ordinal, so the dialog lists the languages in
        // their declaration order.
        int korean = Language.KOREAN.ordinal();
        list.performItemClick(list.getAdapter().getView(korean, null, list), korean, korean);
        idle();
        assertEquals(Language.KOREAN, LanguageManager.getInstance(app).companionLanguage);
        // The partner button shows the chosen language by its own name.
        assertEquals("한국어", ((TextView) activity.findViewById(R.id.chat_partner_language_button)).getText());
        type("Hello");
        assertEquals("[ko] Hello", shown(R.id.layout_me, R.id.tv_translated_text));

        later();
        activity.findViewById(R.id.chat_own_language_button).performClick();
        idle();
        // The swap in the own language dialog exchanges both sides: English and Korean trade
        // places.
        activity.currentDialog.getView().findViewById(R.id.language_dialog_swap).performClick();
        idle();
        assertEquals(Language.KOREAN, LanguageManager.getInstance(app).ownerLanguage);
        assertEquals(Language.ENGLISH, LanguageManager.getInstance(app).companionLanguage);
        type("안녕");
        assertEquals("[en] 안녕", shown(R.id.layout_me, R.id.tv_translated_text));
    }

    @Test
    public void deniedMicAndFailedTranslationShowTheirMessagesAndInputFollowsTheConnection() {
        start(false);
        // Without the permission, the mic tap asks for RECORD_AUDIO instead of recording.
        page(ViewMode.SINGLE_ME, R.id.mic_page_voice).performClick();
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertEquals(Manifest.permission.RECORD_AUDIO, request.requestedPermissions[0]);
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[] {PackageManager.PERMISSION_DENIED});
        assertEquals(app.getString(R.string.CommonAlertMicrophoneUnavailableMessage), navigation());
        // After the denial no recording exists and the navigation shows the microphone message.
        assertNull(activity.recorder);

        // nothing said: nothing is recognised
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO);
        // No recorder events between the taps: nothing is recognised, the message is struck
        // through and input stays enabled.
        speak(ViewMode.SINGLE_ME, 0);
        assertEquals(app.getString(R.string.ChatTranslationFailedMessage), navigation());
        assertTrue(activity.messageHistory.last().isStrikeThrough());
        assertTrue(fragment.inputEnabled);

        // the idle timer disconnects while no screen is in front; back in front, the chat reconnects
        controller.pause();
        // Both clients are disconnected while the screen is paused, as the idle timer's task does;
        // the fragment then disables input.
        SocketClient.getInstance().disconnect();
        ChatClient.getInstance().disconnect();
        idle();
        assertFalse(fragment.inputEnabled);
        // Resuming reconnects the socket client and enables input again.
        controller.resume();
        idle();
        assertTrue(SocketClient.getInstance().isConnected());
        assertTrue(fragment.inputEnabled);

        // before its views exist, the fragment keeps the flag alone
        ManualNetChatFragment unattached = new ManualNetChatFragment();
        // Without views, setInputEnabled only stores the flag.
        unattached.setInputEnabled(true);
        assertTrue(unattached.inputEnabled);
    }

    @Test
    public void buttonsWaitForTheRequestAndDropTapsInQuickSuccession() {
        start(true);
        type("One");
        later();
        // The retranslate request keeps the activity busy until the looper idles; meanwhile the
        // partner language tap opens no dialog, yet the history list still opens and lists both
        // messages.
        activity.findViewById(R.id.chat_retranslate_button).performClick();
        assertTrue(activity.busy);
        activity.findViewById(R.id.chat_partner_language_button).performClick();
        assertNull(activity.currentDialog);
        activity.findViewById(R.id.chat_history_list_button).performClick();
        assertEquals(View.VISIBLE, activity.historyList.getVisibility());
        assertEquals(2, activity.historyList.getAdapter().getCount());
        idle();

        later();
        activity.findViewById(R.id.chat_partner_language_button).performClick();
        Object first = activity.currentDialog;
        assertNotNull(first);
        // A second tap right after the first keeps the same dialog, a tap 600 ms later opens a new
        // one.
        activity.findViewById(R.id.chat_partner_language_button).performClick();
        assertSame(first, activity.currentDialog);
        later();
        activity.findViewById(R.id.chat_partner_language_button).performClick();
        assertNotSame(first, activity.currentDialog);
    }

    @Test
    public void timelineDisplayListsTheMessagesWithTheChosenTexts() {
        // Timeline display with back translation off; written before start so the chat is built
        // with it.
        settings.setDisplayMode(SettingsEditor.DisplayMode.DisplayModeTimeline);
        settings.setDisplayRt(false);
        settings.commit();
        start(true);
        type("Thanks");
        // The timeline list replaces the message view, and its row hides the back translation.
        assertEquals(View.INVISIBLE, fragment.messageView.getVisibility());
        ListView list = fragment.listView;
        assertEquals(View.VISIBLE, list.getVisibility());
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("Thanks", ((TextView) row.findViewById(R.id.timeline_text)).getText().toString());
        assertEquals("[ja] Thanks", ((TextView) row.findViewById(R.id.timeline_translated)).getText().toString());
        assertEquals(View.GONE, row.findViewById(R.id.timeline_rev).getVisibility());
    }

    /** Picks a menu item and returns the screen it started (null if none). */
    private IntentForResult menu(int id) {
        // The 600 ms pass first, so the selection is not dropped as a quick tap.
        later();
        Menu menu = new RoboMenu(activity);
        activity.onCreateOptionsMenu(menu);
        // The menu is built on a RoboMenu and the item selected as the options panel would; the
        // selection must be accepted even when no screen follows.
        assertTrue(activity.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, menu.findItem(id)));
        // Null when the selection started no screen.
        return shadowOf(activity).getNextStartedActivityForResult();
    }

    private static String screen(IntentForResult started) {
        return started.intent.getComponent().getClassName();
    }

    /** Leaves the chat for a screen, runs it and comes back. */
    private <T extends Activity> void visit(Class<T> type, IntentForResult started, Consumer<T> use) {
        // The chat is paused and stopped as when another screen covers it.
        controller.pause().stop();
        ActivityController<T> other = Robolectric.buildActivity(type, started.intent).setup();
        idle();
        use.accept(other.get());
        later();
        // Only a finished screen hands its result code and intent back to the chat.
        if (other.get().isFinishing()) {
            shadowOf(activity).receiveResult(started.intent, shadowOf(other.get()).getResultCode(),
                    shadowOf(other.get()).getResultIntent());
        }
        other.pause().stop().destroy();
        // Restart and resume, then idle, so the chat's resume work has run before the test reads
        // it.
        controller.restart().resume();
        idle();
    }

    @Test
    public void helpListAndMenuOpenTheirScreens() {
        start(true);
        activity.findViewById(R.id.chat_help_button).performClick();
        assertEquals(GuideActivity.class.getName(), screen(shadowOf(activity).getNextStartedActivityForResult()));
        activity.findViewById(R.id.chat_history_list_button).performClick();
        assertEquals(View.VISIBLE, activity.historyList.getVisibility());
        activity.findViewById(R.id.chat_history_list_button).performClick();
        assertEquals(View.GONE, activity.historyList.getVisibility());

        // Each language menu item opens the selection screen, told by its TransitionSource which
        // item opened it.
        Object[][] languages = {{R.id.menu_chat_language, TransitionSource.MAIN_MENU},
                {R.id.menu_chat_owner_language, TransitionSource.MAIN_ACTION_OWNER},
                {R.id.menu_chat_companion_language, TransitionSource.MAIN_ACTION_COMPANION}};
        for (Object[] item : languages) {
            IntentForResult started = menu((Integer) item[0]);
            assertEquals(LanguageSelectionActivity.class.getName(), screen(started));
            assertEquals(item[1], started.intent.getSerializableExtra("EXTRA_TRANSITION_SOURCE"));
        }
        assertEquals(SettingsActivity.class.getName(), screen(menu(R.id.menu_chat_settings)));
        assertEquals(HistoryActivity.class.getName(), screen(menu(R.id.menu_chat_history)));

        // the tutorial in the language of the side chosen
        visit(TutorialLanguageSelectionActivity.class, menu(R.id.menu_chat_tutorial),
                choice -> choice.findViewById(R.id.tutorial_language_selection_companion_button).performClick());
        IntentForResult next = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(TutorialActivity.class.getName(), screen(next));
        assertEquals(TutorialActivity.TransitionSource.SETTINGS_COMPANION, next.intent.getSerializableExtra("EXTRA_TRANSITION_SOURCE"));

        // busy (recording): the menu opens nothing
        later();
        // Tapping the mic starts recording, which keeps the activity busy, so the menu selection
        // starts no screen.
        page(ViewMode.SINGLE_ME, R.id.mic_page_voice).performClick();
        assertTrue(activity.busy);
        assertNull(menu(R.id.menu_chat_settings));
    }

    @Test
    public void aChosenFixedPhraseIsShownWithItsRepliesAndTheListReopensWhereItWas() {
        start(true);
        activity.findViewById(R.id.chat_fixed_phrase_button).performClick();
        IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(FixedPhraseActivity.class.getName(), screen(started));
        assertEquals(3, started.requestCode);
        // The replies begin with an empty entry, which gets no button: three replies give two
        // buttons, and the button with id 2 holds the reply at index 2.
        shadowOf(activity).receiveResult(started.intent, Activity.RESULT_OK, new Intent()
                .putExtra("EXTRA_SELECTED_FIXEDPHRASE_VALID_FLAG", true)
                .putExtra("EXTRA_SELECTED_FIXEDPHRASE_SRC", "Where is the station?")
                .putExtra("EXTRA_SELECTED_FIXEDPHRASE_DST", "駅はどこですか？")
                .putExtra("EXTRA_SELECTED_FIXEDPHRASE_REPLYS_SRC", new String[] {"", "Over there", "I don't know"})
                .putExtra("EXTRA_SELECTED_FIXEDPHRASE_REPLYS_DST", new String[] {"", "あちらです", "わかりません"})
                .putExtra("EXTRA_SELECTED_FIXEDPHRASE_SCROLL_POSITION", 7)
                .putExtra("EXTRA_SELECTED_FIXEDPHRASE_SCROLL_Y", -12));
        idle();
        assertEquals(ChatMessage.MessageType.FIXEDPHRASE, activity.messageHistory.last().getType());
        assertEquals("Where is the station?", shown(R.id.layout_me, R.id.tv_text));

        // the partner's turn: the replies to choose from
        fragment.rootView.findViewById(R.id.ib_footer_button).performClick();
        idle();
        RelativeLayout replies = (RelativeLayout) fragment.messageView.findViewById(R.id.fixedphrase_answer_area_button);
        assertEquals(2, replies.getChildCount());
        TextView second = (TextView) replies.findViewById(2);
        assertEquals("わかりません", second.getText().toString());
        // A touch down picks the reply; back on the own side, its own-language text is shown as
        // the back translation under the after-reply title.
        second.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
        fragment.rootView.findViewById(R.id.ib_footer_button).performClick();
        idle();
        assertEquals("I don't know", shown(R.id.layout_me, R.id.tv_r_translated_text));
        assertEquals(app.getString(R.string.StdConversationViewFixedPhraseAfterReplyColumnTitle),
                shown(R.id.layout_me, R.id.tv_r_translated_text_description));
        // each redraw of the message replaces its listener
        List<?> listeners = ReflectionHelpers.getField(activity.messageHistory.last(), "listeners");
        assertEquals(1, listeners.stream().filter(l -> l.getClass().getEnclosingClass() == ChatMessageStandardView.class).count());

        // back without a choice: nothing shown, the place kept
        later();
        activity.findViewById(R.id.chat_fixed_phrase_button).performClick();
        started = shadowOf(activity).getNextStartedActivityForResult();
        // The fixed-phrase screen reopens at the position and offset the last result stored, 7 and
        // -12.
        assertEquals(7, started.intent.getIntExtra("EXTRA_SELECTED_FIXEDPHRASE_SCROLL_POSITION", 0));
        assertEquals(-12, started.intent.getIntExtra("EXTRA_SELECTED_FIXEDPHRASE_SCROLL_Y", 0));
        shadowOf(activity).receiveResult(started.intent, Activity.RESULT_OK, new Intent()
                .putExtra("EXTRA_SELECTED_FIXEDPHRASE_SCROLL_POSITION", 2).putExtra("EXTRA_SELECTED_FIXEDPHRASE_SCROLL_Y", 0));
        // A result without the valid flag adds no message, but its scroll position, 2, is kept for
        // the next opening.
        assertEquals(1, activity.messageHistory.size());
        assertEquals(2, activity.fixedPhraseScrollPosition);

        // an empty reply before the chosen one: the choice counts among the buttons shown
        fragment.rootView.findViewById(R.id.ib_footer_button).performClick();
        idle();
        ChatMessage gap = new ChatMessageImpl("en", "Where?", "どこ？",
                Arrays.asList("", "あちらです", "わかりません"), Arrays.asList("", "Over there", "I don't know"));
        // A message whose replies also start with an empty entry, shown with index 1.
        fragment.messageView.setMessage(gap, 1);
        replies = (RelativeLayout) fragment.messageView.findViewById(R.id.fixedphrase_answer_area_button);
        // The touch starts on the second button shown and ends on the scroll area; the selected
        // index counts among the buttons shown, so it is 1.
        replies.getChildAt(1).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
        fragment.messageView.findViewById(R.id.fixedphrase_answer_area_scroll)
                .dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 1, 1, 0));
        assertEquals(1, gap.getSelectedIndex());
    }

    @Test
    public void aTextPickedInTheHistoryFromTheMenuIsTranslatedAgain() {
        start(true);
        type("Hello");
        type("Bye");
        visit(HistoryActivity.class, menu(R.id.menu_chat_history),
                history -> ((ListView) history.findViewById(R.id.history_list)).performItemClick(null, 1, 1));
        assertEquals(3, activity.messageHistory.size());
        assertEquals("[ja] Hello", shown(R.id.layout_me, R.id.tv_translated_text));
        // In use-count order the entry picked again is first with a use count of 2.
        assertEquals(2, DataFileManagerFactory.getInstance(app).getHistory("useCount", "en").get(0).useCount);
    }

    /** Turns a switch of the settings screen, opened from the chat's menu. */
    private void toggleSetting(int id) {
        // The 600 ms before the click keeps the switch's tap from being dropped right after the
        // screen opens.
        visit(SettingsActivity.class, menu(R.id.menu_chat_settings), settingsScreen -> {
            later();
            settingsScreen.findViewById(id).performClick();
        });
    }

    @Test
    public void endOfSpeechDetectionEndsTheRecordingByItselfUntilTheSettingsTurnItOff() {
        int[] reads = {0};
        ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
            @Override
            public int readInByteArray(byte[] data, int offset, int size, boolean blocking) {
                // half a second of speech, then silence
                for (int i = 1; reads[0] < 5 && i < size; i += 2) {
                    data[offset + i] = 0x20;
                }
                reads[0]++;
                return size;
            }
        });
        start(true);
        page(ViewMode.SINGLE_ME, R.id.mic_page_voice).performClick();
        say(8);
        // With end-of-speech detection on, eight events end the recording by itself: no recorder
        // is left and the text says 0.8 s.
        assertNull(activity.recorder);
        assertEquals("(speech 0.8 s)", shown(R.id.layout_me, R.id.tv_text));

        toggleSetting(R.id.settings_speech_epd);
        // The read count is reset so the next recording starts with speech again; with detection
        // off, it lasts until the second tap.
        reads[0] = 0;
        speak(ViewMode.SINGLE_ME, 12);
        assertEquals("(speech 1.2 s)", shown(R.id.layout_me, R.id.tv_text));
    }

    @Test
    public void screensKeepPortraitUntilTheSettingsLetThemRotate() {
        start(true);
        // Portrait until the rotate switch is turned on, then no orientation is requested.
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, activity.getRequestedOrientation());
        toggleSetting(R.id.settings_ui_rotate_screen);
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED, activity.getRequestedOrientation());
    }

    private int menuIcons() {
        Menu menu = new RoboMenu(activity);
        activity.onCreateOptionsMenu(menu);
        int icons = 0;
        for (int i = 0; i < menu.size(); i++) {
            // Counts menu items that carry an icon.
            icons += menu.getItem(i).getIcon() != null ? 1 : 0;
        }
        return icons;
    }

    @Test
    public void theJapaneseMenuCarriesIconsWhileTheSettingsSwitchIsOn() {
        LanguageManager.getInstance(app).setOwnerLanguage("ja");
        LanguageManager.getInstance(app).setCompanionLanguage("en");
        start(true);
        // With Japanese as own language and the switch at its default, six menu items carry icons;
        // turning the switch off removes all of them.
        assertEquals(6, menuIcons());
        toggleSetting(R.id.settings_ui_use_icon_for_japanese_menu);
        assertEquals(0, menuIcons());
        toggleSetting(R.id.settings_ui_use_icon_for_japanese_menu);
        assertEquals(6, menuIcons());
        LanguageManager.getInstance(app).setOwnerLanguage("en");
        // With English as own language no icons are shown even while the switch is on.
        assertEquals(0, menuIcons());
    }

    @Test
    public void theChatFollowsTheSettingsAndTheLanguageSelection() {
        LanguageManager.getInstance(app).setCompanionLanguage("my");
        start(true);
        TextView partner = (TextView) activity.findViewById(R.id.chat_partner_language_button);
        String unicode = partner.getText().toString();
        visit(SettingsActivity.class, menu(R.id.menu_chat_settings), settingsScreen -> {
            // Turns on the timeline, turns off automatic playing and switches the Myanmar font;
            // the 600 ms before each click keeps it from being dropped.
            for (int id : new int[] {R.id.settings_is_time_line, R.id.settings_play_auto_voice_play,
                    R.id.settings_language_use_zawgyi_one_font}) {
                later();
                settingsScreen.findViewById(id).performClick();
            }
        });
        // The partner button's text changes with the font switch.
        assertNotEquals(unicode, partner.getText().toString());
        type("Hi");
        assertEquals(View.VISIBLE, fragment.listView.getVisibility());
        assertEquals(View.INVISIBLE, fragment.messageView.getVisibility());
        // With automatic playing off, the playback controller holds no player.
        assertNull(ReflectionHelpers.getField(activity.playbackController, "player"));

        visit(LanguageSelectionActivity.class, menu(R.id.menu_chat_language), selection -> {
            ListView list = (ListView) selection.findViewById(R.id.language_list);
            // Korean is picked in the selection screen and submitted; visit hands the result back
            // to the chat, which then shows and uses Korean for the partner.
            list.getAdapter().getView(Language.KOREAN.ordinal(), null, list).performClick();
            selection.findViewById(R.id.language_submit).performClick();
        });
        assertEquals("한국어", partner.getText().toString());
        type("Hi");
        assertEquals("[ko] Hi", activity.messageHistory.last().getTranslatedText());
    }
}
