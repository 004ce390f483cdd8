/*
 * Turns download messages into UI on the main thread: what 1 drives a loading spinner and a
 * per-URL progress dialog, 2 starts installation, and any other code reports failure. Dialogs are
 * cached in the manager's progressDialogs map and shown only while dialogShown is set, so the
 * cancel and hide listeners decide whether progress stays visible.
 */
package center.helps.sdk.android.common.download;

import android.app.ProgressDialog;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.Window;

import center.helps.sdk.android.common.ToastUtil;

final class ProgressHandler extends Handler {
    
    final DownloadManager manager;
    
    ProgressHandler(DownloadManager manager, Looper looper) {
        super(looper);
        this.manager = manager;
    }

    @Override
    public final void handleMessage(Message message) {
        // The spinner is built once per map and cached under "loading" so every message can reach
        // it.
        ProgressDialog dialog = manager.progressDialogs.get("loading");
        if (dialog == null) {
            dialog = new ProgressDialog(manager.context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setMessage("Loading...");
            manager.progressDialogs.put("loading", dialog);
        }

        switch(message.what) {
            // Every code other than 1 and 2 counts as a failure: a toast is always shown, but the
            // listener hears -101 only for negative codes.
            default:
                if (manager.showCancelButton) {
                    dialog.dismiss();
                }

                ToastUtil.showMessage(manager.context, DownloadManager.downloadFailedLabel);
                if (manager.statusListener != null && message.what < 0) {
                    if (dialog != null && dialog.isShowing()) {
                        dialog.dismiss();
                    }

                    manager.statusListener.onChangeStat(-101, "download fail");
                }
                break;
            case 2:
                // The message carries the package name, which installApk uses to find the
                // downloader's file.
                String packageName = (String)message.obj;
                if (packageName != null) {
                    manager.installApk(packageName);
                }
                break;
            case 1:
                DownloadInfo info = (DownloadInfo)message.obj;
                // With no info only the spinner shows; once info arrives the spinner is dismissed
                // in favour of the progress bar.
                if (info == null) {
                    dialog.show();
                } else {
                    dialog.dismiss();
                    if (info != null) {
                        ProgressDialog progressDialog = manager.progressDialogs.get(info.getDownloadUrl());
                        if (progressDialog == null) {
                            progressDialog = new ProgressDialog(manager.context);
                            progressDialog.setCancelable(false);
                            progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
                            progressDialog.setTitle(DownloadManager.downloadingLabel + " " + info.getAppName());
                            progressDialog.setProgress(0);
                            // Sizes are shown in KB: a total of 2,097,152 bytes gives a max of
                            // 2048.
                            int total = (int) (info.getTotalSize() / 1024L);
                            progressDialog.setMax(total);
                            progressDialog.setMessage(DownloadManager.fileSizeLabel + total + "KB");
                            if (manager.showCancelButton) {
                                // The listeners find the downloader through the info's package
                                // name.
                                progressDialog.setButton(DownloadManager.cancelDownloadLabel, new CancelClickListener(manager, info));
                            }

                            if (manager.showBackgroundButton) {
                                progressDialog.setButton2(DownloadManager.backgroundLabel, new HideClickListener(manager, info));
                            }

                            manager.progressDialogs.put(info.getDownloadUrl(), progressDialog);
                            if (manager.dialogShown) {
                                progressDialog.show();
                            }
                        } else {
                            if (manager.dialogShown) {
                                progressDialog.show();
                            }

                            // A new dialog starts at 0; only later messages for the same URL move
                            // the bar, in KB like the max.
                            progressDialog.setProgress((int) (info.getCompeleteSize() / 1024));
                        }

                        // Once the download is complete the dialog is closed and dropped from the
                        // map, so a new download of the same URL gets a fresh dialog.
                        if (info.getCompeleteSize() >= info.getTotalSize() && progressDialog != null) {
                            progressDialog.dismiss();
                            manager.progressDialogs.remove(info.getDownloadUrl());
                        }
                    }
                }
        }

    }
}
