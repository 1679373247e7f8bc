/*
 * Stand-in for the AppRatingDialog library (com.stepstone.apprating), which no registry serves
 * here: a small working replacement on Android's own AlertDialog. It shows the title, the
 * description, the stars, a comment box and three buttons, which call the activity's
 * RatingDialogListener. Colours are resource ids.
 */
package com.stepstone.apprating;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.PorterDuff;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.ContextCompat;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import com.stepstone.apprating.listener.RatingDialogListener;

public class AppRatingDialog {

    private final AlertDialog dialog;

    private AppRatingDialog(AlertDialog dialog) {
        this.dialog = dialog;
    }

    public void show() {
        dialog.show();
    }

    public static class Builder {
        private String positive, negative, neutral, title, description, hint;
        private int defaultRating, numberOfStars = 5;
        private int starColor, noteDescriptionTextColor, titleTextColor, descriptionTextColor, hintTextColor, commentTextColor;

        public Builder setPositiveButtonText(String text) { positive = text; return this; }

        public Builder setNegativeButtonText(String text) { negative = text; return this; }

        public Builder setNeutralButtonText(String text) { neutral = text; return this; }

        public Builder setDefaultRating(int rating) { defaultRating = rating; return this; }

        public Builder setTitle(String text) { title = text; return this; }

        public Builder setDescription(String text) { description = text; return this; }

        public Builder setStarColor(int color) { starColor = color; return this; }

        /**
         * The note colour is kept but never used, since this stub shows no note under the stars,
         * unlike the library, which shows one for the chosen star.
         */
        public Builder setNoteDescriptionTextColor(int color) { noteDescriptionTextColor = color; return this; }

        public Builder setTitleTextColor(int color) { titleTextColor = color; return this; }

        public Builder setDescriptionTextColor(int color) { descriptionTextColor = color; return this; }

        public Builder setHint(String text) { hint = text; return this; }

        public Builder setHintTextColor(int color) { hintTextColor = color; return this; }

        public Builder setCommentTextColor(int color) { commentTextColor = color; return this; }

        public Builder setNumberOfStars(int stars) { numberOfStars = stars; return this; }

        public AppRatingDialog create(FragmentActivity activity) {
            final RatingDialogListener listener = (RatingDialogListener) activity;
            LinearLayout layout = new LinearLayout(activity);
            layout.setOrientation(LinearLayout.VERTICAL);
            layout.setPadding(32, 32, 32, 32);
            // The background is a fixed dark colour and the padding fixed pixels, whatever the
            // app's theme, unlike the library, whose dialog follows the theme.
            layout.setBackgroundColor(0xFF263238);
            TextView tv_title = new TextView(activity);
            tv_title.setText(title);
            // Each colour id goes to ContextCompat.getColor as it stands, so one left unset stays
            // 0 and throws Resources.NotFoundException, where the library falls back to its own
            // colours.
            tv_title.setTextColor(ContextCompat.getColor(activity, titleTextColor));
            TextView tv_description = new TextView(activity);
            tv_description.setText(description);
            tv_description.setTextColor(ContextCompat.getColor(activity, descriptionTextColor));
            final RatingBar stars = new RatingBar(activity);
            stars.setNumStars(numberOfStars);
            stars.setStepSize(1);
            stars.setRating(defaultRating);
            stars.getProgressDrawable().setColorFilter(ContextCompat.getColor(activity, starColor), PorterDuff.Mode.SRC_ATOP);
            final EditText comment = new EditText(activity);
            comment.setHint(hint);
            comment.setHintTextColor(ContextCompat.getColor(activity, hintTextColor));
            comment.setTextColor(ContextCompat.getColor(activity, commentTextColor));
            comment.setBackgroundColor(0xFFFFFFFF);
            layout.addView(tv_title);
            layout.addView(tv_description);
            layout.addView(stars, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT));
            layout.addView(comment);
            AlertDialog dialog = new AlertDialog.Builder(activity)
                    .setView(layout)
                    .setPositiveButton(positive, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface d, int which) {
                            listener.onPositiveButtonClicked((int) stars.getRating(), comment.getText().toString());
                        }
                    })
                    .setNegativeButton(negative, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface d, int which) {
                            listener.onNegativeButtonClicked();
                        }
                    })
                    .setNeutralButton(neutral, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface d, int which) {
                            listener.onNeutralButtonClicked();
                        }
                    })
                    .create();
            return new AppRatingDialog(dialog);
        }
    }
}
