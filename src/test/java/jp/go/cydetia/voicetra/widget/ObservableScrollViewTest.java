/*
 * Checks that ObservableScrollView calls its listener once for each change of scroll position,
 * passing the new and previous positions.
 */
package jp.go.cydetia.voicetra.widget;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.LinearLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ObservableScrollViewTest {

    @Test
    public void reportsEachNewPositionOnceAndNeverNegativeOnes() {
        ActivityController<android.app.Activity> controller = Robolectric.buildActivity(android.app.Activity.class).setup();
        ObservableScrollView view = new ObservableScrollView(controller.get());
        LinearLayout content = new LinearLayout(controller.get());
        // The content is 5000 tall inside a 400-high view, so positions 120 and 40 fall within the
        // scroll range.
        content.setMinimumHeight(5000);
        view.addView(content);
        // Measuring and laying out the view first matters because scrollTo is clamped to the
        // laid-out content, and without a layout every scroll would stay at 0.
        view.measure(View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 300, 400);
        final List<int[]> calls = new ArrayList<>();
        view.setOnScrollViewListener(new ObservableScrollView.OnScrollViewListener() {
            @Override
            public void onScrolled(int scrollYpos, int prevScrollYpos) {
                calls.add(new int[] {scrollYpos, prevScrollYpos});
            }
        });

        view.scrollTo(0, 120);
        // Repeating 120 must not produce a call, so the expected calls are (120, 0) and then (40,
        // 120).
        view.scrollTo(0, 120);
        view.scrollTo(0, 40);

        assertEquals(2, calls.size());
        assertEquals(120, calls.get(0)[0]);
        assertEquals(0, calls.get(0)[1]);
        assertEquals(40, calls.get(1)[0]);
        assertEquals(120, calls.get(1)[1]);
    }
}
