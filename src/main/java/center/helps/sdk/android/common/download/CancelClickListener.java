/*
 * Stops a download when the cancel button on its progress dialog is pressed, finding the
 * downloader in the manager's map by the package name held in the download info.
 */
package center.helps.sdk.android.common.download;

import android.content.DialogInterface;

final class CancelClickListener implements DialogInterface.OnClickListener {
    
    final DownloadManager manager;
    final DownloadInfo info;
    
    CancelClickListener(DownloadManager manager, DownloadInfo info) {
        this.manager = manager;
        this.info = info;
    }
    
    @Override
    public final void onClick(DialogInterface dialogInterface, int which) {
        // With no downloader registered for this package the click is ignored, so the dialog stays
        // open and no status is reported.
        Downloader downloader = manager.downloaders.get(info.packageName);
        if (downloader != null) {
            downloader.stop();
            manager.dialogShown = false;
            dialogInterface.dismiss();
            if (manager.statusListener != null) {
                manager.statusListener.onChangeStat(-102, "cancel");
            }
        }
    }
}
