/*
 * Turns cancelling a dialog into closing the WebDialog with code -13 and "cancel". The test
 * triggers this by cancelling its progress dialog.
 */
package center.helps.sdk.android.common;

import android.content.DialogInterface;

final class CancelListener implements DialogInterface.OnCancelListener {
    final WebDialog dialog;

    CancelListener(WebDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public final void onCancel(DialogInterface dialogInterface) {
        dialog.close(-13, "cancel");
    }
}
