/*
 * Runs inside the container activity started by ActivityUtil.start. When created, it makes the
 * window full-screen and portrait without a title, shows a WebDialog for the main page, and lets
 * showHelp be called again.
 */
package center.helps.sdk.android;

import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;

import center.helps.sdk.android.common.ActivityControl;
import center.helps.sdk.android.common.WebDialog;

final class WebDialogControl extends ActivityControl {
    final HelpsCenter center;
    final String url;
    final DialogListener listener;

    WebDialogControl(HelpsCenter center, String url, DialogListener listener) {
        this.center = center;
        this.url = url;
        this.listener = listener;
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Window features must be requested before any content is set, so this comes ahead of the
        // dialog.
        activity.requestWindowFeature(Window.FEATURE_NO_TITLE);
        activity.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        WebDialog dialog = new WebDialog(activity, url, listener);

        dialog.setOnDismissListener(new DismissListener(this));
        dialog.show();

        // Reset as soon as the dialog is shown, not when it is dismissed.
        center.canShow = true;
    }
}
