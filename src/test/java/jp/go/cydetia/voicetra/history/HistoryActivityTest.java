/*
 * Checks the history screen against a DataFileManager filled before each test: seven
 * owner-language entries, some texts repeated, and one entry under ko. The tests cover the default
 * list order, returning a tapped row, cancelling with the home button, and switching and storing
 * the sort order. They also cover deleting the checked rows in the list's action mode. Rows are
 * compared by message text read from the adapter.
 */
package jp.go.cydetia.voicetra.history;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.ActionMode;
import android.view.Menu;
import android.widget.ListView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import jp.go.cydetia.voicetra.R;
import jp.go.cydetia.voicetra.data.DataFileManager;
import jp.go.cydetia.voicetra.data.DataFileManagerFactory;
import jp.go.cydetia.voicetra.language.LanguageManager;
import jp.go.cydetia.voicetra.model.HistoryItem;
import jp.go.cydetia.voicetra.settings.SettingsEditor;
import jp.go.cydetia.voicetra.settings.SettingsManager;

@RunWith(RobolectricTestRunner.class)
public class HistoryActivityTest {
    private final Context context = RuntimeEnvironment.getApplication();
    private DataFileManager store;
    private String owner;

    @Before
    public void fillHistory() {
        // A new store is created for each test and closed after it.
        store = DataFileManagerFactory.create(context);
        // Entries use the owner language LanguageManager reports, so they are the ones the
        // activity lists.
        owner = LanguageManager.getInstance(context).ownerLanguage.code;
        // Added in this order; "thank you" is used three times, "where" twice.
        for (String text : new String[] {"good morning", "thank you", "where is the station", "thank you",
                "how much", "where is the station", "thank you"}) {
            store.add(owner, text);
        }
        // Entered under another language; it must never be listed and must survive the owner's
        // deletions.
        store.add("ko", "not the owner's");
    }

    @After
    public void closeStore() {
        store.close();
    }

    private HistoryActivity launch() {
        HistoryActivity activity = Robolectric.buildActivity(HistoryActivity.class).setup().get();
        // Drains the main looper so the history list is filled before the caller reads it.
        shadowOf(getMainLooper()).idle();
        return activity;
    }

    /**
     * Reads every adapter item, not just laid-out rows, and returns their messages in list order.
     */
    private static List<String> rows(HistoryActivity activity) {
        ListView list = activity.findViewById(R.id.history_list);
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            texts.add(((HistoryItem) list.getAdapter().getItem(i)).message);
        }
        return texts;
    }

    @Test
    public void listsOwnerHistoryAndReturnsTheTappedRow() {
        HistoryActivity activity = launch();
        // Each text appears once, ordered by when it was first added, newest first: how much
        // (5th), where is the station (3rd), thank you (2nd), good morning (1st).
        assertEquals(Arrays.asList("how much", "where is the station", "thank you", "good morning"), rows(activity));

        ListView list = activity.findViewById(R.id.history_list);
        HistoryItem tapped = (HistoryItem) list.getAdapter().getItem(2);
        // No view is passed; position and id are both 2, which is the thank you row.
        list.performItemClick(null, 2, 2);

        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        Intent result = shadowOf(activity).getResultIntent();
        assertEquals(tapped.id, result.getLongExtra("EXTRA_SELECTED_HISTORY_ID", -1));
        assertEquals("thank you", result.getStringExtra("EXTRA_SELECTED_HISTORY_MESSAGE"));

        HistoryActivity other = launch();
        // The home item finishes with RESULT_CANCELED and no result intent.
        other.onOptionsItemSelected(new RoboMenuItem(android.R.id.home));
        assertTrue(other.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(other).getResultCode());
        assertNull(shadowOf(other).getResultIntent());
    }

    @Test
    public void sortMenuSwitchesAndStoresTheOrder() {
        HistoryActivity activity = launch();
        Menu menu = new RoboMenu(context);
        // The menu is built and prepared by hand; with date order current, only the frequency item
        // is enabled.
        activity.onCreateOptionsMenu(menu);
        activity.onPrepareOptionsMenu(menu);
        assertTrue(menu.findItem(R.id.menu_sort_freq).isEnabled());
        assertFalse(menu.findItem(R.id.menu_sort_regist).isEnabled());

        activity.onOptionsItemSelected(menu.findItem(R.id.menu_sort_freq));
        shadowOf(getMainLooper()).idle();
        // Frequency order puts thank you (3 uses) before where is the station (2); the two
        // single-use texts keep their date order, how much before good morning.
        assertEquals(Arrays.asList("thank you", "where is the station", "how much", "good morning"), rows(activity));
        // The chosen order is saved in settings.
        assertEquals(SettingsEditor.HistorySortKind.HistorySortKindUserCount,
                SettingsManager.getInstance(context).getHistorySortKind());
        // After switching, the enabled items swap: the item for the current order is disabled.
        activity.onPrepareOptionsMenu(menu);
        assertFalse(menu.findItem(R.id.menu_sort_freq).isEnabled());
        assertTrue(menu.findItem(R.id.menu_sort_regist).isEnabled());

        // A new visit keeps the stored order; the date item brings the other back.
        HistoryActivity again = launch();
        // A fresh activity reads the stored frequency order.
        assertEquals("thank you", rows(again).get(0));
        // Rows are read right after the date item is selected, without idling the looper.
        again.onOptionsItemSelected(new RoboMenuItem(R.id.menu_sort_regist));
        assertEquals(Arrays.asList("how much", "where is the station", "thank you", "good morning"), rows(again));
    }

    @Test
    public void deletesOnlyTheCheckedRows() {
        HistoryActivity activity = launch();
        ListView list = activity.findViewById(R.id.history_list);
        // Rows 0, 1 and 3 are checked and row 1 unchecked again, leaving how much and good morning
        // checked.
        list.setItemChecked(0, true);
        list.setItemChecked(1, true);
        list.setItemChecked(3, true);
        list.setItemChecked(1, false);
        // Reads the contextual action mode the list holds in its private field, the only handle to
        // its delete item here.
        ActionMode mode = ReflectionHelpers.getField(list, "mChoiceActionMode");

        assertTrue(mode.getMenu().performIdentifierAction(R.id.menu_delete, 0));
        shadowOf(getMainLooper()).idle();

        assertEquals(Arrays.asList("where is the station", "thank you"), rows(activity));
        // Two entries remain for the owner, matching the two rows still shown.
        assertEquals(2, store.getHistory("addDate", owner).size());
        // The ko entry is untouched by the delete.
        assertEquals(1, store.getHistory("addDate", "ko").size());
        // After deleting, the list no longer holds an action mode.
        assertNull(ReflectionHelpers.getField(list, "mChoiceActionMode"));
    }
}
