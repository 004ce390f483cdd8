/*
 * Full-screen dialog that hosts a WebView for a URL. Setup fills the cookie store, falling back to
 * cookies saved earlier for that URL. It also adds the "js2java" bridge with a main-thread handler
 * and shows a progress dialog for non-file URLs. Every exit path goes through close, which
 * destroys the WebView and reports a code to the listener. The codes are -10 for a load error, -11
 * and -12 for bridge back and close, -14 for back pressed and -15 for dismiss.
 */
package center.helps.sdk.android.common;

import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;

import center.helps.sdk.android.DialogListener;
import center.helps.sdk.android.widget.BaseDialog;
import center.helps.sdk.android.widget.ProgressDialog;

public class WebDialog extends BaseDialog {

    ProgressDialog progress;
    /**
     * url and host are also read by DialogWebViewClient to save cookies under the same key this
     * class restores from.
     */
    String url;
    WebView webView;
    Context context;
    String host;
    private String loadingText;

    private final Handler handler = new DialogHandler(this, Looper.getMainLooper());

    private WebChromeClient chromeClient = new DialogChromeClient(this);

    private WebViewClient viewClient = new DialogWebViewClient(this);
    private DialogListener listener;

    public WebDialog(Context context, String url, DialogListener listener) {
        super(context, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
        this.url = url;
        this.context = context;
        String authority = url.split("/")[2];
        this.host = authority.substring(authority.indexOf(".") + 1);
        // A null listener is replaced by a DefaultDialogListener, so close always has one to call.
        this.listener = listener == null ? new DefaultDialogListener(this) : listener;
        // the query part carries the session token, so it is left out of the log
        CommonUtil.logd("helps.WebDialog", "OpenUrl:" + url.split("\\?")[0]);
    }

    final void handleBack(int code, String msg) {
        // Steps back in history unless there is none or the current page is the start URL;
        // otherwise the dialog closes with the given code.
        if (webView.canGoBack() && !webView.getUrl().equals(url)) {
            webView.goBack();
        } else {
            close(code, msg);
        }
    }

    final void close(int code, String msg) {
        if (progress != null && progress.isShowing())
            progress.dismiss();

        webView.removeAllViews();
        // super.dismiss is called rather than the overridden dismiss, which would re-enter close.
        webView.destroy();
        super.dismiss();

        if (listener != null)
            listener.onComplete(code, msg);
    }

    @Override
    public void dismiss() {
        // Routing dismissal through close means any dismissal still destroys the WebView and
        // reports -15.
        close(-15, "dismiss");
    }

    @Override
    public void onBackPressed() {
        handleBack(-14, "onBackPressed");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            WindowManager.LayoutParams params = getWindow().getAttributes();
            if (params != null) {
                params.systemUiVisibility = View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                        | View.SYSTEM_UI_FLAG_IMMERSIVE;
                getWindow().setAttributes(params);
            }
        }

        if (!url.startsWith("file://")) {
            progress = new ProgressDialog(context, loadingText);
            progress.setOnCancelListener(new CancelListener(this));
            if (context != null)
                progress.show();
        }

        requestWindowFeature(Window.FEATURE_NO_TITLE);

        // restore cookies saved for this page when the cookie store has none
        CookieSyncManager.createInstance(context);
        CookieManager cookieManager = CookieManager.getInstance();
        cookieManager.setAcceptCookie(true);
        String cookieStr = cookieManager.getCookie(url);
        // Saved cookies are used only when the cookie store has none for this URL.
        if (cookieStr == null || "".equals(cookieStr)) {
            cookieStr = context.getSharedPreferences("helps.WebDialog." + host, Context.MODE_PRIVATE)
                    .getString("cookies" + CommonUtil.md5(url), "");
        }
        CommonUtil.logd("helps.WebDialog", "CookieStr1:" + ("".equals(cookieStr) ? "empty" : "set"));
        if (!"".equals(cookieStr)) {
            String[] cookieArr = cookieStr.split(";");
            if (cookieArr.length > 0) {
                cookieManager.setCookie(this.host, null);
            }
            for (String value : cookieArr) {
                // Each piece is written with path / and the host domain; e.g. "a=1; b=2" is split
                // into "a=1" and " b=2", the leading space kept.
                cookieManager.setCookie(this.host, value + "; path=/; domain=" + this.host);
            }
        }
        CookieSyncManager.getInstance().sync();

        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

        LinearLayout webViewContainer = new LinearLayout(this.context);

        webView = new WebView(this.context.getApplicationContext());
        webView.setVerticalScrollBarEnabled(true);
        webView.setHorizontalScrollBarEnabled(true);
        webView.setWebChromeClient(chromeClient);
        webView.setWebViewClient(viewClient);
        webView.getSettings().setJavaScriptEnabled(true);
        // The bridge receives the main-thread handler, whose -11 and -12 messages DialogHandler
        // turns into handleBack and close.
        webView.addJavascriptInterface(new JsBridge(this.context, webView, handler), "js2java");
        // Kept hidden until DialogWebViewClient.onPageFinished shows it.
        webView.setVisibility(View.INVISIBLE);
        webView.getSettings().setSavePassword(false);
        webView.getSettings().setPluginState(WebSettings.PluginState.ON);
        webView.getSettings().setUseWideViewPort(true);
        webView.getSettings().setLoadWithOverviewMode(true);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
            CookieManager.getInstance().setAcceptThirdPartyCookies(webView, true);

        webView.loadUrl(this.url);

        webViewContainer.addView(webView, params);

        setContentView(webViewContainer, params);
    }

    /**
     * Only takes effect if called before the dialog is created, since onCreate passes loadingText
     * to the progress dialog.
     */
    public WebDialog setLoading(String loadingText) {
        this.loadingText = loadingText;
        return this;
    }
}
