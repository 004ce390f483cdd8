/*
 * Dismisses a dialog only if it exists and is still showing, so running it for a missing or
 * already closed dialog does nothing.
 */
package center.helps.sdk.android.common;

import android.app.Dialog;

final class ProgressHider implements Runnable {
    final Dialog dialog;

    ProgressHider(Dialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public final void run() {
        if (dialog != null && dialog.isShowing())
            dialog.dismiss();
    }
}
