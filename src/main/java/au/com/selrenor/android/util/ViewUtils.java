/*
 * Caches found views per root in a SparseArray kept in the root's tag, so repeat lookups skip
 * findViewById. A tag that holds any other object fails the cast. The result is cast unchecked to
 * the caller's type.
 */
package au.com.selrenor.android.util;

import android.util.SparseArray;
import android.view.View;

public class ViewUtils {
	/**
	 * Find a view from the given view id
	 * caches the found views on tags
	 * Make sure that you do pass unique view id on the layout
	 */
	@SuppressWarnings("unchecked")
	public static <T extends View> T findView(final View root, final int viewId) {
		// The cache occupies the root's tag, so the root must not use setTag for anything else. An
		// id that is not found is looked up again on every call.
		SparseArray<View> cache = (SparseArray<View>) root.getTag();
		if(cache == null) {
			cache = new SparseArray<View>();
			root.setTag(cache);
		}
		
		View view = cache.get(viewId);
		if(view == null) {
			view = root.findViewById(viewId);
			cache.put(viewId, view);
		}
		
		return (T) view;
	}
}
