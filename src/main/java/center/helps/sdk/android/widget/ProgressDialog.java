/*
 * Full-screen translucent dialog with a centred spinner and an optional white 14sp caption on a
 * rounded dark panel. The panel has 15dp padding and 6dp corners, and its fill is black at alpha
 * 200 of 255, about 78% opaque. The outer layout only centres the panel.
 */
package center.helps.sdk.android.widget;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

public class ProgressDialog extends BaseDialog {

    public ProgressDialog(Context context, String loadingText) {
        super(context, android.R.style.Theme_Translucent_NoTitleBar);
        // The window feature must be requested before setContentView, or Android throws an
        // AndroidRuntimeException.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setGravity(Gravity.CENTER);
        int padding = ViewUtil.dip2px(15);
        layout.setPadding(padding, padding, padding, padding);
        ViewUtil.setBackground(layout, ViewUtil.dip2px(6), Color.TRANSPARENT, Color.TRANSPARENT, Color.argb(200, 0, 0, 0));
        layout.addView(new ProgressBar(context));
        // A null or empty text leaves only the spinner.
        if (!TextUtils.isEmpty(loadingText))
            layout.addView(ViewUtil.getTextView(context, loadingText, "#ffffff", 14));

        LinearLayout root = new LinearLayout(context);
        root.setGravity(Gravity.CENTER);
        root.addView(layout);
        setContentView(root);
    }
}
