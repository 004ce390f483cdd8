/*
 * Handler on the looper it is given that maps message code -11 to a back step and -12 to closing
 * the WebDialog; any other code is ignored.
 */
package center.helps.sdk.android.common;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

/**
 * WebDialog builds it on the main looper and passes it to the JavaScript bridge, so these calls
 * run on the UI thread.
 */
final class DialogHandler extends Handler {
    final WebDialog dialog;

    DialogHandler(WebDialog dialog, Looper looper) {
        super(looper);
        this.dialog = dialog;
    }

    @Override
    public final void handleMessage(Message msg) {
        switch (msg.what) {
            case -11:
                dialog.handleBack(-11, "goBack");
                break;
            case -12:
                dialog.close(-12, "closePage");
                break;
        }
    }
}
