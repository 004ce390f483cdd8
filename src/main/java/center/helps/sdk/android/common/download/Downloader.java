/*
 * Fetches one APK over HTTP on its own thread into dir/package_version.apk and reports to a
 * Handler. It sends what=1 at the start and with the DownloadInfo after each chunk, 2 with the
 * package name when finished, and -1 on an I/O error. The constructor reuses a saved row only if
 * that row has the same URL. download() skips the transfer when the saved sizes and the file
 * length all show a finished file. stop() ends the loop without a final message, and hide()
 * silences per-chunk progress.
 */
package center.helps.sdk.android.common.download;

import android.content.Context;
import android.os.Handler;

import center.helps.sdk.android.common.CommonUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

final class Downloader implements Runnable {
    final Context context;
    final String url;
    final String packageName;
    final Handler handler;
    final File file;
    final DownloadInfo info;
    volatile boolean running;
    volatile boolean stopped;
    volatile boolean hidden;

    Downloader(Context context, String appName, String url, String dir, String version, String packageName,
               String userId, Handler handler) {
        this.context = context;
        this.url = url;
        this.packageName = packageName;
        this.handler = handler;
        // For example, dir "/cache", package "com.x" and version "1.0" give /cache/com.x_1.0.apk.
        this.file = new File(dir, packageName + "_" + version + ".apk");
        DownloadInfo saved = DownloadDBHelper.getInstance(context).getInfoByPackage(packageName);
        this.info = saved != null && url.equals(saved.getDownloadUrl()) ? saved
                : new DownloadInfo(packageName, url, appName, userId);
    }

    /**
     * Returns 2 when the file already holds a finished download, and 1 when a thread was started
     * or is already running. For example, with totalSize 5000, compeleteSize 5000 and a file of
     * 5000 bytes it returns 2. If the file is 4000 bytes, it downloads again.
     */
    int download() {
        if (info.getTotalSize() > 0 && info.getCompeleteSize() >= info.getTotalSize()
                && file.length() == info.getTotalSize())
            return 2;
        if (!running) {
            running = true;
            stopped = false;
            new Thread(this).start();
        }
        return 1;
    }

    File getFile() {
        return file;
    }

    void stop() {
        stopped = true;
    }

    void hide() {
        hidden = true;
    }

    @Override
    public final void run() {
        // Each run restarts from byte 0: compeleteSize is reset and the file is overwritten.
        handler.sendEmptyMessage(1);
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(url).openConnection();
            if (conn.getResponseCode() != HttpURLConnection.HTTP_OK)
                throw new IOException("HTTP " + conn.getResponseCode());
            // An unknown length gives -1, and then download()'s totalSize > 0 test never treats
            // the file as finished.
            info.totalSize = conn.getContentLengthLong();
            info.compeleteSize = 0;
            // Saved before the transfer so the row carries the new total. It is saved again after
            // the last chunk.
            DownloadDBHelper.getInstance(context).saveInfo(info);
            file.getParentFile().mkdirs();
            try (InputStream in = conn.getInputStream(); OutputStream out = new FileOutputStream(file)) {
                byte[] buffer = new byte[8192];
                // stopped is checked before each read, so stop() takes effect after at most one
                // more 8 KB chunk.
                for (int n; !stopped && (n = in.read(buffer)) != -1; ) {
                    out.write(buffer, 0, n);
                    info.compeleteSize += n;
                    if (!hidden)
                        handler.obtainMessage(1, info).sendToTarget();
                }
            }
            // A stopped download sends neither 2 nor -1 and leaves the row saved with 0 completed
            // bytes.
            if (stopped)
                return;
            DownloadDBHelper.getInstance(context).saveInfo(info);
            handler.obtainMessage(2, packageName).sendToTarget();
        } catch (IOException e) {
            CommonUtil.logd("Downloader", url + ":" + e);
            // An error that follows stop() is logged but not sent as -1.
            if (!stopped)
                handler.sendEmptyMessage(-1);
        } finally {
            // Cleared in finally so a later download() can start a new thread after success, error
            // or stop.
            running = false;
            if (conn != null)
                conn.disconnect();
        }
    }
}
