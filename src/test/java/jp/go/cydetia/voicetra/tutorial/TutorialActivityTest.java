/*
 * Drives TutorialActivity under Robolectric from each transition source and checks how pages,
 * indicators and buttons respond. Each test builds the activity through open(), which passes the
 * source and starting page as intent extras. It then clicks through the views and asserts what
 * happens next: another activity starts, the activity finishes, or a result is returned. The
 * language-selection test commits settings first, so the activity reads them when it is built.
 */
package jp.go.cydetia.voicetra.tutorial;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.nio.file.Files;

import jp.go.cydetia.voicetra.R;
import jp.go.cydetia.voicetra.chat.SingleChatActivity;
import jp.go.cydetia.voicetra.log.action.ActionLogEntry;
import jp.go.cydetia.voicetra.settings.SettingsEditor;
import jp.go.cydetia.voicetra.settings.SettingsManager;
import jp.go.cydetia.voicetra.tutorial.TutorialActivity.TransitionSource;

@RunWith(RobolectricTestRunner.class)
public class TutorialActivityTest {

    /**
     * The tests pass -1 as the page for the POLICY and SETTINGS_COMPANION sources and a real index
     * only for GUIDE.
     */
    private static TutorialActivity open(TransitionSource source, int page) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), TutorialActivity.class)
                .putExtra("EXTRA_TRANSITION_SOURCE", source).putExtra("EXTRA_SHOW_PAGE", page);
        TutorialActivity activity = Robolectric.buildActivity(TutorialActivity.class, intent).setup().get();
        // Runs the tasks posted to the main looper during setup before any view is read, so the
        // pager and indicators are settled.
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    /**
     * Sends a full down-then-up back key pair and reports whether the activity began finishing
     * because of it.
     */
    private static boolean backKeyFinishes(Activity activity) {
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        return activity.isFinishing();
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void afterTermsFourPagesThenDoneOpensChat() throws Exception {
        TutorialActivity activity = open(TransitionSource.POLICY, -1);
        ViewPager pager = (ViewPager) activity.findViewById(R.id.tutorial_content_pager);
        RadioGroup indicators = (RadioGroup) activity.findViewById(R.id.tutorial_radio_group);
        // From POLICY the pager has 4 pages, with one indicator button per page.
        assertEquals(4, pager.getAdapter().getCount());
        assertEquals(4, indicators.getChildCount());
        assertEquals("Welcome", text(activity, R.id.tutorial_page_title));
        // On the first page there is nothing to go back to, so the previous button is disabled.
        assertFalse(activity.findViewById(R.id.tutorial_prev).isEnabled());

        Button next = (Button) activity.findViewById(R.id.tutorial_next);
        next.performClick();
        assertEquals(1, pager.getCurrentItem());
        assertTrue(((RadioButton) indicators.getChildAt(1)).isChecked());
        assertFalse(((RadioButton) indicators.getChildAt(0)).isChecked());
        assertTrue(activity.findViewById(R.id.tutorial_prev).isEnabled());
        activity.findViewById(R.id.tutorial_prev).performClick();
        assertEquals(0, pager.getCurrentItem());
        // Starting from page 0, three next clicks reach index 3, the last of the 4 pages, where
        // next turns disabled and the done button reads "Done".
        next.performClick();
        next.performClick();
        next.performClick();
        assertEquals(3, pager.getCurrentItem());
        assertFalse(next.isEnabled());
        assertEquals("Done", text(activity, R.id.tutorial_done));

        // In this flow the back key must not close the tutorial, so done is the only way out.
        assertFalse(backKeyFinishes(activity));
        activity.findViewById(R.id.tutorial_done).performClick();
        assertEquals(SingleChatActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertTrue(activity.isFinishing());
        // The action log file must hold a tab-separated LogEntry record whose JSON carries
        // languageCode "en".
        String log = new String(Files.readAllBytes(ActionLogEntry.getLogFile(activity).toPath()));
        assertTrue(log, log.contains("LogEntry\t{\"languageCode\":\"en\"}"));
    }

    @Test
    public void guideShowsOnePageOtherSourcesAllPagesAndBackCloses() {
        // GUIDE opened at page 2 shows only that page, with no indicators, no next button and no
        // page selector; its done button reads "Back".
        TutorialActivity guide = open(TransitionSource.GUIDE, 2);
        ViewPager pager = (ViewPager) guide.findViewById(R.id.tutorial_content_pager);
        assertEquals(2, pager.getCurrentItem());
        assertEquals(0, ((RadioGroup) guide.findViewById(R.id.tutorial_radio_group)).getChildCount());
        assertEquals(View.INVISIBLE, guide.findViewById(R.id.tutorial_next).getVisibility());
        assertEquals(View.INVISIBLE, guide.findViewById(R.id.tutorial_page_selector).getVisibility());
        assertEquals("Back", text(guide, R.id.tutorial_done));
        // The pager can keep neighbouring pages as children, so the shown page is the one whose
        // left edge equals the pager's scroll offset.
        CharSequence shown = null;
        for (int i = 0; i < pager.getChildCount(); i++) {
            View page = pager.getChildAt(i);
            if (page.getLeft() == pager.getScrollX()) {
                shown = ((TextView) page.findViewById(R.id.tutorial_page_title)).getText();
            }
        }
        assertEquals("Speaking", String.valueOf(shown));
        assertTrue(backKeyFinishes(guide));

        // SETTINGS_COMPANION shows 10 indicator buttons, and done finishes the activity without
        // starting another.
        TutorialActivity all = open(TransitionSource.SETTINGS_COMPANION, -1);
        assertEquals(10, ((RadioGroup) all.findViewById(R.id.tutorial_radio_group)).getChildCount());
        assertEquals("Done", text(all, R.id.tutorial_done));
        all.findViewById(R.id.tutorial_done).performClick();
        assertTrue(all.isFinishing());
        assertEquals(null, shadowOf(all).getNextStartedActivity());
    }

    @Test
    public void languageSelectionReturnsTheChosenSpeaker() {
        // Both languages are committed before the activity is built, so the owner and companion
        // buttons show their names.
        SettingsEditor settings = SettingsManager.getInstance(RuntimeEnvironment.getApplication());
        settings.setLanguage("ja");
        settings.setTargetLanguage("pt-BR");
        settings.commit();
        TutorialLanguageSelectionActivity activity = Robolectric.buildActivity(TutorialLanguageSelectionActivity.class).setup().get();
        assertEquals("日本語", text(activity, R.id.tutorial_language_selection_owner_button));
        assertEquals("Português\n(Brasil)", text(activity, R.id.tutorial_language_selection_companion_button));

        // Clicking the companion button sets RESULT_OK with SpeakerRole.COMPANION under the
        // selection extra and finishes the activity.
        activity.findViewById(R.id.tutorial_language_selection_companion_button).performClick();
        ShadowActivity shadow = shadowOf(activity);
        assertEquals(Activity.RESULT_OK, shadow.getResultCode());
        assertEquals(TutorialLanguageSelectionActivity.SpeakerRole.COMPANION,
                shadow.getResultIntent().getSerializableExtra("EXTRA_TUTORIAL_LANGUAGE_SELECTION"));
        assertTrue(activity.isFinishing());
    }
}
