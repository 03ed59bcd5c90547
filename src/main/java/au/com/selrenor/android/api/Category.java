/*
 * Maps a numeric category id from the API, together with a venue's tag ids and name, to an enum
 * constant. Each constant carries a string resource for its title and two drawable resources for
 * its map icon. fromCategoryId is the only lookup: it refines the Food id using tags and the name,
 * matches other ids directly, and falls back to Others.
 */
package au.com.selrenor.android.api;

import android.text.TextUtils;

import au.com.selrenor.android.R;

import java.util.Set;

/**
 * Categories that are used to show the default icons.
 */
public enum Category {

    /**
     * Food and Western share the same icon drawables. Ids are not in declaration order, so match
     * on categoryId, never on ordinal.
     */
    Food(1, R.string.category_title_food, R.drawable.map_icon_western, R.drawable
            .map_icon_western_default),
    Bar(10, R.string.category_title_bar,R.drawable.map_icon_bar, R.drawable.map_icon_bar_default),
    Asian(11, R.string.category_title_asian, R.drawable.map_icon_asian, R.drawable
            .map_icon_asian_default),
    Cafe(12, R.string.category_title_cafe, R.drawable.map_icon_cafe, R.drawable
            .map_icon_cafe_default),
    Western(13, R.string.category_title_western, R.drawable.map_icon_western, R.drawable
            .map_icon_western_default),
    Fine_Dining(14, R.string.category_title_fine_dining, R.drawable.map_icon_fine_dining, R
            .drawable.map_icon_fine_dining_default),
    Entertainment(2, R.string.category_title_entertainment, R.drawable.map_icon_entertainment, R
            .drawable.map_icon_entertainment_default),
    Services(3, R.string.category_title_services, R.drawable.map_icon_massage,
            R.drawable.map_icon_massage_default),
    Shopping(4, R.string.category_title_shopping, R.drawable.map_icon_shopping, R
            .drawable.map_icon_shopping_default),
    Holiday(5, R.string.category_title_holiday, R.drawable.map_icon_holiday, R
            .drawable.map_icon_holiday_default),
    Others(6, R.string.category_title_others, R.drawable.map_icon_others, R.drawable
            .map_icon_others_default);

    /**
     * Id the server uses for this category; fromCategoryId compares the incoming id against it.
     */
    public final int categoryId;
    public final int titleRes;
    public final int iconRes;
    public final int defaultIconRes;

	Category(int categoryId, int titleRes, int iconRes, int defaultIconRes) {
        this.categoryId = categoryId;
        this.titleRes = titleRes;
        this.iconRes = iconRes;
        this.defaultIconRes = defaultIconRes;
    }

    /**
     * The Food check tests the argument, not the loop variable, so for id 1 the first pass decides
     * the result. Tag 38 gives Cafe, then any listed Asian tag gives Asian, then tag 119 gives
     * Bar; because they are checked in that order, a venue with both 38 and 114 is Cafe. With no
     * tag match, a name of at least three characters after trimming gives Fine_Dining. Otherwise
     * it returns the loop's current constant, which is Food since Food is first in values(). Any
     * other id returns the constant with that id, or Others if none has it (e.g. 7).
     */
    public static Category fromCategoryId(int categoryId, Set<Integer> tags, String venueName) {
        for (Category category : Category.values()) {
            if (categoryId == Category.Food.categoryId) {
                //Cafe
                if (tags.contains(38)) {
                    return Category.Cafe;
                } else if (tags.contains(114) || //Asian tags
                        tags.contains(37) ||
                        tags.contains(46) ||
                        tags.contains(47) ||
                        tags.contains(49) ||
                        tags.contains(61) ||
                        tags.contains(105) ||
                        tags.contains(65)) {
                    return Category.Asian;
                } else if (tags.contains(119)) { //Bar
                    return Category.Bar;
                } else {
                    if (!TextUtils.isEmpty(venueName) && venueName.trim().length() >= 3){
                        return Category.Fine_Dining;
                    }else return category;
                }
            } else if (category.categoryId == categoryId) {
                return category;
            }
        }
        return Category.Others;

    }
}
