/*
 * Tests the splash screen's start-up routing under Robolectric against a LocalServer, closing the
 * model and data-file factories after each test. launch builds the splash from a plain or link
 * intent and checks that it first requests the location and recording permissions and starts
 * nothing else while waiting. It then grants them through the request's result. nextScreen waits
 * for the one screen the splash starts and checks that it finishes and starts no second one. The
 * tests cover first and later runs, fixed-phrase import links, experiment-registration links with
 * their success and error dialogs, and configure links that set the notice URL.
 */
package jp.go.cydetia.voicetra.splash;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Looper;
import android.widget.ListView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.time.Duration;
import java.util.Map;
import java.util.function.BooleanSupplier;

import jp.go.cydetia.server.LocalServer;
import jp.go.cydetia.voicetra.FileStorage;
import jp.go.cydetia.voicetra.R;
import jp.go.cydetia.voicetra.VoiceTraApplication;
import jp.go.cydetia.voicetra.chat.ConfirmDialogFragment;
import jp.go.cydetia.voicetra.chat.SingleChatActivity;
import jp.go.cydetia.voicetra.data.DataFileManagerFactory;
import jp.go.cydetia.voicetra.data.ModelLoaderFactory;
import jp.go.cydetia.voicetra.fixedphrase.FixedPhraseActivity;
import jp.go.cydetia.voicetra.fixedphrase.registration.FixedPhraseImportState;
import jp.go.cydetia.voicetra.language.LanguageSelectionActivity;
import jp.go.cydetia.voicetra.model.FixedPhrase;
import jp.go.cydetia.voicetra.policy.PolicyActivity;
import jp.go.cydetia.voicetra.settings.SettingsEditor;
import jp.go.cydetia.voicetra.settings.SettingsManager;

@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {
    /**
     * The order matters: assertArrayEquals compares the requested names position by position.
     */
    private static final String[] PERMISSIONS = {Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.RECORD_AUDIO};
    private final Context context = RuntimeEnvironment.getApplication();
    private final SettingsEditor settings = SettingsManager.getInstance(context);
    private LocalServer server;

    @Before
    public void startServer() throws Exception {
        server = LocalServer.start();
        settings.setServerUrl(server.baseUrl());
        settings.commit();
    }

    @After
    public void stopServer() {
        server.stop();
        ModelLoaderFactory.getInstance(context).close();
        DataFileManagerFactory.getInstance(context).close();
    }

    private static void await(BooleanSupplier done) throws InterruptedException {
        // Polls up to 500 times, 10 ms apart (about 5 seconds of real time), draining the main
        // looper each round. It fails if the condition is still false.
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(done.getAsBoolean());
    }

    /** Launches the splash (with a link when uri is not null) and grants the permissions once it waits for them. */
    private SplashActivity launch(String uri) throws InterruptedException {
        Intent intent = uri == null ? new Intent(Intent.ACTION_MAIN) : new Intent(Intent.ACTION_VIEW, Uri.parse(uri));
        ActivityController<SplashActivity> controller = Robolectric.buildActivity(SplashActivity.class, intent).setup();
        SplashActivity activity = controller.get();
        // setup() has already started the permission request, so it is the first started intent.
        Intent request = shadowOf(activity).getNextStartedActivity();
        String[] names = request.getStringArrayExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES);
        assertArrayEquals(PERMISSIONS, names);
        // After 100 ms and a drained looper, nothing else may have started, since the splash waits
        // for the answer.
        Thread.sleep(100);
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadowOf(activity).peekNextStartedActivity());
        // the permission dialog covers the screen until it is answered
        controller.pause().resume();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(names);
        // A results array of names.length zeros marks every permission as granted, since
        // PERMISSION_GRANTED is 0.
        shadowOf(activity).receiveResult(request, Activity.RESULT_OK, new Intent()
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES, names)
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_RESULTS, new int[names.length]));
        return activity;
    }

    private static Intent nextScreen(SplashActivity activity) throws InterruptedException {
        // Waits for a started screen, then after 200 ms more checks that no second one follows.
        await(() -> shadowOf(activity).peekNextStartedActivity() != null);
        assertTrue(activity.isFinishing());
        Intent next = shadowOf(activity).getNextStartedActivity();
        Thread.sleep(200);
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadowOf(activity).peekNextStartedActivity());
        return next;
    }

    @Test
    public void firstRunWaitsForPermissionsCleansOrphansThenSelectsLanguageThatTheNextLaunchKeeps() throws Exception {
        // A stray file is placed in storage first. The first run is expected to remove it and
        // create history.db.
        File orphan = new File(FileStorage.getStorageDir(context), "old.dat");
        assertTrue(orphan.createNewFile());
        SplashActivity activity = launch(null);

        Intent next = nextScreen(activity);
        assertEquals(LanguageSelectionActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(LanguageSelectionActivity.TransitionSource.SPLASH, next.getSerializableExtra("EXTRA_TRANSITION_SOURCE"));
        // The removal is awaited rather than asserted at once, since it is only checked after the
        // next screen has started.
        await(() -> !orphan.exists());
        assertTrue(new File(FileStorage.getStorageDir(context), "history.db").isFile());
        assertNotNull(settings.getUserUuid());

        // Submit with the preselected language, no row tapped; then the terms are agreed
        LanguageSelectionActivity selection = Robolectric.buildActivity(LanguageSelectionActivity.class, next).setup().get();
        // Submitting without tapping a row uses the preselected language and leads to the terms
        // screen.
        selection.findViewById(R.id.language_submit).performClick();
        assertEquals(PolicyActivity.class.getName(), shadowOf(selection).getNextStartedActivity().getComponent().getClassName());
        // Agreement is stored directly, so a second launch goes straight to the chat.
        settings.setPolicyAgreed();
        settings.commit();
        assertEquals(SingleChatActivity.class.getName(), nextScreen(launch(null)).getComponent().getClassName());
    }

    @Test
    public void laterRunOpensTheChat() throws Exception {
        settings.setLanguage("ja");
        settings.setPolicyAgreed();
        settings.commit();
        Intent next = nextScreen(launch(null));
        assertEquals(SingleChatActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void importLinkIsAskedAndImportedWhenTheFixedPhrasesOpen() throws Exception {
        settings.setLanguage("ja");
        settings.setTargetLanguage("en");
        settings.commit();
        String dataSet = server.baseUrl() + "/fixedphrase/hotel.json";
        // The import link only marks the import as pending and records KEY_FIXED_PHRASE_IMPORTED.
        // The data set is fetched once the fixed-phrase screen opens and its confirm dialog is
        // answered.
        nextScreen(launch("voicetra://import/FixedPhrase?uri=" + Uri.encode(dataSet) + "&dataSetId=hotel"));
        assertTrue(FixedPhraseImportState.isPending());
        assertTrue(settings.preferences.contains(SettingsEditor.KEY_FIXED_PHRASE_IMPORTED));

        FixedPhraseActivity phrases = Robolectric.buildActivity(FixedPhraseActivity.class,
                new Intent(context, FixedPhraseActivity.class)).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(shadowOf(confirm).getMessage().toString().contains(dataSet));
        confirm.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        String completed = context.getString(R.string.FixedPhraseRegistrationCompletedTitle);
        // The download takes real time, so the test waits for the completion dialog's title.
        await(() -> completed.equals(String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle())));
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ListView list = phrases.findViewById(R.id.fixed_phrase_body);
        // The list then shows the imported phrases first, and the model loader has the data set id
        // registered.
        assertEquals("チェックインをお願いします。", ((FixedPhrase) list.getAdapter().getItem(0)).source);
        assertTrue(ModelLoaderFactory.getInstance(context).isRegistered("hotel"));
    }

    private static ConfirmDialogFragment dialog(SplashActivity activity, String tag) throws InterruptedException {
        // Dialog fragments are tagged with the class's simple name followed by the given tag.
        String fullTag = ConfirmDialogFragment.class.getSimpleName() + tag;
        await(() -> activity.getSupportFragmentManager().findFragmentByTag(fullTag) != null);
        return (ConfirmDialogFragment) activity.getSupportFragmentManager().findFragmentByTag(fullTag);
    }

    @Test
    public void experimentLinkRegistersStoresAndClosesItsDialogAfterThreeSeconds() throws Exception {
        // additionalInfo is URL-decoded, so Hall%20A is stored as Hall A.
        SplashActivity activity = launch("voicetra://registration/ExperimentID?experimentId=EXP0001&additionalInfo=Hall%20A");
        ConfirmDialogFragment done = dialog(activity, "success");
        AlertDialog shown = (AlertDialog) done.getDialog();
        assertEquals(context.getString(R.string.ExperimentDialogTitleSendingCompleted), shadowOf(shown).getTitle().toString());
        assertEquals("EXP0001", settings.preferences.getString(SettingsEditor.KEY_EXPERIMENT_ID, null));
        assertEquals("Hall A", settings.preferences.getString(SettingsEditor.KEY_ADDITIONAL_INFO, null));
        // The server's first registration carries the app's user UUID.
        Map<String, String> registration = server.registrations.get(0);
        assertEquals(settings.getUserUuid(), registration.get("uuid"));

        // 2900 ms of looper time leave the success dialog up and nothing started. 100 ms more, 3
        // seconds in all, close it, and the splash moves on to language selection.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2900));
        assertTrue(shown.isShowing());
        assertNull(shadowOf(activity).peekNextStartedActivity());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertFalse(shown.isShowing());
        assertEquals(LanguageSelectionActivity.class.getName(), nextScreen(activity).getComponent().getClassName());
    }

    @Test
    public void invalidIdAndTransferFailureShowTheirErrorAndEndTheApp() throws Exception {
        // Each case pairs an id with the resource name of the expected error title. For 1234 the
        // server is stopped first, so sending fails.
        String[][] cases = {{"9999", "ExperimentDialogTitleIdInvalid"}, {"1234", "ExperimentDialogTitleTransrationError"}};
        for (String[] c : cases) {
            if (c[0].equals("1234")) {
                server.stop();
            }
            SplashActivity activity = launch("voicetra://registration/ExperimentID?experimentId=" + c[0] + "&additionalInfo=x");
            AlertDialog shown = (AlertDialog) dialog(activity, "errorDialog").getDialog();
            // The title's resource id is looked up by name at run time.
            int title = context.getResources().getIdentifier(c[1], "string", context.getPackageName());
            assertEquals(context.getString(title), shadowOf(shown).getTitle().toString());
            assertFalse(activity.isFinishing());
            // Confirming the error finishes the splash without starting a screen or storing the
            // id.
            shown.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            assertTrue(activity.isFinishing());
            assertNull(shadowOf(activity).peekNextStartedActivity());
            assertNull(settings.preferences.getString(SettingsEditor.KEY_EXPERIMENT_ID, null));
        }
        // Neither case delivered a registration to the server.
        assertTrue(server.registrations.isEmpty());
    }

    @Test
    public void configureLinkStoresTheNoticeUrlTheTermsScreenLoadsAndIsLogged() throws Exception {
        // Registers a handler for /custom that replies 200 with an empty JSON array.
        server.on("/custom", exchange -> LocalServer.reply(exchange, 200, "[]"));
        VoiceTraApplication app = (VoiceTraApplication) context;
        // Thirty pending items are queued first. The assertions then expect the queue to stay at
        // 30 items, with the link as the last one, marked sent while a request is busy.
        for (int i = 0; i < 30; i++) {
            app._PendingItems.add(app.new PendingItem());
        }
        String link = "voicetra://configure?noticeInfoURL=" + Uri.encode(server.baseUrl() + "/custom/notice.json");
        nextScreen(launch(link));
        assertEquals(server.baseUrl() + "/custom/notice.json", settings.getNoticeFilePath());
        assertEquals(30, app._PendingItems.size());
        VoiceTraApplication.PendingItem last = app._PendingItems.toArray(new VoiceTraApplication.PendingItem[0])[29];
        assertEquals(link, last.text);
        assertTrue(last.sent && app._isMethodRequestBusy);

        // A terms screen built afterward fetches its notice list from the stored URL, as the
        // server's request log shows.
        PolicyActivity policy = Robolectric.buildActivity(PolicyActivity.class).setup().get();
        await(() -> ReflectionHelpers.getField(policy, "mNoticeInfoChecker") != null);
        assertTrue(server.requests.contains("GET /custom/notice.json"));
    }
}
