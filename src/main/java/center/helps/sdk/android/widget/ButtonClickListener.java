/*
 * ConfirmDialog button handler. It does not call the listener directly. It posts a message to the
 * dialog's handler whose what is the button id and whose obj is the listener.
 */
package center.helps.sdk.android.widget;

import android.content.DialogInterface;
import android.view.View;

final class ButtonClickListener implements View.OnClickListener {
    final ConfirmDialog dialog;
    final int which;
    final DialogInterface.OnClickListener listener;

    ButtonClickListener(ConfirmDialog dialog, int which, DialogInterface.OnClickListener listener) {
        this.dialog = dialog;
        this.which = which;
        this.listener = listener;
    }

    @Override
    public final void onClick(View view) {
        dialog.handler.obtainMessage(which, listener).sendToTarget();
    }
}
