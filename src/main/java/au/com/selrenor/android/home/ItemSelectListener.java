/*
 * Callback receiving a selected item's position and id.
 */
package au.com.selrenor.android.home;

public interface ItemSelectListener {
    void onItemSelected(int position, long id);
}
