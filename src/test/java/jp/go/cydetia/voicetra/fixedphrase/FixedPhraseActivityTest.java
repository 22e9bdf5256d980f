/*
 * Drives the fixed-phrase screen under Robolectric against a local HTTP server that each test
 * starts fresh. It covers picking a phrase group, opening a phrase's description and returning a
 * tapped phrase to the caller. It also covers importing a data set from a URL, through a
 * confirmation dialog and then a result dialog. setUp stores Japanese as the owner language and
 * English as the target, so every expected header and row is a Japanese source text. The import
 * tests record a pending import before opening the activity, answer dialogs with button clicks,
 * and poll the static registrationTask until it clears.
 */
package jp.go.cydetia.voicetra.fixedphrase;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

import jp.go.cydetia.server.LocalServer;
import jp.go.cydetia.voicetra.R;
import jp.go.cydetia.voicetra.data.ModelLoaderFactory;
import jp.go.cydetia.voicetra.fixedphrase.registration.FixedPhraseImportState;
import jp.go.cydetia.voicetra.language.LanguageManager;
import jp.go.cydetia.voicetra.model.FixedPhrase;
import jp.go.cydetia.voicetra.settings.SettingsEditor;
import jp.go.cydetia.voicetra.settings.SettingsManager;

@RunWith(RobolectricTestRunner.class)
public class FixedPhraseActivityTest {
    /**
     * The Robolectric application context, used for every SettingsManager, ModelLoaderFactory and
     * LanguageManager lookup in these tests.
     */
    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * Replaced in each setUp; the import tests build their URLs from its baseUrl and count the
     * requests it received.
     */
    private LocalServer server;

    @Before
    public void setUp() throws Exception {
        server = LocalServer.start();
        // The editor collects changes and writes them with commit, so each block of settings in
        // these tests ends with a commit before the activity reads them.
        SettingsEditor settings = SettingsManager.getInstance(context);
        settings.setLanguage("ja");
        settings.setTargetLanguage("en");
        settings.commit();
    }

    @After
    public void tearDown() {
        server.stop();
        // The model loader comes from a factory singleton; it is closed after each test alongside
        // the server, after any phrase use or registration has been recorded.
        ModelLoaderFactory.getInstance(context).close();
    }

    private FixedPhraseActivity open() {
        // Launches with scroll position 0; the back-key test expects exactly this 0 to come back
        // in the result.
        Intent intent = new Intent(context, FixedPhraseActivity.class).putExtra("EXTRA_SELECTED_FIXEDPHRASE_SCROLL_POSITION", 0);
        FixedPhraseActivity activity = Robolectric.buildActivity(FixedPhraseActivity.class, intent).setup().get();
        // setup() runs the activity to resumed, but work it posts to the main thread still waits
        // in the queue, so the looper is drained before the header and list are read.
        idle();
        return activity;
    }

    private static void idle() {
        // Runs every task queued on the main looper at the current clock time; the helpers call it
        // after each action whose effects are posted rather than applied at once.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String header(Activity activity) {
        return ((TextView) activity.findViewById(R.id.fixed_phrase_group_header_text)).getText().toString();
    }

    private static String row(Activity activity, int position) {
        ListView list = activity.findViewById(R.id.fixed_phrase_body);
        // Reads the adapter's FixedPhrase rather than a row view, so any position can be checked
        // whether or not it is laid out, and compares by owner-language source text.
        return ((FixedPhrase) list.getAdapter().getItem(position)).source;
    }

    @Test
    public void listsTheGroupPicksAnotherAndReturnsATappedPhrase() {
        SettingsEditor settings = SettingsManager.getInstance(context);
        // The selected group is stored per owner language, here under ja, and the activity opens
        // on it.
        settings.putSelectedGroup("ja", "買い物");
        settings.commit();
        FixedPhraseActivity activity = open();
        assertEquals("買い物", header(activity));
        assertEquals("これはいくらですか？", row(activity, 0));

        // Tapping the header starts the group list, passing the current group as an extra rather
        // than returning a result yet.
        activity.findViewById(R.id.fixed_phrase_header).performClick();
        Intent groupIntent = shadowOf(activity).getNextStartedActivity();
        assertEquals("買い物", groupIntent.getStringExtra("EXTRA_SELECTED_FIXEDPHRASE_GROUP"));
        FixedPhraseGroupActivity groups = Robolectric.buildActivity(FixedPhraseGroupActivity.class, groupIntent).setup().get();
        idle();
        ListView groupList = groups.findViewById(R.id.fixed_phrase_group_body);
        // Position 2 in the group list is the group the assertions below expect; tapping it must
        // finish the group activity at once.
        shadowOf(groupList).performItemClick(2);
        assertTrue(groups.isFinishing());
        // Robolectric does not carry results between activities, so the group activity's result
        // intent is handed to the phrase activity by hand with RESULT_OK, keyed by the same intent
        // that started it.
        shadowOf(activity).receiveResult(groupIntent, Activity.RESULT_OK, shadowOf(groups).getResultIntent());
        idle();
        assertEquals("道案内", header(activity));
        // Choosing a group both changes the header and stores it as the selected group for the
        // owner language.
        assertEquals("道案内", SettingsManager.getInstance(context).getSelectedGroup("ja"));
        assertEquals("駅はどこですか？", row(activity, 0));

        ListView list = activity.findViewById(R.id.fixed_phrase_body);
        // The long-click listener is invoked directly on row 0; it opens the description with the
        // English translation and the phrase's color id, here 3.
        list.getOnItemLongClickListener().onItemLongClick(list, list.getChildAt(0), 0, 0);
        Intent description = shadowOf(activity).getNextStartedActivity();
        assertEquals(FixedPhraseDescriptionActivity.class.getName(), description.getComponent().getClassName());
        assertEquals("Where is the station?", description.getStringExtra("EXTRA_SELECTED_FIXEDPHRASE_DST"));
        assertEquals(3L, description.getLongExtra("EXTRA_SELECTED_FIXEDPHRASE_COLORID", 0));
        // The info icon inside row 1 opens the description too, for the second phrase; neither
        // this nor the long click finishes the list.
        list.getChildAt(1).findViewById(R.id.fixed_phrase_item_info).performClick();
        description = shadowOf(activity).getNextStartedActivity();
        assertEquals("トイレはどこですか？", description.getStringExtra("EXTRA_SELECTED_FIXEDPHRASE_SRC"));
        assertFalse(activity.isFinishing());

        // A plain tap is the only one of the three actions that finishes the activity; its result
        // carries the valid flag, both texts and the reply arrays, whose index 1 is the second
        // reply in each language.
        shadowOf(list).performItemClick(0);
        Intent result = shadowOf(activity).getResultIntent();
        assertTrue(activity.isFinishing());
        assertTrue(result.getBooleanExtra("EXTRA_SELECTED_FIXEDPHRASE_VALID_FLAG", false));
        assertEquals("駅はどこですか？", result.getStringExtra("EXTRA_SELECTED_FIXEDPHRASE_SRC"));
        assertEquals("Where is the station?", result.getStringExtra("EXTRA_SELECTED_FIXEDPHRASE_DST"));
        assertEquals("Turn right.", result.getStringArrayExtra("EXTRA_SELECTED_FIXEDPHRASE_REPLYS_DST")[1]);
        assertEquals("右に曲がってください。", result.getStringArrayExtra("EXTRA_SELECTED_FIXEDPHRASE_REPLYS_SRC")[1]);
        // The tap also records usage: read back from the model loader, the first phrase of the
        // group now has a use count of 1 and a positive last-used time.
        FixedPhrase used = ModelLoaderFactory.getInstance(context).getPhrases("ja", "道案内", "en").get(0);
        assertEquals(1, used.useCount);
        assertTrue(used.lastUsedTime > 0);
    }

    @Test
    public void unknownGroupFallsBackToTheFirstAndBackReturnsOnlyTheScroll() {
        SettingsEditor settings = SettingsManager.getInstance(context);
        // A group name that does not exist is stored so that the activity must fall back to the
        // first group.
        settings.putSelectedGroup("ja", "No such group");
        settings.commit();
        FixedPhraseActivity activity = open();
        assertEquals("挨拶", header(activity));
        assertEquals("こんにちは。", row(activity, 0));

        // The back key goes straight to onKeyDown; it finishes with a result that only reports the
        // scroll position.
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        Intent result = shadowOf(activity).getResultIntent();
        assertTrue(activity.isFinishing());
        // The default is true, so the check fails if the flag is absent as well as if it is set.
        assertFalse(result.getBooleanExtra("EXTRA_SELECTED_FIXEDPHRASE_VALID_FLAG", true));
        // The default is -1, so a missing extra cannot pass as the expected 0.
        assertEquals(0, result.getIntExtra("EXTRA_SELECTED_FIXEDPHRASE_SCROLL_POSITION", -1));
        assertNull(result.getStringExtra("EXTRA_SELECTED_FIXEDPHRASE_SRC"));
    }

    /**
     * Reads the settings that are current when called, long-clicks the row at the given position,
     * and builds the description activity from the intent that click started; settings changed
     * between two calls therefore apply to the second.
     */
    private FixedPhraseDescriptionActivity describe(int position) {
        FixedPhraseActivity activity = open();
        ListView list = activity.findViewById(R.id.fixed_phrase_body);
        list.getOnItemLongClickListener().onItemLongClick(list, list.getChildAt(position), position, 0);
        Intent intent = shadowOf(activity).getNextStartedActivity();
        return Robolectric.buildActivity(FixedPhraseDescriptionActivity.class, intent).setup().get();
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void descriptionShowsThePhraseItsRepliesAndOtherGroups() {
        // No group is stored here, so the list opens on the first group and position 2 is its
        // third phrase.
        FixedPhraseDescriptionActivity description = describe(2);
        assertEquals("お礼", text(description, R.id.fixed_phrase_description_title));
        assertEquals("ありがとうございます。", text(description, R.id.fixed_phrase_description_owner_contents));
        assertEquals("Thank you very much.", text(description, R.id.fixed_phrase_description_companion_contents));
        // The description's header text combines two group names, and its header button is hidden.
        assertEquals("挨拶 (買い物)", header(description));
        assertEquals(View.GONE, description.findViewById(R.id.fixed_phrase_group_header_button).getVisibility());
        ImageView icon = description.findViewById(R.id.fixed_phrase_item_groupicon);
        // The group icon is identified by the drawable resource it was created from.
        assertEquals(R.drawable.fixedphrase_group_icon_1, shadowOf(icon.getDrawable()).getCreatedFromResId());

        SettingsEditor settings = SettingsManager.getInstance(context);
        settings.putSelectedGroup("ja", "買い物");
        // The target language moves to French before the second description, on the other group's
        // row 1.
        settings.setTargetLanguage("fr");
        settings.commit();
        description = describe(1);
        assertEquals("クレジットカードは使えますか？", text(description, R.id.fixed_phrase_description_owner_contents));
        TextView none = description.findViewById(R.id.fixed_phrase_description_companion_contents);
        // With no French translation, the companion text is the resource's no-translation message
        // formatted with LanguageManager's current language name.
        assertEquals(context.getString(R.string.FixedPhraseDescriptionViewNoTranslationFormatted,
                LanguageManager.getInstance(context).currentLanguage.name), none.getText().toString());
        // The reply container holds one child per reply; each is a group whose first child is the
        // reply text and whose second child is invisible for this phrase.
        ViewGroup replies = description.findViewById(R.id.fixed_phrase_description_reply_relative);
        assertEquals(2, replies.getChildCount());
        ViewGroup second = (ViewGroup) replies.getChildAt(1);
        assertEquals("いいえ、現金のみです。", ((TextView) second.getChildAt(0)).getText().toString());
        assertEquals(View.INVISIBLE, second.getChildAt(1).getVisibility());
    }

    private void recordImport(String path, String dataSetId) {
        // Marks an import as pending and fills the shared import state with a full URL on the
        // local server, a data set id and autoConfirm; the next open() picks this up and clears
        // the pending flag.
        FixedPhraseImportState.setImportPending(true);
        FixedPhraseImportState state = FixedPhraseImportState.getInstance();
        state.phraseName = server.baseUrl() + path;
        state.groupId = dataSetId;
        state.autoConfirm = true;
    }

    /**
     * Clicks the given button on the most recently created dialog and drains the looper so the
     * click's posted work has run before the caller checks anything.
     */
    private static AlertDialog answer(int button) {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        dialog.getButton(button).performClick();
        idle();
        return dialog;
    }

    /** Runs the main looper until the registration's result dialog is shown. */
    private static AlertDialog awaitResultDialog() throws InterruptedException {
        // Bounded at 500 rounds of 10 ms, about five seconds; each round idles the looper so
        // results posted by the background registration reach the activity and it can clear the
        // static task.
        for (int i = 0; i < 500 && FixedPhraseActivity.registrationTask != null; i++) {
            Thread.sleep(10);
            idle();
        }
        // Fails the test if the registration is still running when the bound runs out, rather than
        // reading a dialog that has not been replaced yet.
        assertNull(FixedPhraseActivity.registrationTask);
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    @Test
    public void importsAPendingDataSetAndAsksAgainOnceRegistered() throws Exception {
        recordImport("/fixedphrase/hotel.json", "hotel");
        FixedPhraseActivity activity = open();
        // Opening the activity consumes the pending import.
        assertFalse(FixedPhraseImportState.isPending());
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        // The confirmation names the full URL being imported.
        assertEquals(context.getString(R.string.FixedPhraseRegistrationConfirmationMessageFormatted2,
                server.baseUrl() + "/fixedphrase/hotel.json"), shadowOf(confirm).getMessage().toString());

        // In these dialogs the negative button is the one that goes ahead with the registration.
        answer(DialogInterface.BUTTON_NEGATIVE);
        AlertDialog done = awaitResultDialog();
        assertEquals(context.getString(R.string.FixedPhraseRegistrationCompletedTitle), shadowOf(done).getTitle().toString());
        // Dismissing the completed dialog shows the imported group with its first phrase.
        answer(DialogInterface.BUTTON_NEGATIVE);
        assertEquals("ホテル", header(activity));
        assertEquals("チェックインをお願いします。", row(activity, 0));
        // The imported group is also stored as the selected group under en, the target language,
        // while the header shows the owner-language name.
        assertEquals("Hotel", SettingsManager.getInstance(context).getSelectedGroup("en"));
        assertEquals(1, server.requests.size());

        // Recording the same data set id again leads to a confirmation that says it is already
        // registered; the positive button only closes it.
        recordImport("/fixedphrase/hotel.json", "hotel");
        activity = open();
        confirm = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(shadowOf(confirm).getMessage().toString().contains("already registered"));
        answer(DialogInterface.BUTTON_POSITIVE);
        assertFalse(confirm.isShowing());
        // Still one request in total: the second attempt never downloads.
        assertEquals(1, server.requests.size());
    }

    @Test
    public void failuresEndInTheirDialogWithTheReason() throws Exception {
        // Serves a plain-text body under /plain and JSON with empty phrase and group lists under
        // /nogroups; the missing.json path gets no handler.
        server.on("/plain", exchange -> LocalServer.reply(exchange, 200, "text/plain", "not a data set".getBytes()));
        server.on("/nogroups", exchange -> LocalServer.reply(exchange, 200, "{\"phrases\": [], \"groups\": []}"));
        // Each case pairs a path with text the failure message must contain.
        String[][] cases = {
            {"/fixedphrase/missing.json", "HTTP 404"},
            {"/plain", "not valid JSON"},
            {"/nogroups", "no groups"},
        };
        for (String[] c : cases) {
            recordImport(c[0], "x");
            FixedPhraseActivity activity = open();
            answer(DialogInterface.BUTTON_NEGATIVE);
            AlertDialog failed = awaitResultDialog();
            assertEquals(context.getString(R.string.FixedPhraseRegistrationFailedTitle), shadowOf(failed).getTitle().toString());
            // The expected text doubles as the assertion message, so a failure names its case.
            assertTrue(c[1], shadowOf(failed).getMessage().toString().contains(c[1]));
            answer(DialogInterface.BUTTON_NEGATIVE);
            // After each failure the list still shows the first group.
            assertEquals("挨拶", header(activity));
        }
        // No failing case leaves the data set id x registered.
        assertFalse(ModelLoaderFactory.getInstance(context).isRegistered("x"));
    }

    @Test
    public void cancellingTheDownloadEndsInTheCancelledDialog() throws Exception {
        // Held in an AtomicReference so the handler, created once, awaits whichever latch the
        // current loop round installed.
        final AtomicReference<CountDownLatch> cancelled = new AtomicReference<>();
        server.on("/slow", exchange -> {
            try {
                // The wait ends on countDown or after five seconds, and the result is ignored, so
                // the handler always replies in the end.
                cancelled.get().await(5, TimeUnit.SECONDS);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
            LocalServer.reply(exchange, 200, "{}");
        });
        // Cancels once through the dialog and once through the static cancelRegistration, here
        // labelled as the splash path.
        for (boolean fromSplash : new boolean[] {false, true}) {
            cancelled.set(new CountDownLatch(1));
            recordImport("/slow", "slow");
            open();
            // The first negative answer confirms and starts the download that the /slow handler
            // holds open.
            answer(DialogInterface.BUTTON_NEGATIVE);
            if (fromSplash) {
                FixedPhraseActivity.cancelRegistration();
            } else {
                // This second answer goes to the dialog shown while downloading and cancels from
                // it.
                answer(DialogInterface.BUTTON_NEGATIVE);
            }
            // Releasing the latch lets the held request complete after cancelling; the result
            // dialog must still be the cancelled one.
            cancelled.get().countDown();
            AlertDialog dialog = awaitResultDialog();
            assertEquals(context.getString(R.string.FixedPhraseRegistrationCanceledTitle), shadowOf(dialog).getTitle().toString());
            assertTrue(shadowOf(dialog).getMessage().toString().contains("Cancelled by the user"));
        }
        // Neither cancelled download leaves the slow data set registered.
        assertFalse(ModelLoaderFactory.getInstance(context).isRegistered("slow"));
    }
}
