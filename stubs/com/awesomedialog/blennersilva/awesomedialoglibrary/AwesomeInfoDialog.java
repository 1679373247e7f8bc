/*
 * Stand-in for the AwesomeDialog library's info dialog: the common dialog with a positive and a
 * negative button; a button runs its Closure and closes the dialog.
 */
package com.awesomedialog.blennersilva.awesomedialoglibrary;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.Button;

import com.awesomedialog.blennersilva.awesomedialoglibrary.interfaces.Closure;

public class AwesomeInfoDialog extends AwesomeDialogBuilder<AwesomeInfoDialog> {

    private final Button positive, negative;

    public AwesomeInfoDialog(Context context) {
        super(context);
        positive = new Button(context);
        negative = new Button(context);
        layout.addView(positive);
        layout.addView(negative);
    }

    public AwesomeInfoDialog setPositiveButtonText(String text) {
        positive.setText(text);
        return this;
    }

    public AwesomeInfoDialog setPositiveButtonbackgroundColor(int color) {
        positive.setBackgroundColor(ContextCompat.getColor(context, color));
        return this;
    }

    public AwesomeInfoDialog setPositiveButtonTextColor(int color) {
        positive.setTextColor(ContextCompat.getColor(context, color));
        return this;
    }

    public AwesomeInfoDialog setNegativeButtonText(String text) {
        negative.setText(text);
        return this;
    }

    public AwesomeInfoDialog setNegativeButtonbackgroundColor(int color) {
        negative.setBackgroundColor(ContextCompat.getColor(context, color));
        return this;
    }

    public AwesomeInfoDialog setNegativeButtonTextColor(int color) {
        negative.setTextColor(ContextCompat.getColor(context, color));
        return this;
    }

    public AwesomeInfoDialog setPositiveButtonClick(Closure closure) {
        onClick(positive, closure);
        return this;
    }

    public AwesomeInfoDialog setNegativeButtonClick(Closure closure) {
        onClick(negative, closure);
        return this;
    }

    private void onClick(Button button, final Closure closure) {
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                closure.exec();
                dialog.dismiss();
            }
        });
    }
}
