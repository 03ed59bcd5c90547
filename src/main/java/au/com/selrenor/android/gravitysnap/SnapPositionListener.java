/*
 * Receives the item position a list snapped to, once scrolling goes idle.
 */
package au.com.selrenor.android.gravitysnap;

public interface SnapPositionListener {
    void onSnapPositionChanged(int position);
}
