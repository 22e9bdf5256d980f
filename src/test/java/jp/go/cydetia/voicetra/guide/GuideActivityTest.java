/*
 * Checks that the guide screen shows its title and four items in order. Each tap starts
 * TutorialActivity with the GUIDE transition source and the item's page number counted from 1.
 * Each tap also appends one line to the action log.
 */
package jp.go.cydetia.voicetra.guide;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.nio.file.Files;
import java.time.Duration;
import java.util.List;

import jp.go.cydetia.voicetra.R;
import jp.go.cydetia.voicetra.log.action.ActionLogEntry;
import jp.go.cydetia.voicetra.tutorial.TutorialActivity;

@RunWith(RobolectricTestRunner.class)
public class GuideActivityTest {

    @Test
    public void eachItemOpensItsTutorialPageAndIsLogged() throws Exception {
        GuideActivity activity = Robolectric.buildActivity(GuideActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Guide", activity.getActionBar().getTitle().toString());
        ListView list = (ListView) activity.findViewById(R.id.guide_list);
        String[] titles = {"How the app works", "Speaking", "Tips for speaking", "Typing"};
        // The list holds exactly the four expected titles.
        assertEquals(titles.length, list.getCount());

        for (int i = 0; i < titles.length; i++) {
            assertEquals(titles[i], ((TextView) list.getChildAt(i)).getText().toString());
            // Clicks through the list with position and id both equal to i.
            list.performItemClick(list.getChildAt(i), i, i);
            // Advances the main looper's clock by one second, so work the click posts with a delay
            // also runs before the started intent is read.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            Intent intent = shadowOf(activity).getNextStartedActivity();
            assertEquals(TutorialActivity.class.getName(), intent.getComponent().getClassName());
            assertEquals(TutorialActivity.TransitionSource.GUIDE, intent.getSerializableExtra("EXTRA_TRANSITION_SOURCE"));
            // Pages are counted from 1 while positions are counted from 0: position 0 opens page
            // 1.
            assertEquals(i + 1, intent.getIntExtra("EXTRA_SHOW_PAGE", -1));
        }
        List<String> log = Files.readAllLines(ActionLogEntry.getLogFile(activity).toPath());
        // One log line per tap.
        assertEquals(4, log.size());
        // Only the part after the first tab is compared, so whatever precedes it is not checked;
        // the logged position 3 is zero-based, while the page opened for this item was 4.
        assertEquals("ActionLog2\t{\"languageCode\":\"en\",\"position\":\"3\",\"itemTitle\":\"Typing\"}",
                log.get(3).substring(log.get(3).indexOf('\t') + 1));
    }
}
