/*
 * Exposes two calls to page JavaScript, which the test reaches as "js2java". goBack and closePage
 * only post message codes -11 and -12 to the handler, so the dialog reacts on the handler's
 * thread.
 */
package center.helps.sdk.android.common;

import android.content.Context;
import android.os.Handler;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

final class JsBridge {
    final Context context;
    final WebView webView;
    final Handler handler;

    JsBridge(Context context, WebView webView, Handler handler) {
        this.context = context;
        this.webView = webView;
        this.handler = handler;
    }

    @JavascriptInterface
    public final void goBack() {
        handler.sendEmptyMessage(-11);
    }

    @JavascriptInterface
    public final void closePage() {
        handler.sendEmptyMessage(-12);
    }
}
