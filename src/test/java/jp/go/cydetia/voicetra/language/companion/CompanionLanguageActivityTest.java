/*
 * Checks the companion language screen together with the spinner of language identification modes.
 * Before each test, animations are sped to zero length and settings mark the policy as agreed and
 * the first run as done. open() sets owner and companion through LanguageManager and launches with
 * the header shown. Choices of language and mode are stored, and a SingleChatActivity built
 * afterwards is inspected to see which chat fragment and target name follow from them. A mode the
 * language pair does not allow is disabled, falls back to position 0 and is stored as Off on
 * submit.
 */
package jp.go.cydetia.voicetra.language.companion;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.animation.ValueAnimator;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.widget.SpinnerAdapter;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.core.base.ui.session.LanguageMode;
import app.core.base.ui.session.LanguageSettings;
import jp.go.cydetia.voicetra.R;
import jp.go.cydetia.voicetra.chat.SingleChatActivity;
import jp.go.cydetia.voicetra.chat.net.AutoNetChatFragment;
import jp.go.cydetia.voicetra.chat.net.ManualNetChatFragment;
import jp.go.cydetia.voicetra.language.LanguageManager;
import jp.go.cydetia.voicetra.settings.SettingsEditor;
import jp.go.cydetia.voicetra.settings.SettingsManager;

@RunWith(RobolectricTestRunner.class)
public class CompanionLanguageActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void firstRunDone() {
        // A duration scale of 0 makes ValueAnimator animations end immediately.
        ValueAnimator.setDurationScale(0f);
        SettingsEditor settings = SettingsManager.getInstance(app);
        settings.setPolicyAgreed();
        // Records the first run as done and the policy as agreed before any activity is built.
        settings.setFirstRunState(SettingsEditor.FirstRunState.AfterSecondTimeAndAgree);
        settings.commit();
    }

    private CompanionLanguageActivity open(String own, String partner) {
        LanguageManager.getInstance(app).setOwnerLanguage(own);
        LanguageManager.getInstance(app).setCompanionLanguage(partner);
        // Launches with the header visibility extra set to true; the first test checks the header
        // is visible.
        Intent intent = new Intent(app, CompanionLanguageActivity.class).putExtra("EXTRA_HEADER_VISIBILITY", true);
        CompanionLanguageActivity activity = Robolectric.buildActivity(CompanionLanguageActivity.class, intent)
                .setup().get();
        shadowOf(getMainLooper()).idle();
        return activity;
    }

    /**
     * Builds one character per spinner position, 1 if the activity's spinnerAdapter reports it
     * enabled and 0 if not; for example 101 means only the middle mode is disabled.
     */
    private static String enabledModes(CompanionLanguageActivity activity) {
        SpinnerAdapter modes = activity.lidModeSpinner.getAdapter();
        String enabled = "";
        for (int i = 0; i < modes.getCount(); i++) {
            enabled += activity.spinnerAdapter.isEnabled(i) ? "1" : "0";
        }
        return enabled;
    }

    private SingleChatActivity chat() {
        SingleChatActivity chat = Robolectric.buildActivity(SingleChatActivity.class).setup().get();
        shadowOf(getMainLooper()).idle();
        return chat;
    }

    @Test
    public void listsTheLanguagesButTheOwnStoresLanguageAndModeAndTheChatFollows() {
        CompanionLanguageActivity activity = open("en", "ja");
        assertEquals(View.VISIBLE, activity.findViewById(R.id.language_header).getVisibility());
        // The list has 31 entries and omits the owner's own language; position 4 holds an item
        // with a null code.
        assertEquals(31, activity.languageAdapter.getCount());
        assertNull(activity.languageAdapter.getItem(4).code);
        int korean = -1;
        for (int i = 0; i < activity.languageAdapter.getCount(); i++) {
            assertFalse("en".equals(activity.languageAdapter.getItem(i).code));
            // Keeps the last position whose code is ko, used below to build and click that row.
            korean = "ko".equals(activity.languageAdapter.getItem(i).code) ? i : korean;
        }
        // With en as owner and ja as partner all three modes are enabled.
        assertEquals("111", enabledModes(activity));

        // Selecting the MultiLanguage position stores that mode once the looper runs, and the
        // title changes to the resource for identification mode.
        activity.lidModeSpinner.setSelection(LanguageMode.MultiLanguage.position);
        shadowOf(getMainLooper()).idle();
        assertEquals(LanguageMode.MultiLanguage, new LanguageSettings(app).mode);
        TextView title = (TextView) activity.getActionBar().getCustomView().findViewById(R.id.tv_message);
        assertEquals(app.getString(R.string.SelectLanguageViewTitleCompanionLanguageOnLid), title.getText().toString());
        // The row is built straight from the adapter, and in this mode it shows the identification
        // marker.
        View row = activity.languageAdapter.getView(korean, null, activity.languageList);
        assertEquals(View.VISIBLE, row.findViewById(R.id.language_row_lid).getVisibility());

        // Clicking the row stores ko as companion; submitting then finishes with RESULT_OK.
        activity.languageList.performItemClick(row, korean, korean);
        assertEquals("ko", LanguageManager.getInstance(app).companionLanguage.code);
        activity.findViewById(R.id.language_submit).performClick();
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());

        // A chat built afterwards uses AutoNetChatFragment, with the new companion's name
        // bracketed in its mic view.
        SingleChatActivity chat = chat();
        AutoNetChatFragment fragment = (AutoNetChatFragment) chat.getSupportFragmentManager()
                .findFragmentById(R.id.chat_fragment_container);
        assertEquals("[ Korean ]", fragment.micView.targetNameText.getText().toString());
    }

    @Test
    public void modesNeedIdentificationOfTheOwnLanguageAndTwoLanguagesAlsoOfThePartners() {
        // MultiLanguage is stored before opening; with km as partner the middle mode is disabled.
        new LanguageSettings(app).setMode(LanguageMode.MultiLanguage);
        assertEquals("101", enabledModes(open("en", "km")));

        // With km as owner only the first mode stays enabled, and the spinner falls back to
        // position 0 despite the stored mode.
        CompanionLanguageActivity activity = open("km", "ja");
        assertEquals("100", enabledModes(activity));
        assertEquals(0, activity.lidModeSpinner.getSelectedItemPosition());
        // Submitting stores Off, and the chat then uses ManualNetChatFragment.
        activity.findViewById(R.id.language_submit).performClick();
        assertEquals(LanguageMode.Off, new LanguageSettings(app).mode);
        assertTrue(chat().getSupportFragmentManager().findFragmentById(R.id.chat_fragment_container)
                instanceof ManualNetChatFragment);
    }
}
