/*
 * Exercises the chat screen's AutoNetChatFragment, used once LanguageSettings holds MultiLanguage,
 * through Robolectric: the mic view's language labels and candidate list, speech and typed text
 * and their translations, which side is shown as messages arrive, the long press that toggles two-
 * and multi-language mode, the navigation balloon and its error timing, and the language dialogs
 * opened from the boards. The @Before method stores a finished first run and the mode, and
 * installs audio shadows; each test then builds the activity through start and drives it with the
 * idle, later and speak helpers, which advance the main looper's clock by hand.
 */
package jp.go.cydetia.voicetra.chat;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.animation.ValueAnimator;
import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.media.AudioRecord;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowAudioTrack;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.lang.ref.WeakReference;
import java.time.Duration;
import java.util.Arrays;
import java.util.Collections;
import java.util.concurrent.atomic.AtomicInteger;

import app.core.base.ui.chat.config.ConfigLoader;
import app.core.base.ui.session.LanguageMode;
import app.core.base.ui.session.LanguageSettings;
import jp.go.cydetia.voicetra.R;
import jp.go.cydetia.voicetra.chat.ChatView.ViewMode;
import jp.go.cydetia.voicetra.chat.net.AutoNetChatFragment;
import jp.go.cydetia.voicetra.chat.net.MicView2;
import jp.go.cydetia.voicetra.language.LanguageManager;
import jp.go.cydetia.voicetra.model.MessageDetail;
import jp.go.cydetia.voicetra.settings.SettingsEditor;
import jp.go.cydetia.voicetra.settings.SettingsManager;

/** The chat in multi-language mode (language identification on). */
@RunWith(RobolectricTestRunner.class)
public class AutoNetChatFragmentTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Running count of bytes written to any AudioTrack, kept atomic because audio is written off
     * the main thread while the test polls it.
     */
    private final AtomicInteger played = new AtomicInteger();
    private SingleChatActivity activity;
    private AutoNetChatFragment fragment;
    private MicView2 mic;

    @Before
    public void multiLanguageMode() {
        // A duration scale of zero makes every ValueAnimator end at once, so idling the looper can
        // finish.
        ValueAnimator.setDurationScale(0f);
        LanguageManager.getInstance(app).setOwnerLanguage("en");
        LanguageManager.getInstance(app).setCompanionLanguage("ja");
        SettingsEditor settings = SettingsManager.getInstance(app);
        settings.setPolicyAgreed();
        settings.setFirstRunState(SettingsEditor.FirstRunState.AfterSecondTimeAndAgree);
        settings.commit();
        // Stored before any activity is built, so the chat creates an AutoNetChatFragment; the
        // cast in start depends on it.
        new LanguageSettings(app).setMode(LanguageMode.MultiLanguage);
        ShadowAudioTrack.addAudioDataListener((track, data, format) -> played.addAndGet(data.length));
        // Every recorder read reports the full requested size without touching the buffer, so
        // recording never blocks or fails.
        ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
            @Override
            public int readInByteArray(byte[] data, int offset, int size, boolean blocking) {
                return size;
            }
        });
    }

    /**
     * The permission has to be granted before the activity is built; with micAllowed false, the
     * first mic tap asks for it instead, which the balloon test relies on.
     */
    private void start(boolean micAllowed) {
        if (micAllowed) {
            shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO);
        }
        activity = Robolectric.buildActivity(SingleChatActivity.class).setup().get();
        // Runs the work posted during setup so the fragment and its mic view exist before they are
        // read.
        idle();
        fragment = (AutoNetChatFragment) activity.chatFragment;
        mic = fragment.micView;
    }

    private static void idle() {
        shadowOf(getMainLooper()).idle();
    }

    /**
     * Moves the looper clock on by 600 ms, enough to pass the balloon's fade and the gap the chat
     * keeps between taps.
     */
    private static void later() {
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(600));
    }

    /**
     * Taps the mic on, posts one recorder event per tenth and idles after each, then taps it off;
     * the result text follows the count, e.g. speak(12) is recognised as "(speech 1.2 s)".
     */
    private void speak(int tenths) {
        mic.micButton.performClick();
        for (int i = 0; i < tenths; i++) {
            // The static callback receives the activity's current AudioRecord through a weak
            // reference, so it must be called while a recording exists.
            ReflectionHelpers.callStaticMethod(AudioRecord.class, "postEventFromNative",
                    ClassParameter.from(Object.class, new WeakReference<>(activity.recorder.audioRecord)),
                    ClassParameter.from(int.class, 3), ClassParameter.from(int.class, 0),
                    ClassParameter.from(int.class, 0), ClassParameter.from(Object.class, null));
            idle();
        }
        mic.micButton.performClick();
        idle();
    }

    /**
     * side is the layout id of one speaker's half of the standard view, id the text view inside
     * it.
     */
    private String shown(int side, int id) {
        return ((TextView) fragment.standardView.findViewById(side).findViewById(id)).getText().toString();
    }

    private static boolean visible(View view) {
        return view.getVisibility() == View.VISIBLE;
    }

    /**
     * Reads the mode back from the stored settings, so the check sees what a long press saved, not
     * only what is on screen.
     */
    private String stored() {
        return new LanguageSettings(app).mode.name();
    }

    @Test
    public void micViewShowsOwnLanguageBracketedPartnerAndTheCandidatesWhileInfoIsHeld() {
        start(true);
        assertEquals("English", mic.sourceLanguageText.getText().toString());
        assertEquals("[ Japanese ]", mic.targetNameText.getText().toString());
        // In multi-language mode the partner appears as a bracketed name with the info button; the
        // partner language label and the partner's text button stay hidden.
        assertTrue(visible(mic.targetNameText) && visible(mic.infoButton));
        assertFalse(visible(mic.targetLanguageText) || visible(mic.youTextButton));

        assertFalse(visible(fragment.conversationView));
        // A touch down alone, with no up, is enough to show the conversation view while the info
        // is held.
        mic.infoButton.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
        assertTrue(visible(fragment.conversationView));
        assertEquals("Languages identified", fragment.conversationView.titleText.getText().toString());
        String[] candidates = fragment.conversationView.candidatesText.getText().toString().split("\n");
        // The candidate list holds every configured language except the own one, starting with the
        // partner's language.
        assertEquals(ConfigLoader.instance.languages.size() - 1, candidates.length);
        assertEquals("Japanese", candidates[0]);
        assertFalse(Arrays.asList(candidates).contains("English"));
    }

    @Test
    public void speechAndTextAreTranslatedAndTheShownSideFollowsTheNewestMessagesLanguage() throws Exception {
        start(true);
        speak(12);
        assertEquals("(speech 1.2 s)", shown(R.id.layout_me, R.id.tv_text));
        assertEquals("[ja] (speech 1.2 s)", shown(R.id.layout_me, R.id.tv_translated_text));
        assertEquals("(speech 1.2 s)", shown(R.id.layout_me, R.id.tv_r_translated_text));
        // Polls for up to 1000 rounds of 10 ms, since playback of the translation is written on
        // another thread.
        for (int i = 0; i < 1000 && played.get() == 0; i++) {
            idle();
            Thread.sleep(10);
        }
        assertTrue(played.get() > 0);

        // The footer button hands the turn to the partner, so typed text below is sent from the
        // partner's side.
        fragment.rootView.findViewById(R.id.ib_footer_button).performClick();
        idle();
        assertEquals(ViewMode.SINGLE_YOU, fragment.getViewMode());
        mic.meTextButton.performClick();
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) shadowOf(dialog).getView()).setText("Konnichiwa");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        // Text typed on the partner's side is stored in the partner's language, and its
        // translation goes to the own language.
        assertEquals("ja", activity.messageHistory.last().getLanguageCode());
        assertEquals("[en] Konnichiwa", shown(R.id.layout_you, R.id.tv_translated_text));

        // the own language's message comes back: its side is shown
        later();
        // Feeding the first stored message, which is in the own language, brings the own side to
        // the front.
        fragment.onMessagesAdded(Collections.singletonList(activity.messageHistory.list().get(0)));
        assertEquals(ViewMode.SINGLE_ME, fragment.getViewMode());
        // any other language is the partner's
        fragment.onMessagesAdded(Collections.singletonList(new MessageDetail("ko")));
        assertEquals(ViewMode.SINGLE_YOU, fragment.getViewMode());
    }

    @Test
    public void longPressOnThePartnerTogglesTwoAndMultiLanguageWhereThePartnerLanguageIsIdentifiable() {
        start(true);
        // The long press returns true when it switches; the stored mode name is used exactly as
        // the enum spells it.
        assertTrue(mic.findViewById(R.id.language_you_waiting_board_auto).performLongClick());
        assertEquals("TowLanguage", stored());
        assertTrue(visible(mic.targetLanguageText) && visible(mic.youTextButton));
        assertFalse(visible(mic.targetNameText));
        // The same gesture on the partner language label switches back to multi-language mode and
        // the bracketed name returns.
        assertTrue(mic.targetLanguageText.performLongClick());
        assertEquals("MultiLanguage", stored());
        assertTrue(visible(mic.targetNameText));

        // With this partner language the long press is refused, returns false and leaves the
        // stored mode unchanged.
        LanguageManager.getInstance(app).setCompanionLanguage("km");
        fragment.onLanguagesChanged();
        assertFalse(mic.findViewById(R.id.language_you_waiting_board_auto).performLongClick());
        assertEquals("MultiLanguage", stored());
    }

    @Test
    public void theBalloonPromptsInBothLanguagesAndAnErrorStaysThreeSecondsBeforeThePromptReturns() {
        // Without the mic permission, so the denied request below can put the error into the
        // balloon.
        start(false);
        assertTrue(visible(fragment.navigationBalloon));
        assertEquals("Please speak.", fragment.navigationBalloon.messageText.getText().toString());
        assertEquals("お話しください。", fragment.navigationBalloon.hintText.getText().toString());
        // Tapping the balloon dismisses it; the 600 ms that follow let it fade out.
        fragment.navigationBalloon.performClick();
        later();
        assertFalse(visible(fragment.navigationBalloon));

        mic.micButton.performClick();
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[] {PackageManager.PERMISSION_DENIED});
        String error = app.getString(R.string.CommonAlertMicrophoneUnavailableMessage);
        assertEquals(error, fragment.navigationBalloon.messageText.getText().toString());
        // Enabling the mic again does not clear the error at once: at 2900 ms it is still shown,
        // and after 400 ms more (3300 ms in all) the pending message is cleared and the prompt is
        // back.
        fragment.setMicEnabled(true);
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(2900));
        assertEquals(error, fragment.navigationBalloon.messageText.getText().toString());
        assertTrue(visible(fragment.navigationBalloon));
        // it fades, then the navigation is looked at again: the prompt is back
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(400));
        assertEquals(0, fragment.pendingMessageId);
        assertEquals("Please speak.", fragment.navigationBalloon.messageText.getText().toString());
    }

    @Test
    public void aLanguageBoardOpensTheLanguageChoiceOfItsSide() {
        start(true);
        mic.meLanguageBoard.performClick();
        idle();
        // The own language board opens the language dialog for the own side.
        assertFalse(((LanguageDialog) activity.currentDialog).isPartner);
        activity.currentDialog.dismiss();
        // The dialog is dismissed and 600 ms pass, so the next tap is not dropped as too quick.
        later();
        // The long press first switches to two-language mode, where the partner's board opens the
        // partner's language choice.
        mic.findViewById(R.id.language_you_waiting_board_auto).performLongClick();
        mic.youLanguageBoard.performClick();
        idle();
        assertTrue(((LanguageDialog) activity.currentDialog).isPartner);
    }
}
