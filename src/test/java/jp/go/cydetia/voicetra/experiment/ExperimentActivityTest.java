/*
 * Drives ExperimentActivity against a LocalServer and checks the form's language, what is saved to
 * settings, what the server receives and which result dialog each outcome shows. Before each test
 * the server starts and its base URL is committed to settings, so the activity's request goes to
 * it. After each test the server stops. Tests open the screen through launch, tap send through
 * send, which waits for the ConfirmDialogFragment, and then tap the dialog's positive button
 * through press.
 */
package jp.go.cydetia.voicetra.experiment;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.Map;

import jp.go.cydetia.server.LocalServer;
import jp.go.cydetia.voicetra.R;
import jp.go.cydetia.voicetra.VoiceTraApplication;
import jp.go.cydetia.voicetra.chat.ConfirmDialogFragment;
import jp.go.cydetia.voicetra.language.LanguageManager;
import jp.go.cydetia.voicetra.settings.SettingsEditor;
import jp.go.cydetia.voicetra.settings.SettingsManager;

@RunWith(RobolectricTestRunner.class)
public class ExperimentActivityTest {
    private final Context context = RuntimeEnvironment.getApplication();
    private LocalServer server;
    private SettingsEditor settings;

    @Before
    public void startServer() throws Exception {
        server = LocalServer.start();
        settings = SettingsManager.getInstance(context);
        // The URL is committed before initUserSettings runs and before any activity starts.
        settings.setServerUrl(server.baseUrl());
        settings.commit();
        VoiceTraApplication.initUserSettings(context);
    }

    @After
    public void stopServer() {
        server.stop();
    }

    private static ExperimentActivity launch(Intent intent) {
        // setup takes the activity through create, start and resume, and idling then runs tasks
        // posted to the main looper.
        ExperimentActivity activity = Robolectric.buildActivity(ExperimentActivity.class, intent).setup().get();
        shadowOf(getMainLooper()).idle();
        return activity;
    }

    /** Taps send and waits for the result dialog. */
    private static AlertDialog send(ExperimentActivity activity) throws InterruptedException {
        activity.findViewById(R.id.button_send).performClick();
        // The result comes back asynchronously, so this runs the main looper and sleeps 20 ms up
        // to 500 times, about 10 seconds, before it gives up.
        for (int i = 0; i < 500; i++) {
            shadowOf(getMainLooper()).idle();
            Fragment fragment = activity.getSupportFragmentManager().findFragmentByTag("ConfirmDialogFragment");
            if (fragment != null) {
                return (AlertDialog) ((ConfirmDialogFragment) fragment).getDialog();
            }
            Thread.sleep(20);
        }
        fail("no result dialog");
        // Never reached, because fail throws, but the method still needs a return.
        return null;
    }

    private static void press(AlertDialog dialog) {
        // Idling after the click lets the work that the click handler posts run before the caller
        // checks finishing or focus.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(getMainLooper()).idle();
    }

    @Test
    public void registersTheTypedIdInJapaneseAndStoresItOnSuccess() throws Exception {
        // With Japanese as the owner language, the title and the dialog text come out in Japanese.
        LanguageManager.getInstance(context).setOwnerLanguage("ja");
        ExperimentActivity activity = launch(new Intent(context, ExperimentActivity.class));
        assertEquals("実験登録", ((TextView) activity.findViewById(R.id.exp_title)).getText().toString());
        ((EditText) activity.findViewById(R.id.exp_input_id)).setText("１２３４");
        ((EditText) activity.findViewById(R.id.exp_input_etc)).setText("会場A");

        AlertDialog dialog = send(activity);

        assertEquals("登録完了", shadowOf(dialog).getTitle().toString());
        // The full-width digits typed as "１２３４" are stored and sent as ASCII "1234".
        assertEquals("1234", settings.preferences.getString(SettingsEditor.KEY_EXPERIMENT_ID, null));
        assertEquals("会場A", settings.preferences.getString(SettingsEditor.KEY_ADDITIONAL_INFO, null));
        Map<String, String> registration = server.registrations.get(0);
        assertEquals("1234", registration.get("experimentId"));
        assertEquals("会場A", registration.get("additionalInfo"));
        assertEquals(settings.getUserUuid(), registration.get("uuid"));
        // The uuid sent is the user's stored uuid and is 32 characters long.
        assertEquals(32, registration.get("uuid").length());
        press(dialog);
        // The positive button on the success dialog closes the screen.
        assertTrue(activity.isFinishing());
    }

    @Test
    public void invalidIdFromTheExtrasShowsTheIdErrorAndCancelCloses() throws Exception {
        // The extras prefill the ID and additional-info fields, so the test can send without
        // typing.
        Intent intent = new Intent(context, ExperimentActivity.class)
                .putExtra("EXTRA_EXPERIMENT_ID", "9999").putExtra("EXTRA_ADDITIONAL_INFO", "memo");
        ExperimentActivity activity = launch(intent);
        assertEquals("Experiment registration", ((TextView) activity.findViewById(R.id.exp_title)).getText().toString());
        assertEquals("memo", ((EditText) activity.findViewById(R.id.exp_input_etc)).getText().toString());

        AlertDialog dialog = send(activity);

        assertEquals("Invalid experiment ID", shadowOf(dialog).getTitle().toString());
        // The invalid ID is rejected before any request is made, and nothing is saved.
        assertTrue(server.registrations.isEmpty());
        assertNull(settings.preferences.getString(SettingsEditor.KEY_EXPERIMENT_ID, null));
        press(dialog);
        assertFalse(activity.isFinishing());
        // Dismissing the error keeps the screen open and returns focus to the ID field so it can
        // be corrected.
        assertTrue(activity.findViewById(R.id.exp_input_id).isFocused());

        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
        activity.findViewById(R.id.button_edit_cancel).performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void transferFailureShowsTheSendError() throws Exception {
        // The server is stopped before launch, so the send cannot connect.
        server.stop();
        ExperimentActivity activity = launch(new Intent(context, ExperimentActivity.class)
                .putExtra("EXTRA_EXPERIMENT_ID", "1234"));

        AlertDialog dialog = send(activity);

        assertEquals("Sending failed", shadowOf(dialog).getTitle().toString());
        assertNull(settings.preferences.getString(SettingsEditor.KEY_EXPERIMENT_ID, null));
        press(dialog);
        // Unlike success, the failure dialog leaves the screen open for a retry.
        assertFalse(activity.isFinishing());
    }

    @Test
    public void additionalInfoIsLimitedTo256CodePoints() {
        ExperimentActivity activity = launch(new Intent(context, ExperimentActivity.class));
        EditText info = activity.findViewById(R.id.exp_input_etc);
        // 300 ASCII characters are cut to 256, one code unit each.
        info.setText(new String(new char[300]).replace('\0', 'a'));
        assertEquals(256, info.length());

        // A pair of surrogates counts as one code point and is never split.
        info.setText(new String(new char[255]).replace('\0', 'a'));
        // 255 letters plus a surrogate pair plus "b" would be 257 code points; the limit keeps the
        // whole pair and drops "b", leaving 257 code units but 256 code points.
        info.append("\uD83D\uDE00b");
        assertEquals(257, info.length());
        assertEquals(256, info.getText().toString().codePointCount(0, info.length()));
    }
}
