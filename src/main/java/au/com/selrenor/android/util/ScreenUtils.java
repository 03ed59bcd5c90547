/*
 * Converts dp to pixels and derives grid spacing, scaled widths and the longer screen side from
 * the default display's pixel size, which is read again on each call.
 */
package au.com.selrenor.android.util;

import android.content.Context;
import android.graphics.Point;
import android.view.Display;
import android.view.WindowManager;

import au.com.selrenor.android.App;

public class ScreenUtils {
    public static int dpToPx(float dp) {
        float density = App.getInstance().getAppContext().getResources().getDisplayMetrics().density;
        // Adding 0.5 before truncating rounds to the nearest pixel: 10 dp at density 2.75 gives
        // 27.5 + 0.5 = 28.
        return (int) (dp * density + 0.5f);
    }


    /**
     * Calculates the spacing between items in a grid layout.
     */
    public static int getGridSpacing(float edgeMargin, int columns) {
        Point size = getScreenSize();
        int width = size.x;

        int gaps = columns - 1;

        // The width left after one edgeMargin per column is split across columns - 1 gaps: 1080
        // px, margin 300, 3 columns gives 180 / 2 = 90.
        float startingWidth = width - edgeMargin * columns;
        return (int) (startingWidth / gaps);
    }

    public static int getMaxScreenSize() {
        Point size = getScreenSize();
        float maxWidth = Math.max(size.x, size.y);
        return Math.round(maxWidth);
    }

    public static int getScaledWidth(float edgeMargin, double proportion) {
        Point size = getScreenSize();
        int width = size.x;

        // A margin is taken from both sides before scaling: 1080 px, margin 40, proportion 0.5
        // gives 1000 * 0.5 = 500.
        float subtractions = edgeMargin * 2;
        float physicalWidth = width - subtractions;
        return (int) (physicalWidth * proportion);
    }

    private static Point getScreenSize() {
        WindowManager windowManager = (WindowManager) App.getInstance().getAppContext().getSystemService(Context.WINDOW_SERVICE);
        Display display = windowManager.getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        return size;
    }

}
