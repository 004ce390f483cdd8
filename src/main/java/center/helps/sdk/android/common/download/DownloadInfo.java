/*
 * Mutable record of one package's download. Package, URL, app name and user id are fixed.
 * Downloader updates the byte counters, InstallReport sets isSend to 1, and DownloadDBHelper saves
 * and loads the record.
 */
package center.helps.sdk.android.common.download;

final class DownloadInfo {
    final String packageName;
    final String downloadUrl;
    final String appName;
    final String userId;
    long compeleteSize;
    long totalSize;
    int isSend;

    DownloadInfo(String packageName, String downloadUrl, String appName, String userId) {
        this.packageName = packageName;
        this.downloadUrl = downloadUrl;
        this.appName = appName;
        this.userId = userId;
    }

    String getDownloadUrl() {
        return downloadUrl;
    }

    String getAppName() {
        return appName;
    }

    String getUserId() {
        return userId;
    }

    long getCompeleteSize() {
        return compeleteSize;
    }

    long getTotalSize() {
        return totalSize;
    }

    int getIsSend() {
        return isSend;
    }
}
