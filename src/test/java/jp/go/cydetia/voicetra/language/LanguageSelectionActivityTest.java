/*
 * Checks the language selection screen opened from different places, identified by the transition
 * source extra, which decides the title, the back icon and what a choice does. Picking the owner
 * language from the splash stores it, finishes, and restarts the screen in that locale. Submitting
 * from there then opens the policy screen. Picking a companion language must differ from the
 * owner's; picking the companion's language as owner moves the companion to Japanese. From the
 * splash, the list scrolls to the owner's language.
 */
package jp.go.cydetia.voicetra.language;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import jp.go.cydetia.voicetra.R;
import jp.go.cydetia.voicetra.language.LanguageSelectionActivity.TransitionSource;
import jp.go.cydetia.voicetra.model.LanguageItem;
import jp.go.cydetia.voicetra.policy.PolicyActivity;
import jp.go.cydetia.voicetra.settings.SettingsEditor;
import jp.go.cydetia.voicetra.settings.SettingsManager;

@RunWith(RobolectricTestRunner.class)
public class LanguageSelectionActivityTest {
    /**
     * One editor is shared by the whole class; before any change it reports en as owner and ja as
     * target, as the first assertions show.
     */
    private final SettingsEditor settings = SettingsManager.getInstance(RuntimeEnvironment.getApplication());

    private static LanguageSelectionActivity open(Intent intent) {
        LanguageSelectionActivity activity = Robolectric.buildActivity(LanguageSelectionActivity.class, intent).setup().get();
        // Drains the main looper so the list and action bar are set up before reading them.
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    private static Intent from(TransitionSource source) {
        return new Intent(RuntimeEnvironment.getApplication(), LanguageSelectionActivity.class)
                .putExtra("EXTRA_TRANSITION_SOURCE", source);
    }

    /**
     * Searches only the laid-out children, mapping child index i to adapter position first visible
     * + i; a language scrolled out of view fails the test with an AssertionError.
     */
    private static View row(LanguageSelectionActivity activity, String code) {
        ListView list = (ListView) activity.findViewById(R.id.language_list);
        for (int i = 0; i < list.getChildCount(); i++) {
            // The separator position yields null, hence the null check.
            LanguageItem item = (LanguageItem) list.getItemAtPosition(list.getFirstVisiblePosition() + i);
            if (item != null && item.code.equals(code)) {
                return list.getChildAt(i);
            }
        }
        throw new AssertionError(code + " is not shown");
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    @Test
    public void ownerLanguageFromSplashAppliesLocaleThenSubmitOpensTerms() {
        LanguageSelectionActivity activity = open(from(TransitionSource.SPLASH));
        ListView list = (ListView) activity.findViewById(R.id.language_list);
        // One entry per Language value plus a separator, which the adapter returns as null at
        // getSeparatorIndex; the first language after it is ar.
        assertEquals(Language.values().length + 1, list.getCount());
        assertNull(list.getItemAtPosition(LanguageAdapter.getSeparatorIndex()));
        assertEquals("ar", ((LanguageItem) list.getItemAtPosition(LanguageAdapter.getSeparatorIndex() + 1)).code);
        assertEquals("Select your language", text(activity.getActionBar().getCustomView(), R.id.tv_message));
        // From the splash the back icon is invisible.
        assertEquals(View.INVISIBLE, activity.getActionBar().getCustomView().findViewById(R.id.iv_ic_back).getVisibility());
        View taiwanese = row(activity, "zh-TW");
        assertEquals("中文 (台灣)", text(taiwanese, R.id.language_row_native));
        assertEquals("Chinese (Taiwan)", text(taiwanese, R.id.language_row_display));
        // The current owner language, en, is the checked row.
        assertTrue(((RadioButton) row(activity, "en").findViewById(R.id.language_row_mark)).isChecked());

        // Tapping a row saves it as owner at once, keeps ja as target, and finishes while starting
        // this screen again.
        taiwanese.performClick();
        assertEquals("zh-TW", settings.getLanguage());
        assertEquals("ja", settings.getTargetLanguage());
        assertTrue(activity.isFinishing());
        Intent restart = shadowOf(activity).getNextStartedActivity();
        assertEquals(LanguageSelectionActivity.class.getName(), restart.getComponent().getClassName());

        // the screen comes back in the chosen language
        activity = open(restart);
        // The restarted screen runs in the chosen locale: the display column is translated while
        // the English column stays English.
        assertEquals("zh-TW", activity.getResources().getConfiguration().getLocales().get(0).toLanguageTag());
        assertEquals("英文", text(row(activity, "en"), R.id.language_row_display));
        assertEquals("English", text(row(activity, "en"), R.id.language_row_english));

        // From the splash, submitting moves on to PolicyActivity and finishes this screen.
        activity.findViewById(R.id.language_submit).performClick();
        assertEquals(PolicyActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void companionFromChatOwnerFromSettingsAndSplashScrollsToOwner() {
        LanguageSelectionActivity activity = open(from(TransitionSource.MAIN_ACTION_COMPANION));
        // From the chat's companion button the title names the partner's language, and the current
        // target ja is checked.
        assertEquals("Partner's language", text(activity.getActionBar().getCustomView(), R.id.tv_message));
        assertTrue(((RadioButton) row(activity, "ja").findViewById(R.id.language_row_mark)).isChecked());
        row(activity, "en").performClick(); // the owner's language cannot be the companion's
        assertEquals("ja", settings.getTargetLanguage());
        // A language other than the owner's is stored as target at once, and the screen stays open
        // until submitted.
        row(activity, "zh-CN").performClick();
        assertEquals("zh-CN", settings.getTargetLanguage());
        assertEquals("en", settings.getLanguage());
        assertFalse(activity.isFinishing());
        // Submitting finishes without starting another screen.
        activity.findViewById(R.id.language_submit).performClick();
        assertTrue(activity.isFinishing());
        assertNull(shadowOf(activity).getNextStartedActivity());

        // the owner takes the companion's language: the companion moves to Japanese
        activity = open(from(TransitionSource.SETTINGS_OWNER));
        assertEquals("Your language", text(activity.getActionBar().getCustomView(), R.id.tv_message));
        row(activity, "zh-CN").performClick();
        assertEquals("zh-CN", settings.getLanguage());
        assertEquals("ja", settings.getTargetLanguage());
        // Choosing the owner language here also restarts the screen, keeping the SETTINGS_OWNER
        // source.
        assertEquals(TransitionSource.SETTINGS_OWNER,
                shadowOf(activity).getNextStartedActivity().getSerializableExtra("EXTRA_TRANSITION_SOURCE"));

        // from the splash the list opens at the owner's language, also past the separator
        settings.setLanguage("da");
        settings.commit();
        ListView list = (ListView) open(from(TransitionSource.SPLASH)).findViewById(R.id.language_list);
        // The first visible row is da, the owner's row.
        assertEquals("da", ((LanguageItem) list.getItemAtPosition(list.getFirstVisiblePosition())).code);
    }
}
