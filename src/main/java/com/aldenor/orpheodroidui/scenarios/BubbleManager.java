package com.aldenor.orpheodroidui.scenarios;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Shows bubbles, an icon and a title each, stacked at the top of the current screen. A tap on a
 * bubble removes it and opens its intent.
 */
public class BubbleManager {
    public static final BubbleManager instance = new BubbleManager();

    private static final String TAG_BUBBLES = "bubbles";

    public void push(Context context, String title, Drawable drawable, Intent intent) {
        Activity activity = (Activity) context;
        LinearLayout bubbles = bubbles(activity);
        TextView bubble = new TextView(activity);
        bubble.setText(title);
        bubble.setTextColor(Color.WHITE);
        bubble.setBackgroundColor(0xDD000000);
        bubble.setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null);
        bubble.setCompoundDrawablePadding(16);
        bubble.setPadding(16, 8, 16, 8);
        bubble.setOnClickListener(v -> {
            bubbles.removeView(bubble);
            activity.startActivity(intent);
        });
        bubbles.addView(bubble);
    }

    /** The column of bubbles at the top of the screen, added on the first push. */
    private static LinearLayout bubbles(Activity activity) {
        ViewGroup content = activity.findViewById(android.R.id.content);
        LinearLayout bubbles = content.findViewWithTag(TAG_BUBBLES);
        if (bubbles == null) {
            bubbles = new LinearLayout(activity);
            bubbles.setOrientation(LinearLayout.VERTICAL);
            bubbles.setTag(TAG_BUBBLES);
            content.addView(bubbles, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.CENTER_HORIZONTAL));
        }
        return bubbles;
    }
}
