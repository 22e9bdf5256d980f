/*
 * Tests the privacy-policy screen under Robolectric against a LocalServer whose base URL is
 * committed to settings before each test. The screen can be opened with a PolicyCheckResult extra
 * naming the page to show; without one, the URL follows from the language and the stored policy
 * date. readPage plays the WebView's part and scrolls to the end. choose taps a button and polls
 * until the loading indicator is gone and the server holds a result, so assertReported can check
 * that exactly one result with the expected policyState and agreed values arrived. The tests cover
 * first-run agreement, later agreement, and declining followed by the Up link to the terms.
 */
package jp.go.cydetia.voicetra.policy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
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
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowWebView;

import java.text.SimpleDateFormat;
import java.util.Locale;
import java.util.Map;

import common.base.core.app.policy.PolicyCheckResult;
import jp.go.cydetia.server.LocalServer;
import jp.go.cydetia.voicetra.R;
import jp.go.cydetia.voicetra.chat.SingleChatActivity;
import jp.go.cydetia.voicetra.settings.SettingsEditor;
import jp.go.cydetia.voicetra.settings.SettingsEditor.FirstRunState;
import jp.go.cydetia.voicetra.settings.SettingsManager;
import jp.go.cydetia.voicetra.tutorial.TutorialActivity;
import jp.go.cydetia.voicetra.widget.LoadingIndicator;

@RunWith(RobolectricTestRunner.class)
public class PrivacyPolicyActivityTest {
    /**
     * The date every simulated page reports. First-run agreement is expected to store it as the
     * policy update date.
     */
    private static final String PAGE_DATE = "2024-05-01 00:00:00.000";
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
    }

    /**
     * Without a result the screen chooses its page itself; with one, the extra ResultPolicyChecker
     * carries the page. setup() takes the activity through create, start and resume.
     */
    private PrivacyPolicyActivity open(PolicyCheckResult result) {
        Intent intent = new Intent(context, PrivacyPolicyActivity.class);
        if (result != null) {
            intent.putExtra("ResultPolicyChecker", result);
        }
        return Robolectric.buildActivity(PrivacyPolicyActivity.class, intent).setup().get();
    }

    private static String loadedUrl(PrivacyPolicyActivity activity) {
        return shadowOf((PolicyTextScrollView) activity.findViewById(R.id.policy_scroll)).getLastLoadedUrl();
    }

    /** What the WebView and the page's script do: load, then report the page's date; then the end is scrolled to. */
    private static void readPage(PrivacyPolicyActivity activity) {
        PolicyTextScrollView view = (PolicyTextScrollView) activity.findViewById(R.id.policy_scroll);
        ShadowWebView web = shadowOf(view);
        WebViewClient client = web.getWebViewClient();
        client.onPageStarted(view, web.getLastLoadedUrl(), null);
        client.onPageFinished(view, web.getLastLoadedUrl());
        ((PrivacyPolicyActivity) web.getJavascriptInterface("policyview")).getDateTime(PAGE_DATE);
        // Work queued by the date report runs before the scroll to the end.
        shadowOf(Looper.getMainLooper()).idle();
        view.scrollBy(0, 500);
    }

    /** Taps a button and waits until the choice has been reported. */
    private void choose(PrivacyPolicyActivity activity, int buttonId) throws Exception {
        activity.findViewById(buttonId).performClick();
        // Polls up to 250 times, 20 ms apart (about 5 seconds), while the indicator shows or the
        // server has no result yet. The report travels over the network, so real time must pass as
        // well as looper work.
        for (int i = 0; i < 250 && (LoadingIndicator.isShowing() || server.policyResults.isEmpty()); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertFalse(LoadingIndicator.isShowing());
    }

    private void assertReported(String state, String agreed) {
        // Exactly one report must arrive; a repeated or missing report fails here.
        assertEquals(1, server.policyResults.size());
        Map<String, String> result = server.policyResults.get(0);
        assertEquals(state, result.get("policyState"));
        assertEquals(agreed, result.get("agreed"));
    }

    @Test
    public void firstRunAgreementIsRecordedReportedAndLeadsToTheTutorial() throws Exception {
        PrivacyPolicyActivity activity = open(null);
        // With default settings, a first run loads the English privacy page and titles the action
        // bar accordingly.
        assertEquals(server.baseUrl() + "/en/privacy.html", loadedUrl(activity));
        assertEquals("Privacy policy", activity.getActionBar().getTitle().toString());
        Button agree = (Button) activity.findViewById(R.id.policy_agree);
        // Agreeing stays disabled until the page's date is reported and the end is reached.
        assertFalse(agree.isEnabled());
        readPage(activity);
        assertTrue(agree.isEnabled());

        choose(activity, R.id.policy_agree);
        // A first run reports policyState ForFirstTime with agreed true.
        assertReported("ForFirstTime", "true");
        assertTrue(settings.isPolicyAgreed());
        assertNotNull(settings.preferences.getString(SettingsEditor.KEY_AGREED_DATE, null));
        assertTrue(settings.preferences.getString(SettingsEditor.KEY_POLICY_UPDATE_DATE, "").startsWith("2024-05-01 00:00:00"));
        assertEquals(FirstRunState.AfterSecondTime, settings.getFirstRunState());
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(TutorialActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(TutorialActivity.TransitionSource.POLICY, next.getSerializableExtra("EXTRA_TRANSITION_SOURCE"));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void laterAgreementShowsTheAgreedVersionAndLeadsToTheChat() throws Exception {
        settings.setLanguage("ja");
        // A stored update date of 2024-04-01 at midnight comes back in the URL as
        // version=2024-04-01 00:00:00.000, URL-encoded. With Japanese, the page is loaded without
        // a language directory.
        settings.setPolicyUpdateDate(new SimpleDateFormat("yyyy-MM-dd", Locale.US).parse("2024-04-01"));
        settings.setFirstRunState(FirstRunState.AfterSecondTime);
        settings.commit();
        PrivacyPolicyActivity activity = open(null);
        assertEquals(server.baseUrl() + "/privacy.html?version=2024-04-01%2000%3A00%3A00.000", loadedUrl(activity));
        readPage(activity);

        choose(activity, R.id.policy_agree);
        // A later run reports AfterSecondTime and moves to the chat rather than the tutorial.
        assertReported("AfterSecondTime", "true");
        assertEquals(SingleChatActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertEquals(FirstRunState.AfterSecondTime, settings.getFirstRunState());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void declineIsReportedAndShowsTheDialogAndUpOpensTheTermsWithTheCheckedPage() throws Exception {
        String page = server.baseUrl() + "/en/privacy.html";
        // The page named in the result is loaded as given.
        PrivacyPolicyActivity activity = open(new PolicyCheckResult(page));
        assertEquals(page, loadedUrl(activity));

        // Declining is still reported, with agreed false. It shows the denied dialog without
        // storing agreement or finishing.
        choose(activity, R.id.policy_not_agree);
        assertReported("ForFirstTime", "false");
        assertEquals(activity.getString(R.string.PrivacyPolicyViewDeniedStr),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        assertFalse(settings.isPolicyAgreed());
        assertFalse(activity.isFinishing());

        // Up opens the terms screen. Building that screen from the started intent shows the
        // checked page travels in the intent and is loaded there.
        shadowOf(activity).clickMenuItem(android.R.id.home);
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(PolicyActivity.class.getName(), next.getComponent().getClassName());
        PolicyActivity terms = Robolectric.buildActivity(PolicyActivity.class, next).setup().get();
        assertEquals(page, shadowOf((PolicyTextScrollView) terms.findViewById(R.id.policy_scroll)).getLastLoadedUrl());
    }
}
