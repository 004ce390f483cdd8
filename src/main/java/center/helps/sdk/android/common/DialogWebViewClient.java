/*
 * Follows page loads in a WebDialog. It shows the progress dialog when a page starts. When a page
 * finishes, it hides the progress dialog and shows the WebView. When the start page itself
 * finishes, it saves that page's cookies to preferences. Any reported load error closes the dialog
 * with code -10.
 */
package center.helps.sdk.android.common;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;

final class DialogWebViewClient extends WebViewClient {
    final WebDialog dialog;

    DialogWebViewClient(WebDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public final void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);
        // Only an exact match with the start URL saves cookies; pages reached by links or
        // redirects do not.
        if (url.equals(dialog.url)) {
            // persist the cookies of the start page for the next session
            CookieSyncManager.createInstance(dialog.context);
            CookieSyncManager.getInstance().sync();
            String cookieStr = CookieManager.getInstance().getCookie(dialog.url);
            // Same preferences name and key that WebDialog.onCreate reads: "helps.WebDialog." plus
            // the host, and "cookies" plus the MD5 of the URL.
            dialog.context.getSharedPreferences("helps.WebDialog." + dialog.host, Context.MODE_PRIVATE)
                    .edit().putString("cookies" + CommonUtil.md5(dialog.url), cookieStr).apply();
            CommonUtil.logd("helps.WebDialog", "CookieStr2:" + (cookieStr == null || "".equals(cookieStr) ? "empty" : "set"));
        }
        if (dialog.progress != null)
            dialog.progress.dismiss();
        // WebDialog keeps the WebView invisible until the first page finishes loading.
        dialog.webView.setVisibility(View.VISIBLE);
    }

    @Override
    public final void onPageStarted(WebView view, String url, Bitmap favicon) {
        if (dialog.progress != null)
            dialog.progress.show();
        super.onPageStarted(view, url, favicon);
    }

    @Override
    public final void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
        super.onReceivedError(view, errorCode, description, failingUrl);
        // Any error reported here ends the whole dialog, and the listener receives -10.
        dialog.close(-10, "Network received error");
    }

}
