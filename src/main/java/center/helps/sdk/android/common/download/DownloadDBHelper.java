/*
 * SQLite store of download progress, one row per package: URL, app name, user id, completed and
 * total byte counts, and the isSend flag. Rows are read by package name. They are written with
 * replace-on-conflict, so saving a package again overwrites its row instead of adding one. One
 * helper per process is built on the application context, so it does not hold on to the activity
 * that first asked for it.
 */
package center.helps.sdk.android.common.download;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

final class DownloadDBHelper extends SQLiteOpenHelper {
    private static DownloadDBHelper instance;

    private DownloadDBHelper(Context context) {
        super(context, "helps_download.db", null, 1);
    }

    /**
     * Synchronized so that the download thread and the UI thread calling this at the same time
     * share a single helper.
     */
    static synchronized DownloadDBHelper getInstance(Context context) {
        if (instance == null)
            instance = new DownloadDBHelper(context.getApplicationContext());
        return instance;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // package_name is the primary key, which is what makes saveInfo's CONFLICT_REPLACE act as
        // an upsert.
        db.execSQL("CREATE TABLE download_info (package_name TEXT PRIMARY KEY, download_url TEXT, app_name TEXT,"
                + " user_id TEXT, complete_size INTEGER, total_size INTEGER, is_send INTEGER)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    /**
     * Returns null when the package has no row. The finally block closes the cursor even on that
     * early return.
     */
    DownloadInfo getInfoByPackage(String packageName) {
        Cursor cursor = getReadableDatabase().rawQuery("SELECT download_url, app_name, user_id, complete_size,"
                + " total_size, is_send FROM download_info WHERE package_name = ?", new String[] { packageName });
        try {
            if (!cursor.moveToFirst())
                return null;
            // The column indexes follow the order of the SELECT list: URL, app name, user id,
            // complete size, total size, is_send.
            DownloadInfo info = new DownloadInfo(packageName, cursor.getString(0), cursor.getString(1), cursor.getString(2));
            info.compeleteSize = cursor.getLong(3);
            info.totalSize = cursor.getLong(4);
            info.isSend = cursor.getInt(5);
            return info;
        } finally {
            cursor.close();
        }
    }

    void saveInfo(DownloadInfo info) {
        ContentValues values = new ContentValues();
        values.put("package_name", info.packageName);
        values.put("download_url", info.downloadUrl);
        values.put("app_name", info.appName);
        values.put("user_id", info.userId);
        values.put("complete_size", info.compeleteSize);
        values.put("total_size", info.totalSize);
        values.put("is_send", info.isSend);
        getWritableDatabase().insertWithOnConflict("download_info", null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }
}
