/*
 * Checks the application's start-up hooks under Robolectric: what onCreate puts into the own and
 * partner profiles, how initUserSettings keeps or replaces the stored user UUID, how a crash is
 * written to a log file and then handed to the handler that was installed before, and how pausing
 * and resuming a screen creates and clears the idle timer that disconnects the chat and socket
 * clients. Tests call app.onCreate again to act as a later start over the preferences and files
 * already stored, so the order of steps within each test matters.
 */
package jp.go.cydetia.voicetra;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.Bitmap;
import android.preference.PreferenceManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import jp.go.cydetia.voicetra.chat.ChatClient;
import jp.go.cydetia.voicetra.connection.SocketClient;
import jp.go.cydetia.voicetra.profile.OwnProfile;
import jp.go.cydetia.voicetra.profile.PartnerProfile;
import jp.go.cydetia.voicetra.profile.Profile;
import jp.go.cydetia.voicetra.settings.SettingsManager;

@RunWith(RobolectricTestRunner.class)
public class VoiceTraApplicationTest {
    /**
     * The application Robolectric built for the test, cast so that package-visible members such as
     * the idle timer fields can be read.
     */
    private final VoiceTraApplication app = (VoiceTraApplication) RuntimeEnvironment.getApplication();

    @Test
    public void startSetsUpProfilesAndKeepsIdAvatarAndUuid() {
        Profile own = OwnProfile.getInstance();
        String id = own.originalId;
        // The id must carry the "VT" prefix plus at least one more character; the id itself is the
        // assertion message, so a failure shows its value.
        assertTrue(id, id.startsWith("VT") && id.length() > 2);
        assertEquals(id, own.id);
        assertEquals("DEFAULT_NAME", own.nickname);
        assertNotNull(AvatarStore.load(app));
        assertEquals("", PartnerProfile.getInstance().id);
        assertNotNull(PartnerProfile.getInstance().avatar);

        // next start: same id, the stored avatar is used, the nickname comes from the preferences
        AvatarStore.save(app, Bitmap.createBitmap(3, 3, Bitmap.Config.ARGB_8888));
        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putString("PREFERENCE_KEY_USER_NICKNAME_SETTING", "Aki").commit();
        // A second onCreate over the avatar and nickname saved just above stands for the next
        // start of the app.
        app.onCreate();
        assertEquals(id, own.originalId);
        assertEquals(3, own.avatar.getWidth());
        assertEquals("Aki", own.nickname);

        VoiceTraApplication.initUserSettings(app);
        SettingsManager settings = SettingsManager.getInstance(app);
        String uuid = settings.getUserUuid();
        // The UUID must be exactly 32 lowercase hex characters, and a repeated initUserSettings
        // must leave it unchanged.
        assertTrue(uuid, uuid.matches("[0-9a-f]{32}"));
        VoiceTraApplication.initUserSettings(app);
        assertEquals(uuid, settings.getUserUuid());

        // the placeholder id counts as none and is replaced
        settings.editor.putString("PREFERENCE_KEY_USER_UUID", "020000000000").commit();
        VoiceTraApplication.initUserSettings(app);
        assertNotEquals("020000000000", settings.getUserUuid());
    }

    @Test
    public void crashIsLoggedThenHandedOnToThePreviousHandler() throws Exception {
        Thread.UncaughtExceptionHandler before = Thread.getDefaultUncaughtExceptionHandler();
        final List<Throwable> handedOn = new ArrayList<>();
        // Installed before onCreate runs, so that this recorder is the previous handler the
        // application's own handler passes crashes on to.
        Thread.setDefaultUncaughtExceptionHandler((t, e) -> handedOn.add(e));
        try {
            app.onCreate();
            RuntimeException crash = new RuntimeException("boom");
            // Calls whatever default handler is now installed, i.e. the one onCreate set, so both
            // the log file and the list are checked.
            Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), crash);
            assertEquals(List.of(crash), handedOn);
            String log = new String(Files.readAllBytes(new File(app.getFilesDir(), ExceptionLogHandler.LOG_FILE).toPath()));
            assertTrue(log, log.contains("RuntimeException: boom"));
        } finally {
            // Puts the original handler back so that neither the recorder nor the application's
            // handler leaks into later tests.
            Thread.setDefaultUncaughtExceptionHandler(before);
        }
    }

    @Test
    public void idleTimerStartsWhenTheScreenPausesAndStopsWhenOneResumes() {
        ActivityController<Activity> screen = Robolectric.buildActivity(Activity.class).setup();
        assertNull(app._sessionIdleTimer);
        // Pausing the only resumed screen is what creates the timer.
        screen.pause();
        assertNotNull(app._sessionIdleTimer);

        // what the timer runs once the idle time has passed
        ChatClient.getInstance().connect();
        SocketClient.getInstance().connect();
        // The timer's task is run directly, so the test does not wait out the idle time; it must
        // leave both clients disconnected.
        app._sessionIdleTimerTask.run();
        assertFalse(ChatClient.getInstance().isConnected());
        assertFalse(SocketClient.getInstance().isConnected());

        // A resumed screen clears both the timer and its task.
        screen.resume();
        assertNull(app._sessionIdleTimer);
        assertNull(app._sessionIdleTimerTask);
    }
}
