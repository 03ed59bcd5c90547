/*
 * Sorts merchants by trending score, highest first, by subtracting the left score from the right.
 */
package au.com.selrenor.android.home.sort;

import au.com.selrenor.android.merchant.detail.model.Merchant;

import java.util.Comparator;

public class ScoreComparator implements Comparator<Merchant> {

    @Override
    public int compare(Merchant lhs, Merchant rhs) {
        return rhs.getTrendingScore() - lhs.getTrendingScore();
    }
}
