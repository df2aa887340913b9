// Stand-in for Play in-app review's ReviewInfo (not served): there is no store here, so none is
// ever handed out.
package com.google.android.play.core.review;

public class ReviewInfo {
}
