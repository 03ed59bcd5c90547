package au.com.selrenor.android.gravitysnap;

import android.view.View;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.PagerSnapHelper;

/**
 * Extension of {@link PagerSnapHelper} to work with custom gravity. Supports the same
 * parameters as {@link GravitySnapHelper}.
 */
public class GravityPagerSnapHelper extends PagerSnapHelper {

    /**
     * All snapping logic lives in this delegate. This class only routes the PagerSnapHelper overrides to it.
     */
    private final GravitySnapHelper helper;

    public GravityPagerSnapHelper(int gravity, boolean snapToEdge, SnapPositionListener snapListener,
                                  int offset) {
        helper = new GravitySnapHelper(gravity, snapToEdge, snapListener, offset);
    }

    /**
     * Creates a helper with the given offset and gravity that does not snap to edges
     * and has no snap position listener.
     */
    public GravityPagerSnapHelper(int offset, int gravity) {
        // Argument order differs here: offset comes first in this constructor but last in the
        // four-argument one.
        this(gravity, false, null, offset);
    }

    @Override
    public void attachToRecyclerView(RecyclerView recyclerView) throws IllegalStateException {
        // The layout manager must be set before attachToRecyclerView is called, because a missing one fails the
        // instanceof test and throws. GridLayoutManager extends LinearLayoutManager, so it is
        // excluded explicitly. A null recyclerView skips the check.
        if (recyclerView != null && (!(recyclerView.getLayoutManager() instanceof LinearLayoutManager) ||
                recyclerView.getLayoutManager() instanceof GridLayoutManager)) {
            throw new IllegalStateException("GravityPagerSnapHelper needs a RecyclerView with a LinearLayoutManager");
        }
        // This runs before super.attachToRecyclerView so the fling listener is already cleared.
        helper.attachToRecyclerView(recyclerView);
        super.attachToRecyclerView(recyclerView);
    }

    @Override
    public int[] calculateDistanceToFinalSnap(RecyclerView.LayoutManager layoutManager,
                   View targetView) {
        return helper.calculateDistanceToFinalSnap(layoutManager, targetView);
    }

    @Override
    public View findSnapView(RecyclerView.LayoutManager layoutManager) {
        return helper.findSnapView(layoutManager);
    }
}
