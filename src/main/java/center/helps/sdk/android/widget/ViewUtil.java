/*
 * Builds the SDK's views in code, without layout resources: dp-to-pixel conversion, centred text
 * views, text buttons and rounded backgrounds with a pressed state.
 */
package center.helps.sdk.android.widget;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

public class ViewUtil {

    public static int dip2px(int dp) {
        // Uses the system display density and rounds to the nearest pixel. At density 2.75, 15dp
        // gives 41.25 + 0.5 = 41 px; at 1.5 it gives 22.5 + 0.5 = 23 px.
        return (int) (dp * Resources.getSystem().getDisplayMetrics().density + 0.5f);
    }

    public static TextView getTextView(Context context, CharSequence text, String color, int sizeSp) {
        TextView view = new TextView(context);
        view.setText(text);
        // color must be a string that Color.parseColor accepts, such as "#ffffff"; otherwise it
        // throws IllegalArgumentException.
        view.setTextColor(Color.parseColor(color));
        view.setTextSize(TypedValue.COMPLEX_UNIT_SP, sizeSp);
        view.setGravity(Gravity.CENTER);
        return view;
    }

    public static TextView getTextButton(Context context, CharSequence text, String color, int sizeSp, int width, int heightDp) {
        TextView button = getTextView(context, text, color, sizeSp);
        // width is taken in pixels or as a LayoutParams constant such as MATCH_PARENT, while the
        // height is given in dp.
        button.setLayoutParams(new LinearLayout.LayoutParams(width, dip2px(heightDp)));
        button.setClickable(true);
        // Border in the text colour, a light grey-blue fill while pressed, and white otherwise.
        setBackground(button, dip2px(3), Color.parseColor(color), Color.parseColor("#d6e2ef"), Color.WHITE);
        return button;
    }

    /** A rounded background: a one-pixel border, and the fill colour of the pressed and of the normal state. */
    public static void setBackground(View view, int radius, int strokeColor, int pressedColor, int normalColor) {
        GradientDrawable drawable = new GradientDrawable();
        drawable.setCornerRadius(radius);
        drawable.setStroke(1, strokeColor);
        // ColorStateList takes the first matching state set. The empty set matches every state, so
        // it must come after state_pressed.
        drawable.setColor(new ColorStateList(
                new int[][] { { android.R.attr.state_pressed }, {} },
                new int[] { pressedColor, normalColor }));
        view.setBackground(drawable);
    }
}
