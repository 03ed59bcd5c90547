// Stand-in for Play Core's ReviewInfo (com.google.android.play:core, not served by any registry):
// the token of one review flow, with nothing in it.
package com.google.android.play.core.review;

public final class ReviewInfo {
    ReviewInfo() {
    }
}
