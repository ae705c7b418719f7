// Stand-in for Play In-App Review (com.google.android.play:review): the token of one review flow.
package com.google.android.play.core.review;

public abstract class ReviewInfo {
}
