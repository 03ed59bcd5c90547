/*
 * A plain mutable holder with no checks; any field may be left at its default of null or 0.
 */
package au.com.selrenor.android.model;

/**
 * A coach-marker message and the screen rectangle it points at (left, top, right, bottom in
 * pixels), as MerchantProfileCoachMarkerView.setMarker draws it.
 */
public class CoachMarker {
    public String message;
    public int left;
    public int top;
    public int right;
    public int bottom;
}
