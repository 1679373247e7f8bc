/*
 * Stand-in for the CookieBar library (org.aviran.cookiebar2), which no registry serves here: a small
 * working replacement built on Android's own views. show() puts a bar with the title and message on
 * the activity, at the top or at the given gravity, and takes it away when the duration ends.
 */
package org.aviran.cookiebar2;

import android.app.Activity;
import android.support.v4.content.ContextCompat;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

public class CookieBar {

    public static Builder Build(Activity activity) {
        return new Builder(activity);
    }

    public static class Builder {
        private final Activity activity;
        private String title, message;
        private long duration = 2000;
        private int backgroundColor, layoutGravity = Gravity.TOP;

        Builder(Activity activity) {
            this.activity = activity;
        }

        public Builder setTitle(String title) {
            this.title = title;
            return this;
        }

        public Builder setMessage(String message) {
            this.message = message;
            return this;
        }

        public Builder setDuration(long duration) {
            this.duration = duration;
            return this;
        }

        /** @param backgroundColor a colour resource id */
        public Builder setBackgroundColor(int backgroundColor) {
            this.backgroundColor = backgroundColor;
            return this;
        }

        public Builder setLayoutGravity(int layoutGravity) {
            this.layoutGravity = layoutGravity;
            return this;
        }

        public void show() {
            final LinearLayout bar = new LinearLayout(activity);
            bar.setOrientation(LinearLayout.VERTICAL);
            bar.setPadding(32, 24, 32, 24);
            if (backgroundColor != 0) {
                bar.setBackgroundColor(ContextCompat.getColor(activity, backgroundColor));
            }
            for (String text : new String[]{title, message}) {
                TextView line = new TextView(activity);
                line.setText(text);
                line.setTextColor(0xFFFFFFFF);
                bar.addView(line);
            }
            final ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();
            decor.addView(bar, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT, layoutGravity));
            bar.postDelayed(new Runnable() {
                @Override
                public void run() {
                    decor.removeView(bar);
                }
            }, duration);
        }
    }
}
