// Stand-in for Play's ReviewInfo: the handle that one review request gives and a launch takes.
package com.google.android.play.core.review;

public class ReviewInfo {

    ReviewInfo() {
    }
}
