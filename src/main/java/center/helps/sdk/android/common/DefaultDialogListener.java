/*
 * Fallback DialogListener for a WebDialog that writes each completion code and message to the
 * debug log under "helps.WebDialog".
 */
package center.helps.sdk.android.common;

import center.helps.sdk.android.DialogListener;

final class DefaultDialogListener implements DialogListener {
    final WebDialog dialog;

    DefaultDialogListener(WebDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public final void onComplete(int code, String msg) {
        CommonUtil.logd("helps.WebDialog", "onComplete:" + code + " " + msg);
    }
}
