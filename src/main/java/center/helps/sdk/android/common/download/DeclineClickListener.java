/*
 * Negative-button handler of the download confirmation. It clears the manager's dialogShown flag
 * and dismisses the dialog. If a status listener is set, it reports -102 with "cancel".
 */
package center.helps.sdk.android.common.download;

import android.content.DialogInterface;

final class DeclineClickListener implements DialogInterface.OnClickListener {
    final DownloadManager manager;

    DeclineClickListener(DownloadManager manager) {
        this.manager = manager;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int which) {
        manager.dialogShown = false;
        dialogInterface.dismiss();
        if (manager.statusListener != null) {
            manager.statusListener.onChangeStat(-102, "cancel");
        }
    }
}
