/*
 * Stand-in for the AwesomeDialog library (com.awesomedialog.blennersilva.awesomedialoglibrary),
 * which no registry serves here: a small working replacement on Android's own Dialog. It shows an
 * icon in a coloured circle, the title and the message; colours and icons are resource ids.
 */
package com.awesomedialog.blennersilva.awesomedialoglibrary;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.support.v4.content.ContextCompat;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

public abstract class AwesomeDialogBuilder<T extends AwesomeDialogBuilder<T>> {

    protected final Context context;
    protected final Dialog dialog;
    protected final LinearLayout layout;
    private final ImageView icon;
    private final TextView title, message;

    public AwesomeDialogBuilder(Context context) {
        this.context = context;
        dialog = new Dialog(context);
        layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setPadding(32, 32, 32, 32);
        icon = new ImageView(context);
        title = new TextView(context);
        message = new TextView(context);
        layout.addView(icon, new LinearLayout.LayoutParams(96, 96));
        layout.addView(title);
        layout.addView(message);
        dialog.setContentView(layout);
    }

    @SuppressWarnings("unchecked")
    private T self() {
        return (T) this;
    }

    public T setTitle(String text) {
        title.setText(text);
        return self();
    }

    public T setMessage(String text) {
        message.setText(text);
        return self();
    }

    public T setColoredCircle(int color) {
        GradientDrawable circle = new GradientDrawable();
        circle.setShape(GradientDrawable.OVAL);
        circle.setColor(ContextCompat.getColor(context, color));
        icon.setBackground(circle);
        return self();
    }

    public T setDialogIconAndColor(int iconRes, int color) {
        icon.setImageResource(iconRes);
        icon.setColorFilter(ContextCompat.getColor(context, color));
        return self();
    }

    public T setCancelable(boolean cancelable) {
        dialog.setCancelable(cancelable);
        return self();
    }

    public T show() {
        dialog.show();
        return self();
    }

    public T hide() {
        dialog.hide();
        return self();
    }
}
