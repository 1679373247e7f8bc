/*
 * Stand-in for the AppRatingDialog library (com.stepstone.apprating), which no registry serves
 * here: what the dialog's buttons call on the activity that shows it.
 */
package com.stepstone.apprating.listener;

public interface RatingDialogListener {
    void onPositiveButtonClicked(int rate, String comment);

    void onNegativeButtonClicked();

    void onNeutralButtonClicked();
}
