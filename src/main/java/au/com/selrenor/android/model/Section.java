/*
 * A titled group of items for a list screen, with a comparator and a sort weight. setTitleKey
 * stores the key and finds titleResId by comparing the key with the text of each known string
 * resource. If none matches, titleResId becomes -1. titleResId is public, but each call to
 * setTitleKey overwrites it. isEmpty treats null items the same as an empty list.
 */
package au.com.selrenor.android.model;

import android.content.Context;

import au.com.selrenor.android.App;
import au.com.selrenor.android.R;
import au.com.selrenor.android.merchant.detail.model.Merchant;

import java.util.ArrayList;
import java.util.Comparator;

public class Section<T> {
    public String label; // Section label to show on UI.
    public ArrayList<T> items;
    /**
     * The comparator is typed on Merchant whatever T is.
     */
    public Comparator<Merchant> comparator;
    public float sortWeight;
    public int titleResId;
    /**
     * Kept private so every change goes through setTitleKey, which keeps titleResId in step with
     * the key.
     */
    private String titleKey;

    // Maps the title key to its string resource, or -1 if none matches.
    // Called whenever the title key is set.
    private int resolveTitleResId(Context context) {
        // Each check compares the key with the resource's text in the current locale, so a key
        // written in another language will not match. A null key fails every equals call and gives
        // -1. The resources are tried top to bottom, so if two resources have the same text the
        // first one wins.
        if (context.getString(R.string.home_trending_11).equals(titleKey)) {
            return R.string.home_trending_11;
        } else if (context.getString(R.string.home_new_7).equals(titleKey)) {
            return R.string.home_new_7;
        } else if (context.getString(R.string.home_pledge_partners_10).equals(titleKey)) {
            return R.string.home_pledge_partners_10;
        } else if (context.getString(R.string.home_foodollars).equals(titleKey)) {
            return R.string.home_foodollars;
        } else if (context.getString(R.string.home_collection).equals(titleKey)) {
            return R.string.home_collection;
        } else if (context.getString(R.string.home_feedback).equals(titleKey)) {
            return R.string.home_feedback;
        } else if (context.getString(R.string.home_refer_5).equals(titleKey)) {
            return R.string.home_refer_5;
        } else if (context.getString(R.string.home_suggest_merchant_9).equals(titleKey)) {
            return R.string.home_suggest_merchant_9;
        } else if (context.getString(R.string.home_nearby_4).equals(titleKey)) {
            return R.string.home_nearby_4;
        } else if (context.getString(R.string.home_cuisine_2).equals(titleKey)) {
            return R.string.home_cuisine_2;
        } else if (context.getString(R.string.home_braze_1).equals(titleKey)) {
            return R.string.home_braze_1;
        } else if (context.getString(R.string.home_braze_3).equals(titleKey)) {
            return R.string.home_braze_3;
        } else if (context.getString(R.string.home_braze_5).equals(titleKey)) {
            return R.string.home_braze_5;
        } else if (context.getString(R.string.home_braze_6).equals(titleKey)) {
            return R.string.home_braze_6;
        } else if (context.getString(R.string.home_braze_8).equals(titleKey)) {
            return R.string.home_braze_8;
        } else if (context.getString(R.string.home_braze_9).equals(titleKey)) {
            return R.string.home_braze_9;
        } else if (context.getString(R.string.home_braze_12).equals(titleKey)) {
            return R.string.home_braze_12;
        } else if (context.getString(R.string.home_braze_13).equals(titleKey)) {
            return R.string.home_braze_13;
        } else if (context.getString(R.string.home_braze_14).equals(titleKey)) {
            return R.string.home_braze_14;
        } else if (context.getString(R.string.home_braze_15).equals(titleKey)) {
            return R.string.home_braze_15;
        } else if (context.getString(R.string.home_braze_16).equals(titleKey)) {
            return R.string.home_braze_16;
        }
        // -1 marks a key that matches none of the listed resources.
        return -1;
    }

    public String getTitleKey() {
        return titleKey;
    }

    public boolean isEmpty() {
        // A null list counts as empty, so callers need no null check of their own.
        return null == items || items.isEmpty();
    }

    public void setTitleKey(String titleKey) {
        this.titleKey = titleKey;
        // The application context from App is used, so App must be set up before this is called.
        titleResId = resolveTitleResId(App.getInstance().getAppContext());
    }
}
