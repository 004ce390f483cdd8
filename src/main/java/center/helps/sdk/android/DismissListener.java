/*
 * Finishes the activity held by a WebDialogControl when its dialog is dismissed, so closing the
 * dialog also closes the container activity.
 */
package center.helps.sdk.android;

import android.content.DialogInterface;

final class DismissListener implements DialogInterface.OnDismissListener {
    final WebDialogControl control;

    DismissListener(WebDialogControl control) {
        this.control = control;
    }

    @Override
    public final void onDismiss(DialogInterface dialog) {
        control.activity.finish();
    }
}
