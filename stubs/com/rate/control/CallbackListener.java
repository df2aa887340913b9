// Stand-in for the rating library's callback (com.rate.control, not served).
package com.rate.control;

public interface CallbackListener {
    void onMaybeLater();

    void onRating(float rating, String feedback);
}
