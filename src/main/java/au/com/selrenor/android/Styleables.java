/*
 * Public aliases of the generated R.styleable arrays, grouped so custom views can read their
 * attributes by the documented indexes.
 */
package au.com.selrenor.android;

/**
 * The attribute arrays of the custom views, read by index after obtainStyledAttributes. They are
 * R.styleable's arrays of the declare-styleables in values/attrs.xml, whose attribute order gives
 * the indexes:
 * ProfileTextView 0 icon, 1 text; ExpandTextView 0 "show less" label, 1 collapsed line count,
 * 2 "show more" label; SelrenorRatingBar 0 clickable, 1 star count, 2 filled star, 3 empty star,
 * 4 star size, 5 star margin, 6 initial rating.
 */
public final class Styleables {

    public static final int[] ProfileTextView = R.styleable.ProfileTextView;

    public static final int[] ExpandTextView = R.styleable.ExpandTextView;

    public static final int[] SelrenorRatingBar = R.styleable.SelrenorRatingBar;

    /**
     * Private so the holder is never instantiated; it only carries static arrays.
     */
    private Styleables() {
    }
}
