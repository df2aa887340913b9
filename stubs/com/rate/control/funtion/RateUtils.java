// Stand-in for the rating library's dialog (com.rate.control, not served): a small working dialog
// built in code with five stars, a feedback field, a submit button and a "Maybe later" button.
package com.rate.control.funtion;

import android.app.Activity;
import android.app.Dialog;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RatingBar;

import com.rate.control.CallbackListener;

public class RateUtils {
    public static Dialog showRateDialogWithReason(Activity activity, CallbackListener listener) {
        Dialog dialog = new Dialog(activity);
        LinearLayout root = new LinearLayout(activity);
        root.setOrientation(LinearLayout.VERTICAL);
        RatingBar ratingBar = new RatingBar(activity);
        ratingBar.setNumStars(5);
        ratingBar.setStepSize(1f);
        EditText feedback = new EditText(activity);
        feedback.setHint("Tell us why");
        Button submit = new Button(activity);
        submit.setText("Submit");
        Button later = new Button(activity);
        later.setText("Maybe later");
        LinearLayout.LayoutParams wrap = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        root.addView(ratingBar, wrap);
        root.addView(feedback);
        root.addView(submit);
        root.addView(later);
        submit.setOnClickListener(v -> {
            dialog.dismiss();
            listener.onRating(ratingBar.getRating(), feedback.getText().toString());
        });
        later.setOnClickListener(v -> {
            dialog.dismiss();
            listener.onMaybeLater();
        });
        dialog.setContentView(root);
        dialog.show();
        return dialog;
    }
}
