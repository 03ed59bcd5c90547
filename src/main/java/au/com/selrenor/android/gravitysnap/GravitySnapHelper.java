package au.com.selrenor.android.gravitysnap;

import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.w;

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
     * Extra offset subtracted in {@link #distanceToEnd}.
     */
    private int offset;

    /**
     * Snap position listener.
     */
    private SnapPositionListener snapListener;

    /**
     * Scroll listener to check when scrolling has stopped and when snap occurs.
     */
    private RecyclerView.u scrollListener = new RecyclerView.u() {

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
    private w verticalHelper;
    private w horizontalHelper;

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
            // This is cleared first. GravityPagerSnapHelper calls this method before super.b, so
            // the fling listener is already null when super.b runs.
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
     * {@link RecyclerView.p} is aligned to the gravity {Gravity.START | Gravity.END |
     * Gravity.BOTTOM | Gravity.TOP}.
     *
     * @param layoutManager the {@link RecyclerView.p} to query for the snap view
     * @param targetView    the targetView that is currently in the process of snapping.
     * @return the x and y distance to the final snap position from the caller view, may be 0 but
     * will not be {@code null}.
     */
    public int[] calculateDistanceToFinalSnap(RecyclerView.p layoutManager,
                                              View targetView) {
        int[] out = new int[2];
        // Each axis is computed on its own, and an axis whose check is false contributes 0. offset
        // enters only through distanceToEnd, including when distanceToStart redirects there under
        // RTL.
        if (layoutManager.v()) {
            if (gravity == Gravity.START) {
                out[0] = distanceToEnd(targetView, getHorizontalHelper(layoutManager), false);
            } else {
                out[0] = distanceToStart(targetView, getHorizontalHelper(layoutManager), false);
            }
        } else {
            out[0] = 0;
        }

        if (layoutManager.w()) {
            if (gravity == Gravity.TOP) {
                out[1] = distanceToEnd(targetView, getVerticalHelper(layoutManager), false);
            } else {
                out[1] = distanceToStart(targetView, getVerticalHelper(layoutManager), false);
            }
        } else {
            out[1] = 0;
        }
        return out;
    }

    /**
     * Finds the snap view to snap to based on the gravity value
     *
     * @param layoutManager the {@link RecyclerView.p} to query for the snap view.
     * @return the snap view to snap to, based on the gravity value. Can be {@code null} if the
     * layout manager is not a {@link LinearLayoutManager} or no view qualifies.
     */
    public View findSnapView(RecyclerView.p layoutManager) {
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
    private w getHorizontalHelper(RecyclerView.p layoutManager) {
        // The helper is cached on the first call. Later calls return it even if a different
        // layoutManager is passed.
        if (horizontalHelper == null) {
            horizontalHelper = w.a(layoutManager);
        }
        return horizontalHelper;
    }

    /**
     * Returns the vertical helper for this LayoutManager. Lazily created.
     *
     * @param layoutManager helper will be attached to this
     * @return created or already instantiated helper for vertical scrolling
     */
    private w getVerticalHelper(RecyclerView.p layoutManager) {
        if (verticalHelper == null) {
            verticalHelper = w.c(layoutManager);
        }
        return verticalHelper;
    }


    /**
     * Find distance to start snap view. In RTL the result of {@link #distanceToEnd} is used.
     *
     * @param targetView The currently focused view
     * @param helper     Either vertical or horizontal helper
     * @param debug      true when called back from {@link #distanceToEnd}, so it is not redirected again
     * @return calculated distance (in pixels) to the final snap position from the caller view
     */
    private int distanceToStart(View targetView, w helper, boolean debug) {

        // The debug flag stops the RTL redirect from bouncing back. Without it, the two methods
        // would call each other until the stack overflows.
        if (isRtl && !debug) {
            return distanceToEnd(targetView, helper, true);
        }

        // find distance to start
        return helper.d(targetView) - helper.i();
    }

    /**
     * Find distance to end snap view, minus the offset. In RTL the result of
     * {@link #distanceToStart} is used.
     *
     * @param targetView The currently focused view
     * @param helper     Either vertical or horizontal helper
     * @param debug      true when called back from {@link #distanceToStart}, so it is not redirected again
     * @return calculated distance (in pixels) to the final snap position from the caller view
     */
    private int distanceToEnd(View targetView, w helper, boolean debug) {

        if (isRtl && !debug) {
            return distanceToStart(targetView, helper, true);
        }

        // find distance to end
        return helper.g(targetView) - helper.m() - offset;
    }

    /**
     * Find start snap view.
     * Valid for LTR and RTL layout manager orientation.
     *
     * @param layoutManager RecyclerView layout manager
     * @param helper        Either vertical or horizontal helper
     * @return start view to which we should snap
     */
    private View findStartSnapView(RecyclerView.p layoutManager, w helper) {
        if (layoutManager instanceof LinearLayoutManager) {
            LinearLayoutManager linearLayoutManager = (LinearLayoutManager) layoutManager;
            boolean reverseLayout = linearLayoutManager.y2();
            int position = reverseLayout ?
                    linearLayoutManager.m2() :
                    linearLayoutManager.j2();

            // displacement is 1, or h3() for a GridLayoutManager. For example, an h3() of 3 makes
            // the fallback skip three positions.
            int displacement = 1;
            if (layoutManager instanceof GridLayoutManager)
                displacement += ((GridLayoutManager) layoutManager).h3() - 1;
            if (position == RecyclerView.NO_POSITION) return null;

            View currentView = layoutManager.N(position);

            float distance = isRtl ?
                    helper.n() - helper.g(currentView) :
                    helper.d(currentView);
            // This is float division, so an e() of 0 yields Infinity or NaN instead of throwing,
            // and NaN fails the 0.5 test. Example: distance 60 with e() of 100 gives 0.6, so
            // currentView is chosen.
            float threshold = distance / helper.e(currentView);

            boolean endLast = reverseLayout ?
                    linearLayoutManager.f2() == 0 :
                    linearLayoutManager.k2() == layoutManager.j0() - 1;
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
                    layoutManager.N(position - displacement) :
                    layoutManager.N(position + displacement);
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
    private View findEndSnapView(RecyclerView.p layoutManager, w helper) {
        if (layoutManager instanceof LinearLayoutManager) {
            LinearLayoutManager linearLayoutManager = (LinearLayoutManager) layoutManager;
            boolean reverseLayout = linearLayoutManager.y2();
            int position = reverseLayout ?
                    linearLayoutManager.j2() :
                    linearLayoutManager.m2();

            int displacement = 1;
            if (layoutManager instanceof GridLayoutManager)
                displacement += ((GridLayoutManager) layoutManager).h3() - 1;
            if (position == RecyclerView.NO_POSITION) return null;

            View currentView = layoutManager.N(position);
            float distance = isRtl ?
                    helper.d(currentView) :
                    helper.n() - helper.g(currentView);
            float threshold = distance / helper.e(currentView);

            boolean startLast = reverseLayout ?
                    linearLayoutManager.k2() == layoutManager.j0() - 1 :
                    linearLayoutManager.f2() == 0;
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
                    layoutManager.N(position + displacement) :
                    layoutManager.N(position - displacement);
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
        RecyclerView.p layoutManager = recyclerView.getLayoutManager();
        if (layoutManager instanceof LinearLayoutManager) {
            // START and TOP report f2(), while END and BOTTOM report k2().
            if (gravity == Gravity.START || gravity == Gravity.TOP)
                return ((LinearLayoutManager) layoutManager).f2();
            else if (gravity == Gravity.END || gravity == Gravity.BOTTOM)
                return ((LinearLayoutManager) layoutManager).k2();
        }
        return RecyclerView.NO_POSITION;
    }
}
