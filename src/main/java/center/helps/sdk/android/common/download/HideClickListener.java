/*
 * Sends a download to the background when the progress dialog's background button is pressed: the
 * downloader found by the info's package name is hidden and the dialog closed.
 */
package center.helps.sdk.android.common.download;

import android.content.DialogInterface;

final class HideClickListener implements DialogInterface.OnClickListener {
    
    final DownloadManager manager;
    final DownloadInfo info;
    
    HideClickListener(DownloadManager manager, DownloadInfo info) {
        this.manager = manager;
        this.info = info;
    }
    
    @Override
    public final void onClick(DialogInterface dialogInterface, int which) {
        Downloader downloader = manager.downloaders.get(info.packageName);
        if (downloader != null) {
            downloader.hide();
            // Clearing the flag keeps ProgressHandler from showing the progress dialog again on
            // later updates.
            manager.dialogShown = false;
            dialogInterface.dismiss();
        }
    }
}
