package au.com.selrenor.android.gravitysnap;

import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.OrientationHelper;

import java.util.Locale;

/**
 * Computes snap views and snap distances for a LinearLayoutManager according to gravity.
 * GravityPagerSnapHelper delegates its snapping calls to an instance of this class.
 */
class GravitySnapHelper {

    /**
     * Position to start snapping.
     */
    private int gravity;

    /**
     * Extra offset subtracted in {@link #distanceToStart}.
     */
    private int offset;

    /**
     * Snap position listener.
     */
    private SnapPositionListener snapListener;

    /**
     * Scroll listener to check when scrolling has stopped and when snap occurs.
     */
    private RecyclerView.OnScrollListener scrollListener = new RecyclerView.OnScrollListener() {

        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            super.onScrollStateChanged(recyclerView, newState);
            // SETTLING clears snapped. The callback therefore fires only if findSnapView found a
            // view after the last SETTLING transition and before IDLE.
            if (newState == RecyclerView.SCROLL_STATE_SETTLING) snapped = false; // settling has started
            if (newState == RecyclerView.SCROLL_STATE_IDLE && snapped && snapListener != null) {
                int position = getSnapPosition(recyclerView);
                // getSnapPosition gives NO_POSITION for layouts other than LinearLayoutManager. No
                // callback fires then, but snapped is still cleared.
                if (position != RecyclerView.NO_POSITION) {
                    snapListener.onSnapPositionChanged(position);
                }
                snapped = false;
            }
        }
    };

    /**
     * Both helpers are created lazily on first use and kept for the lifetime of this object.
     */
    private OrientationHelper verticalHelper;
    private OrientationHelper horizontalHelper;

    /**
     * Whether to snap to the edge view once the list end is reached
     */
    private boolean snapToEdge;

    /**
     * Flag if a snap view was found
     */
    private boolean snapped;

    /**
     * Flag to establish RTL layout direction
     */
    private boolean isRtl;

    /**
     * Getting layout direction of the default locale
     *
     * @return true when RTL, otherwise false
     */
    private boolean isRtl() {
        return TextUtils.getLayoutDirectionFromLocale(Locale.getDefault()) == View.LAYOUT_DIRECTION_RTL;
    }

    /**
     * Constructor for GravitySnapHelper.
     *
     * @param gravity      Gravity value as a final int
     *                     [Gravity.START] or [Gravity.END]<br/>
     *                     [Gravity.TOP] or [Gravity.BOTTOM]
     * @throws IllegalArgumentException if gravity is not Gravity.START or Gravity.END or
     *                                  Gravity.TOP or Gravity.BOTTOM
     */
    public GravitySnapHelper(int gravity, boolean snapToEdge,
                             SnapPositionListener snapListener) {
        // Only these four exact constants pass. Combinations such as START | TOP, and Gravity.LEFT
        // or RIGHT (values distinct from START and END), throw.
        if (gravity != Gravity.START && gravity != Gravity.END &&
                gravity != Gravity.BOTTOM && gravity != Gravity.TOP) {
            throw new IllegalArgumentException("Invalid gravity value. Use START | END" +
                    " | BOTTOM | TOP constants");
        }
        this.snapToEdge = snapToEdge;
        this.gravity = gravity;
        this.snapListener = snapListener;
    }

    /**
     * The three-argument constructor leaves offset at 0.
     */
    public GravitySnapHelper(int gravity, boolean snapToEdge, SnapPositionListener snapListener,
                             int offset) {
        this(gravity, snapToEdge, snapListener);
        this.offset = offset;
    }


    /**
     * Prepares the provided RecyclerView: clears its fling listener, resolves the layout
     * direction for START or END gravity and adds the scroll listener when a snap listener is set.
     * Does nothing when {@code recyclerView} is {@code null}.
     *
     * @param recyclerView The RecyclerView instance to which you want to add this helper.
     */
    public void attachToRecyclerView(RecyclerView recyclerView) {
        if (recyclerView != null) {
            // This is cleared first. GravityPagerSnapHelper calls this method before super.attachToRecyclerView, so
            // the fling listener is already null when super.attachToRecyclerView runs.
            recyclerView.setOnFlingListener(null);
            // check layout direction only for LEFT or RIGHT gravity
            if (gravity == Gravity.START || gravity == Gravity.END) {
                // isRtl is read once from the default locale, at attach time. Vertical gravities
                // keep it false, and later locale changes are not picked up.
                isRtl = isRtl();
            }
            // The scroll listener is added only when a listener was passed at construction.
            // snapListener has no setter, so this cannot change afterwards.
            if (snapListener != null) {
                recyclerView.addOnScrollListener(scrollListener);
            }
        }
    }

    /**
     * Calculates the distance to the final snap position when the view corresponding to the provided
     * {@link RecyclerView.LayoutManager} is aligned to the gravity {Gravity.START | Gravity.END |
     * Gravity.BOTTOM | Gravity.TOP}.
     *
     * @param layoutManager the {@link RecyclerView.LayoutManager} to query for the snap view
     * @param targetView    the targetView that is currently in the process of snapping.
     * @return the x and y distance to the final snap position from the caller view, may be 0 but
     * will not be {@code null}.
     */
    public int[] calculateDistanceToFinalSnap(RecyclerView.LayoutManager layoutManager,
                                              View targetView) {
        int[] out = new int[2];
        // Each axis is computed on its own, and an axis whose check is false contributes 0. offset
        // enters only through distanceToStart, including when distanceToEnd redirects there under
        // RTL.
        if (layoutManager.canScrollHorizontally()) {
            if (gravity == Gravity.START) {
                out[0] = distanceToStart(targetView, getHorizontalHelper(layoutManager), false);
            } else {
                out[0] = distanceToEnd(targetView, getHorizontalHelper(layoutManager), false);
            }
        } else {
            out[0] = 0;
        }

        if (layoutManager.canScrollVertically()) {
            if (gravity == Gravity.TOP) {
                out[1] = distanceToStart(targetView, getVerticalHelper(layoutManager), false);
            } else {
                out[1] = distanceToEnd(targetView, getVerticalHelper(layoutManager), false);
            }
        } else {
            out[1] = 0;
        }
        return out;
    }

    /**
     * Finds the snap view to snap to based on the gravity value
     *
     * @param layoutManager the {@link RecyclerView.LayoutManager} to query for the snap view.
     * @return the snap view to snap to, based on the gravity value. Can be {@code null} if the
     * layout manager is not a {@link LinearLayoutManager} or no view qualifies.
     */
    public View findSnapView(RecyclerView.LayoutManager layoutManager) {
        View snapView = null;
        if (layoutManager instanceof LinearLayoutManager) {
            if (gravity == Gravity.TOP) {
                snapView = findStartSnapView(layoutManager, getVerticalHelper(layoutManager));
            } else if (gravity == Gravity.BOTTOM) {
                snapView = findEndSnapView(layoutManager, getVerticalHelper(layoutManager));
            } else if (gravity == Gravity.START) {
                snapView = findStartSnapView(layoutManager, getHorizontalHelper(layoutManager));
            } else if (gravity == Gravity.END) {
                snapView = findEndSnapView(layoutManager, getHorizontalHelper(layoutManager));
            }
        }
        // remember whether a snap view was found
        snapped = snapView != null;
        return snapView;
    }

    /**
     * Returns the horizontal helper for this LayoutManager. Lazily created.
     *
     * @param layoutManager helper will be attached to this
     * @return created or already instantiated helper for horizontal scrolling
     */
    private OrientationHelper getHorizontalHelper(RecyclerView.LayoutManager layoutManager) {
        // The helper is cached on the first call. Later calls return it even if a different
        // layoutManager is passed.
        if (horizontalHelper == null) {
            horizontalHelper = OrientationHelper.createHorizontalHelper(layoutManager);
        }
        return horizontalHelper;
    }

    /**
     * Returns the vertical helper for this LayoutManager. Lazily created.
     *
     * @param layoutManager helper will be attached to this
     * @return created or already instantiated helper for vertical scrolling
     */
    private OrientationHelper getVerticalHelper(RecyclerView.LayoutManager layoutManager) {
        if (verticalHelper == null) {
            verticalHelper = OrientationHelper.createVerticalHelper(layoutManager);
        }
        return verticalHelper;
    }


    /**
     * Find distance to end snap view. In RTL the result of {@link #distanceToStart} is used.
     *
     * @param targetView The currently focused view
     * @param helper     Either vertical or horizontal helper
     * @param redirected true when called back from {@link #distanceToStart}, so it is not redirected again
     * @return calculated distance (in pixels) to the final snap position from the caller view
     */
    private int distanceToEnd(View targetView, OrientationHelper helper, boolean redirected) {

        // The redirected flag stops the RTL redirect from bouncing back. Without it, the two methods
        // would call each other until the stack overflows.
        if (isRtl && !redirected) {
            return distanceToStart(targetView, helper, true);
        }

        // find distance to end
        return helper.getDecoratedEnd(targetView) - helper.getEndAfterPadding();
    }

    /**
     * Find distance to start snap view, minus the offset. In RTL the result of
     * {@link #distanceToEnd} is used.
     *
     * @param targetView The currently focused view
     * @param helper     Either vertical or horizontal helper
     * @param redirected true when called back from {@link #distanceToEnd}, so it is not redirected again
     * @return calculated distance (in pixels) to the final snap position from the caller view
     */
    private int distanceToStart(View targetView, OrientationHelper helper, boolean redirected) {

        if (isRtl && !redirected) {
            return distanceToEnd(targetView, helper, true);
        }

        // find distance to start
        return helper.getDecoratedStart(targetView) - helper.getStartAfterPadding() - offset;
    }

    /**
     * Find start snap view.
     * Valid for LTR and RTL layout manager orientation.
     *
     * @param layoutManager RecyclerView layout manager
     * @param helper        Either vertical or horizontal helper
     * @return start view to which we should snap
     */
    private View findStartSnapView(RecyclerView.LayoutManager layoutManager, OrientationHelper helper) {
        if (layoutManager instanceof LinearLayoutManager) {
            LinearLayoutManager linearLayoutManager = (LinearLayoutManager) layoutManager;
            boolean reverseLayout = linearLayoutManager.getReverseLayout();
            int position = reverseLayout ?
                    linearLayoutManager.findLastVisibleItemPosition() :
                    linearLayoutManager.findFirstVisibleItemPosition();

            // displacement is 1, or getSpanCount() for a GridLayoutManager. For example, a getSpanCount() of 3 makes
            // the fallback skip three positions.
            int displacement = 1;
            if (layoutManager instanceof GridLayoutManager)
                displacement += ((GridLayoutManager) layoutManager).getSpanCount() - 1;
            if (position == RecyclerView.NO_POSITION) return null;

            View currentView = layoutManager.findViewByPosition(position);

            float distance = isRtl ?
                    helper.getTotalSpace() - helper.getDecoratedStart(currentView) :
                    helper.getDecoratedEnd(currentView);
            // This is float division, so a getDecoratedMeasurement() of 0 yields Infinity or NaN instead of throwing,
            // and NaN fails the 0.5 test. Example: distance 60 with getDecoratedMeasurement() of 100 gives 0.6, so
            // currentView is chosen.
            float threshold = distance / helper.getDecoratedMeasurement(currentView);

            boolean endLast = reverseLayout ?
                    linearLayoutManager.findFirstCompletelyVisibleItemPosition() == 0 :
                    linearLayoutManager.findLastCompletelyVisibleItemPosition() == layoutManager.getItemCount() - 1;
            // Past 0.5 and away from the end, currentView is returned. At the end, snapToEdge
            // keeps currentView; otherwise the result is null. Below 0.5, the view displacement
            // positions further on is returned, or further back in reverse layout.
            if (threshold > 0.5f && !endLast) {
                return currentView;

            } else if (snapToEdge && endLast) {
                return currentView;

            } else if (endLast) {
                return null;
            }
            return reverseLayout ?
                    layoutManager.findViewByPosition(position - displacement) :
                    layoutManager.findViewByPosition(position + displacement);
        }
        return null;
    }

    /**
     * Find end snap view.
     * Valid for LTR and RTL layout manager orientation.
     *
     * @param layoutManager RecyclerView layout manager
     * @param helper        Either vertical or horizontal helper
     * @return end view to which we should snap
     */
    private View findEndSnapView(RecyclerView.LayoutManager layoutManager, OrientationHelper helper) {
        if (layoutManager instanceof LinearLayoutManager) {
            LinearLayoutManager linearLayoutManager = (LinearLayoutManager) layoutManager;
            boolean reverseLayout = linearLayoutManager.getReverseLayout();
            int position = reverseLayout ?
                    linearLayoutManager.findFirstVisibleItemPosition() :
                    linearLayoutManager.findLastVisibleItemPosition();

            int displacement = 1;
            if (layoutManager instanceof GridLayoutManager)
                displacement += ((GridLayoutManager) layoutManager).getSpanCount() - 1;
            if (position == RecyclerView.NO_POSITION) return null;

            View currentView = layoutManager.findViewByPosition(position);
            float distance = isRtl ?
                    helper.getDecoratedEnd(currentView) :
                    helper.getTotalSpace() - helper.getDecoratedStart(currentView);
            float threshold = distance / helper.getDecoratedMeasurement(currentView);

            boolean startLast = reverseLayout ?
                    linearLayoutManager.findLastCompletelyVisibleItemPosition() == layoutManager.getItemCount() - 1 :
                    linearLayoutManager.findFirstCompletelyVisibleItemPosition() == 0;
            // This mirrors findStartSnapView with start and end swapped. The fallback steps back
            // by displacement, or forward in reverse layout.
            if (threshold > 0.5f && !startLast) {
                return currentView;

            } else if (snapToEdge && startLast) {
                return currentView;

            } else if (startLast) {
                return null;
            }
            return reverseLayout ?
                    layoutManager.findViewByPosition(position + displacement) :
                    layoutManager.findViewByPosition(position - displacement);
        }
        return null;
    }

    /**
     * Get currently focused snap position
     *
     * @param recyclerView RecyclerView
     * @return current snapped position
     */
    private int getSnapPosition(RecyclerView recyclerView) {
        RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
        if (layoutManager instanceof LinearLayoutManager) {
            // START and TOP report findFirstCompletelyVisibleItemPosition(), while END and BOTTOM report findLastCompletelyVisibleItemPosition().
            if (gravity == Gravity.START || gravity == Gravity.TOP)
                return ((LinearLayoutManager) layoutManager).findFirstCompletelyVisibleItemPosition();
            else if (gravity == Gravity.END || gravity == Gravity.BOTTOM)
                return ((LinearLayoutManager) layoutManager).findLastCompletelyVisibleItemPosition();
        }
        return RecyclerView.NO_POSITION;
    }
}
