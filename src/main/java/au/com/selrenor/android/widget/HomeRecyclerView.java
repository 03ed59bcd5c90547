/*
 * Lets a vertical RecyclerView pass mostly horizontal drags on to its children and intercept the
 * rest. The down position is recorded on ACTION_DOWN and compared on each ACTION_MOVE.
 */
package au.com.selrenor.android.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

import androidx.recyclerview.widget.RecyclerView;

public class HomeRecyclerView extends RecyclerView {

    private float downX = 0.0f;
    private float downY = 0.0f;

    private int touchSlop;

    public HomeRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The system's scaled slop, in pixels, below which a movement does not count as a drag.
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    @Override
    public boolean onInterceptTouchEvent(final MotionEvent ev) {
        // Defaults to intercepting, so every action other than a horizontal move is decided by the
        // parent.
        boolean retVal = true;

        int action = ev.getAction();
        switch (action) {
            case  MotionEvent.ACTION_DOWN : {
                downX = ev.getX();
                downY = ev.getY();
                break;
            }
            case MotionEvent.ACTION_MOVE : {
                float dx = Math.abs(ev.getX() - downX);
                float dy = Math.abs(ev.getY() - downY);
                float diff = Math.abs(dx - dy);

                // Mostly horizontal drags are left to the child views
                if (dx > touchSlop && (diff >= dy || dx > dy)) {
                    retVal = false;
                }
            }
        }

        if (retVal) {
            // Only consulted when not already declined, so RecyclerView still tracks its own
            // scroll state.
            retVal = super.onInterceptTouchEvent(ev);
        }

        return retVal;
    }
}
