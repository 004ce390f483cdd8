/*
 * Shows progress dialogs and short toasts. One static field holds the progress dialog.
 * showProgressDialog overwrites it, so hideProgressDialog dismisses only the most recent one. The
 * hide runs on the main looper, so it may be called from any thread.
 */
package center.helps.sdk.android.common;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import center.helps.sdk.android.widget.ProgressDialog;

public class ToastUtil {
    static ProgressDialog progressDialog;

    public static void showProgressDialog(Context context, String msg) {
        progressDialog = new ProgressDialog(context, msg);
        progressDialog.show();
    }

    public static void hideProgressDialog() {
        new Handler(Looper.getMainLooper()).post(new ProgressHider(progressDialog));
    }

    public static void showMessage(Context context, String msg) {
        Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
    }
}
