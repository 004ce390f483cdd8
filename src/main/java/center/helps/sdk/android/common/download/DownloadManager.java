/*
 * Coordinates app-package downloads: start either resumes a downloader already held for the
 * package, asks the user through a confirm dialog, or begins at once, and each path ends in
 * startDownload or installApk. Downloaders and progress dialogs live in maps that ProgressHandler
 * and the click listeners read and change directly, along with the dialog and button flags. A
 * status listener set by init receives numeric states with short text tags along the way; init
 * must run before start for its flags to affect the dialogs.
 */
package center.helps.sdk.android.common.download;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import center.helps.sdk.android.common.CommonUtil;
import center.helps.sdk.android.widget.ConfirmDialog;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

public class DownloadManager {
  /**
   * Keyed by package name; entries stay after a download ends, so a later start for the same
   * package reuses that downloader instead of asking again.
   */
  Map<String, Downloader> downloaders = new HashMap<>();
  /**
   * Holds the spinner under "loading" and each progress bar under its download URL.
   */
  Map<String, ProgressDialog> progressDialogs = new HashMap<>();
  Context context;
  /**
   * ProgressHandler shows progress dialogs only while this is true, and the cancel and hide
   * listeners clear it.
   */
  boolean dialogShown = false;
  boolean showCancelButton = true;
  private boolean showConfirm = true;
  boolean showBackgroundButton = true;
  /**
   * Bound to the main looper so progress messages from the downloader are handled on the UI
   * thread, where dialogs can be touched.
   */
  private Handler handler = new ProgressHandler(this, Looper.getMainLooper());
  DownloadStatusListener statusListener = null;
  private static volatile DownloadManager instance;
  
  private static String noticeTitle = "Notice";
  private static String readyMessage = "Ready to download";
  private static String cancelText = "Cancel";
  private static String continueText = "Continue";
  private static String versionLabel = "Version";
  static String downloadingLabel = "Downloading";
  static String fileSizeLabel = "File size";
  static String cancelDownloadLabel = "Cancel download";
  static String backgroundLabel = "Running in the background";
  static String downloadFailedLabel = "Download failed";

  /**
   * Reports 2 "finish" even when the package or file is missing, but launches the system installer
   * and reports 3 "setuping" only when the downloaded file exists.
   */
  final void installApk(String packageName) {
    if (statusListener != null) {
      statusListener.onChangeStat(2, "finish");
    }
    if (packageName != null && downloaders.containsKey(packageName)) {
      File file = downloaders.get(packageName).getFile();
      if (file.exists()) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setDataAndType(
            Uri.parse("file://" + file.toString()),
            "application/vnd.android.package-archive");
        context.startActivity(intent);
        if (statusListener != null) {
          statusListener.onChangeStat(3, "setuping");
        }
      }
    }
  }

  final void startDownload(Context context, String appName, String downloadUrl,
      String downloadDir, String version, String packageName) {
    Downloader downloader = new Downloader(context, appName, downloadUrl, downloadDir, version,
        packageName, "", handler);
    downloaders.put(packageName, downloader);
    // State 2 leads straight to installation, as it does in ProgressHandler; any other state is
    // forwarded with the tag "loading".
    int state = downloader.download();
    if (state == 2) {
      installApk(packageName);
    } else if (statusListener != null) {
      statusListener.onChangeStat(state, "loading");
    }
  }

  public void start(Context context, String appName, String downloadUrl, String downloadDir,
      String version, String packageName) {
    // Stored for ProgressHandler's dialogs and for the installer intent in installApk.
    this.context = context;
    dialogShown = true;
    // Dropping old dialogs makes ProgressHandler build fresh ones against the context just stored.
    progressDialogs.clear();
    Downloader downloader = downloaders.get(packageName);
    if (statusListener != null) {
      statusListener.onChangeStat(0, "start");
    }

    // A known package resumes its existing downloader without showing the confirm dialog.
    if (downloader != null) {
      int state = downloader.download();
      if (state == 2) {
        installApk(packageName);
      } else if (statusListener != null) {
        statusListener.onChangeStat(state, "loading");
      }
    } else if (showConfirm) {
      ConfirmDialog dialog = new ConfirmDialog(context);
      dialog.setCancelable(false);
      dialog.setTitle(noticeTitle);
      dialog.setMessage(readyMessage + appName + "\n" + versionLabel + version);
      if (showCancelButton) {
        dialog.setNegativeButton(cancelText, new DeclineClickListener(this));
      }
      dialog.setPositiveButton(continueText, new ContinueClickListener(this, context, appName, downloadUrl, downloadDir, version, packageName));
      dialog.show();
    } else {
      startDownload(context, appName, downloadUrl, downloadDir, version, packageName);
    }
  }
  
  /**
   * Double-checked locking on the volatile field creates one shared instance; the labels below are
   * reset on every call, so after the first call the Chinese-language labels replace the English
   * defaults.
   */
  public static DownloadManager getInstance() {
    if (instance == null) {
      synchronized (DownloadManager.class) {
        if (instance == null) {
          instance = new DownloadManager();
        }
      }
    }
    noticeTitle = "下载提示";
    readyMessage = "准备下载";
    cancelText = "取消";
    continueText = "继续";
    versionLabel = "软件版本";
    downloadingLabel = "正在下载";
    fileSizeLabel = "软件大小";
    cancelDownloadLabel = "取消下载";
    backgroundLabel = "后台运行";
    downloadFailedLabel = "下载失败";
    return instance;
  }

  /**
   * Returns this so it can be chained after getInstance.
   */
  public DownloadManager init(boolean showCancel, boolean confirm, boolean showBackground, DownloadStatusListener listener) {
    showCancelButton = showCancel;
    showConfirm = confirm;
    showBackgroundButton = showBackground;
    statusListener = listener;
    return this;
  }

  public static void setupComplete(Context context, Uri uri) {
    // For a URI like package:com.example.app the trimmed scheme-specific part is com.example.app,
    // which is used to find the stored download record.
    String packageName = uri.getSchemeSpecificPart().trim();
    DownloadInfo info = DownloadDBHelper.getInstance(context).getInfoByPackage(packageName);
    CommonUtil.logd("DownloadManager", packageName + "=" + info);
    // Reports only when the record's getIsSend is at most 0 and its downloaded size has reached
    // the total size.
    if (info != null && info.getIsSend() <= 0) {
      if (info.getCompeleteSize() >= info.getTotalSize()) {
        String url = new StringBuilder("http://api.installs.example/?act=Convert.install&deviceId=")
            .append(CommonUtil.getDeviceUuid(context)).append("&userId=").append(info.getUserId())
            .append("&packageName=").append(packageName).toString();
        new InstallReport(url, DownloadDBHelper.getInstance(context), info).get();
      }
    }
  }
}
