/*
 * Tests the terms-of-use screen PolicyActivity under Robolectric against a LocalServer that is
 * started before each test and stopped after it. The server's base URL is committed to settings,
 * so the screen loads its page and notice list from that server. Page loading is played out by
 * calling the WebView client's callbacks and the activity's script interface with a page date,
 * then advancing the main looper by hand. The tests check that agreeing needs both the date report
 * and a scroll to the end. They also check what agreement stores and which screen follows on first
 * and later runs, that a given URL survives recreation, and the decline, load-failure and
 * missing-date dialogs.
 */
package jp.go.cydetia.voicetra.policy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.webkit.WebViewClient;
import android.widget.Button;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowWebView;
import org.robolectric.util.ReflectionHelpers;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import jp.go.cydetia.server.LocalServer;
import jp.go.cydetia.voicetra.R;
import jp.go.cydetia.voicetra.chat.SingleChatActivity;
import jp.go.cydetia.voicetra.language.LanguageSelectionActivity;
import jp.go.cydetia.voicetra.settings.SettingsEditor;
import jp.go.cydetia.voicetra.settings.SettingsEditor.FirstRunState;
import jp.go.cydetia.voicetra.settings.SettingsManager;
import jp.go.cydetia.voicetra.tutorial.TutorialActivity;

@RunWith(RobolectricTestRunner.class)
public class PolicyActivityTest {
    /**
     * Obtained through SettingsManager.getInstance for the test application. Tests set values on
     * it and commit before a screen is built, and read stored results from it afterward.
     */
    private final SettingsEditor settings = SettingsManager.getInstance(RuntimeEnvironment.getApplication());
    private LocalServer server;

    @Before
    public void startServer() throws Exception {
        server = LocalServer.start();
        // The URL is committed before any activity is built, so every screen in the test talks to
        // the local server.
        settings.setServerUrl(server.baseUrl());
        settings.commit();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    private static void idle() {
        // Runs the tasks already queued on the main looper, so posted UI work takes effect before
        // the next assertion.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Opens the screen and waits for the notice list. */
    private ActivityController<PolicyActivity> open() throws Exception {
        ActivityController<PolicyActivity> controller = Robolectric.buildActivity(PolicyActivity.class).setup();
        // Real time must pass for the notice list to arrive. The loop polls up to 200 times,
        // sleeping 20 ms and draining the looper each round, until the private field
        // mNoticeInfoChecker is set. That bounds the wait at about 4 seconds before the assertion
        // below fails.
        for (int i = 0; i < 200 && ReflectionHelpers.getField(controller.get(), "mNoticeInfoChecker") == null; i++) {
            Thread.sleep(20);
            idle();
        }
        assertNotNull(ReflectionHelpers.getField(controller.get(), "mNoticeInfoChecker"));
        return controller;
    }

    /** What the WebView and the page's script do: load, report the page's date (null: none) after the load. */
    private static void loadPage(PolicyActivity activity, String dateTime) {
        PolicyTextScrollView view = (PolicyTextScrollView) activity.findViewById(R.id.policy_scroll);
        ShadowWebView web = shadowOf(view);
        WebViewClient client = web.getWebViewClient();
        // Started then finished, in the order a real WebView reports them, using the URL the
        // shadow last recorded as loaded.
        client.onPageStarted(view, web.getLastLoadedUrl(), null);
        client.onPageFinished(view, web.getLastLoadedUrl());
        // With null no date is reported; the last test uses this to reach the missing-date error.
        if (dateTime != null) {
            ((PolicyActivity) web.getJavascriptInterface("policyview")).getDateTime(dateTime);
        }
        // Moves the looper clock 200 ms, so delayed work posted after the load runs as well as
        // queued work.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
    }

    private static void scrollToEnd(PolicyActivity activity) {
        // Scrolls the policy view 500 pixels down. The tests rely on this offset reaching the end
        // of the served page.
        activity.findViewById(R.id.policy_scroll).scrollBy(0, 500);
    }

    /** The page's date as the script reads it: the datetime of its first time element. */
    private String pageDate(String url) throws Exception {
        // Reads the served page straight from the local server, outside Robolectric, so the
        // reported date matches the file the screen loaded.
        try (InputStream in = new URL(url).openStream()) {
            // Only the first time element's datetime is taken; the group stops at the closing
            // quote.
            Matcher m = Pattern.compile("<time datetime=\"([^\"]+)\"").matcher(new String(in.readAllBytes(), StandardCharsets.UTF_8));
            assertTrue(m.find());
            return m.group(1);
        }
    }

    @Test
    public void firstRunAgreeAfterDateAndEndStoresAgreementThenTutorial() throws Exception {
        PolicyActivity activity = open().get();
        // With default settings, a first run loads the English agreement page from the server.
        String url = shadowOf((PolicyTextScrollView) activity.findViewById(R.id.policy_scroll)).getLastLoadedUrl();
        assertEquals(server.baseUrl() + "/en/agreement_android.html", url);
        Button agree = (Button) activity.findViewById(R.id.policy_agree);

        // The order matters. A scroll before the date arrives leaves the button disabled, and
        // after the date arrives a second scroll is still needed, so neither condition alone
        // enables agreeing.
        scrollToEnd(activity);
        assertFalse(agree.isEnabled());
        loadPage(activity, pageDate(url));
        assertFalse(agree.isEnabled());
        scrollToEnd(activity);
        assertTrue(agree.isEnabled());

        // Agreeing is expected to store the flag, the agreement date, the page's date as update
        // date, the agreed version code and the AfterSecondTime state. It then starts the
        // tutorial, marked as coming from the policy screen, and finishes.
        agree.performClick();
        assertTrue(settings.isPolicyAgreed());
        assertNotNull(settings.preferences.getString(SettingsEditor.KEY_AGREED_DATE, null));
        // The update date is checked by prefix, so anything stored after the seconds is not
        // compared.
        assertTrue(settings.preferences.getString(SettingsEditor.KEY_POLICY_UPDATE_DATE, "").startsWith("2024-04-01 00:00:00"));
        assertEquals(240, settings.preferences.getInt(SettingsEditor.KEY_AGREED_VERSION_CODE, 0));
        assertEquals(FirstRunState.AfterSecondTime, settings.getFirstRunState());
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(TutorialActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(TutorialActivity.TransitionSource.POLICY, next.getSerializableExtra("EXTRA_TRANSITION_SOURCE"));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void laterRunOpensTheMatchingNoticeThenChat() throws Exception {
        // Burmese (code my) with a finished first run. Agreeing then opens the matching notice
        // page in the browser, and the screen stays open.
        settings.setLanguage("my");
        settings.setFirstRunState(FirstRunState.AfterSecondTime);
        settings.commit();
        ActivityController<PolicyActivity> controller = open();
        PolicyActivity activity = controller.get();
        // A fixed date is reported here instead of one read from the page.
        loadPage(activity, "2024-04-01 00:00:00.000");
        scrollToEnd(activity);
        activity.findViewById(R.id.policy_agree).performClick();

        Intent browser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals(server.baseUrl() + "/notice/burmese_font.html", browser.getDataString());
        assertFalse(activity.isFinishing());

        // Returning from the browser runs restart, start and resume. Only then does the screen
        // open the chat and finish, with the first-run state unchanged.
        controller.pause().stop().restart().start().resume();
        assertEquals(SingleChatActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertEquals(FirstRunState.AfterSecondTime, settings.getFirstRunState());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void aGivenUrlIsKeptWhenTheScreenIsRecreated() {
        // The URL passed in EXTRA_POLICY_ACTIVITY_PARAM must still be the loaded page after
        // recreate() destroys and rebuilds the activity.
        String url = server.baseUrl() + "/privacy.html";
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PolicyActivity.class)
                .putExtra(PolicyActivity.EXTRA_POLICY_ACTIVITY_PARAM, url);
        PolicyActivity activity = Robolectric.buildActivity(PolicyActivity.class, intent).setup().recreate().get();
        assertEquals(url, shadowOf((PolicyTextScrollView) activity.findViewById(R.id.policy_scroll)).getLastLoadedUrl());
        // The Up (home) item leads to the chat screen.
        activity.onOptionsItemSelected(new RoboMenuItem(android.R.id.home));
        assertEquals(SingleChatActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void declineShowsTheDialogAndLoadErrorOrNoDateShowsNetworkError() throws Exception {
        PolicyActivity activity = open().get();
        // Declining shows the denied-terms dialog but leaves the activity running.
        activity.findViewById(R.id.policy_not_agree).performClick();
        assertEquals(activity.getString(R.string.TermsOfUseViewDeniedStr),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        assertFalse(activity.isFinishing());

        // a failed load
        PolicyTextScrollView view = (PolicyTextScrollView) activity.findViewById(R.id.policy_scroll);
        // Reports a host-lookup load error for the current URL through the client, as the WebView
        // would.
        shadowOf(view).getWebViewClient().onReceivedError(view, -2, "host lookup", shadowOf(view).getLastLoadedUrl());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(activity.getString(R.string.CommonAlertUnavailableNetworkError), shadowOf(dialog).getMessage().toString());
        // Confirming the network-error dialog sends the user back to language selection and
        // finishes the screen.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(LanguageSelectionActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertTrue(activity.isFinishing());

        // a page whose date never comes
        activity = open().get();
        loadPage(activity, null);
        // Thirty seconds of looper time pass with no date reported. By then the network-error
        // dialog is expected, with agreeing still disabled.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
        assertEquals(activity.getString(R.string.CommonAlertUnavailableNetworkError),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        assertFalse(((Button) activity.findViewById(R.id.policy_agree)).isEnabled());
    }
}
