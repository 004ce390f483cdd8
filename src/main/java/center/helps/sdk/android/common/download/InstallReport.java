/*
 * Install report request: when the server answers with retcode 0, it sets isSend to 1 and saves
 * the row. Other codes leave the row unchanged.
 */
package center.helps.sdk.android.common.download;

import center.helps.sdk.android.common.NetData;

final class InstallReport extends NetData<Object> {
    final DownloadDBHelper db;
    final DownloadInfo info;

    InstallReport(String url, DownloadDBHelper db, DownloadInfo info) {
        super(url);
        this.db = db;
        this.info = info;
    }

    @Override
    protected final void onComplete(int retcode, String retmsg, Object data) {
        if (retcode == 0) {
            info.isSend = 1;
            db.saveInfo(info);
        }
    }
}
