/*
 * Checks under Robolectric that ViewUtils.findView returns a child by its id, and still returns
 * that same instance after the child leaves its parent.
 */
package au.com.selrenor.android.util;

import static org.junit.Assert.assertSame;

import android.app.Activity;
import android.widget.FrameLayout;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ViewUtilsTest {

    @Test
    public void findViewFindsAndKeepsTheViewUnderItsId() {
        // The activity only supplies the Context that the two views need.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        FrameLayout root = new FrameLayout(activity);
        TextView child = new TextView(activity);
        child.setId(42);
        root.addView(child);

        assertSame(child, ViewUtils.findView(root, 42));
        // Removing the child means the second lookup can succeed only if findView kept the view it
        // found the first time.
        root.removeView(child);
        assertSame(child, ViewUtils.findView(root, 42));
    }
}
