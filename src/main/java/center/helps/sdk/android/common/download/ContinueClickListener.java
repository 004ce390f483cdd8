/*
 * Positive-button handler of the download confirmation: it dismisses the dialog, then starts the
 * download.
 */
package center.helps.sdk.android.common.download;

import android.content.Context;
import android.content.DialogInterface;

final class ContinueClickListener implements DialogInterface.OnClickListener {
    final DownloadManager manager;
    final Context context;
    final String appName;
    final String downloadUrl;
    final String downloadDir;
    final String version;
    final String packageName;

    /**
     * Keeps every argument that startDownload needs, because the click comes after the call that
     * built the dialog. The app name, URL, folder, version and package are passed through
     * unchanged.
     */
    ContinueClickListener(DownloadManager manager, Context context, String appName, String downloadUrl,
                          String downloadDir, String version, String packageName) {
        this.manager = manager;
        this.context = context;
        this.appName = appName;
        this.downloadUrl = downloadUrl;
        this.downloadDir = downloadDir;
        this.version = version;
        this.packageName = packageName;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int which) {
        dialogInterface.dismiss();
        // Dismissing first means the confirmation is already gone when the download begins
        // reporting its status.
        manager.startDownload(context, appName, downloadUrl, downloadDir, version, packageName);
    }
}
