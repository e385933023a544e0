/*
 * Checks that RatioFrameLayout with a ratio and forceRatio set takes its height from its measured
 * width and ignores an exact height it was given.
 */
package com.bralerix.widget;

import static org.junit.Assert.assertEquals;

import android.util.AttributeSet;
import android.view.View;

import com.qisiemoji.inputmethod.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** A card frame declared with a ratio takes its height from its width, even when given an exact height. */
@RunWith(RobolectricTestRunner.class)
public class RatioFrameLayoutTest {

    @Test
    public void heightFollowsWidthByRatio() {
        // Ratio 1.5 with forceRatio true; the attributes are built in code instead of being
        // inflated from XML.
        AttributeSet attrs = Robolectric.buildAttributeSet()
                .addAttribute(R.attr.ratio, "1.5")
                .addAttribute(R.attr.forceRatio, "true")
                .build();
        RatioFrameLayout frame = new RatioFrameLayout(RuntimeEnvironment.getApplication(), attrs);

        // Width is exactly 300 and height exactly 50; forceRatio makes the frame ignore the 50.
        frame.measure(View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(50, View.MeasureSpec.EXACTLY));

        assertEquals(300, frame.getMeasuredWidth());
        // Height is width divided by ratio: 300 / 1.5 = 200.
        assertEquals(200, frame.getMeasuredHeight());
    }
}
