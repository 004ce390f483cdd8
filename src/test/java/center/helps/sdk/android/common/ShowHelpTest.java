/*
 * Robolectric tests of the help page flow: HelpsCenter.showHelp from a host activity, the
 * ContainerActivity it starts, and the WebDialog that loads the page. They check the loaded URL
 * with app id, formatted language, package and stored token. They check the result code for each
 * way the dialog can close, and the fallback to the manifest's HelpsCenterAppId meta-data. They
 * also check that cookies present when the start page finishes come back in the next dialog.
 * Listener results are collected as "code msg" strings in order.
 */
package center.helps.sdk.android.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.webkit.CookieManager;
import android.webkit.RoboCookieManager;

import center.helps.sdk.android.ContainerActivity;
import center.helps.sdk.android.DialogListener;
import center.helps.sdk.android.HelpsCenter;
import center.helps.sdk.android.MainLooper;

import example.HostActivity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowCookieManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class ShowHelpTest {
    /**
     * Start URL given directly to the WebDialogs that these tests build themselves.
     */
    static final String START = "https://mobile.support-desk.example/index/main?os=android&v=1&token=t";

    static final class Codes implements DialogListener {
        /**
         * Synchronized so that adds and the test thread's reads can happen on different threads.
         */
        final List<String> got = Collections.synchronizedList(new ArrayList<>());

        @Override
        public void onComplete(int code, String msg) {
            got.add(code + " " + msg);
        }
    }

    /** A device's WebView takes a null cookie line and sets nothing; Robolectric's cookie store throws on it. */
    static final class DeviceCookies extends RoboCookieManager {

        @Override
        public void setCookie(String url, String value) {
            if (value != null)
                super.setCookie(url, value);
        }
    }

    final Activity host = Robolectric.buildActivity(Activity.class).setup().get();
    final Codes codes = new Codes();

    /** showHelp as a host app calls it, then the container activity that the SDK starts. */
    Activity showHelp() throws InterruptedException {
        HelpsCenter.getInstance().setPubKey(HostActivity.PUB_KEY).showHelp(host, new Bundle(), codes);
        // Waits for either a started activity or a result, since a refusal such as a missing app
        // id ends without starting one.
        MainLooper.idleUntil(() -> shadowOf(host).peekNextStartedActivity() != null || !codes.got.isEmpty());
        // Returns null when a result came first. Otherwise it builds and runs the
        // ContainerActivity from the started intent.
        return codes.got.isEmpty()
                ? Robolectric.buildActivity(ContainerActivity.class, shadowOf(host).getNextStartedActivity()).setup().get()
                : null;
    }

    /**
     * Returns the first shown WebDialog, or null when none is shown.
     */
    static WebDialog webDialog() {
        for (android.app.Dialog dialog : ShadowDialog.getShownDialogs())
            if (dialog instanceof WebDialog)
                return (WebDialog) dialog;
        return null;
    }

    @Test
    public void showHelpOpensThePageWithTheTokenAndClosePageReachesTheListener() throws Exception {
        // The language "en_US" is expected in the URL as "en-us".
        HelpsCenter.getInstance().setAppId("app-7").setLang("en_US");
        Activity container = showHelp();
        WebDialog dialog = webDialog();

        // The token is read from the host's HelpsCenter preferences and must be 36 characters
        // long, and it appears last in the URL.
        String token = host.getSharedPreferences("HelpsCenter", Context.MODE_PRIVATE).getString("token", "");
        assertEquals(36, token.length());
        assertEquals("https://mobile.support-desk.example/index/main?os=android&v=1&appid=app-7&lang=en-us"
                + "&package=center.helps.sdk.android&token=" + token, shadowOf(dialog.webView).getLastLoadedUrl());

        ((JsBridge) shadowOf(dialog.webView).getJavascriptInterface("js2java")).closePage();
        // closePage only posts to a Handler, so the listener is called once the main looper runs.
        MainLooper.idleUntil(() -> !codes.got.isEmpty());
        assertEquals(List.of("-12 closePage"), codes.got);
        // Closing the page also finishes the container activity.
        assertTrue(container.isFinishing());
    }

    @Test
    public void missingAppIdReportsTheDesksRefusalAndTheManifestMetaDataIsUsed() throws Exception {
        // With no app id set here or in the manifest, the result is 1001 and no activity starts.
        HelpsCenter.getInstance().setAppId(null).setLang("en");
        assertEquals(null, showHelp());
        assertEquals(List.of("1001 appid is missing"), codes.got);

        Bundle metaData = new Bundle();
        metaData.putString("HelpsCenterAppId", "meta-9");
        // Places the meta-data into Robolectric's package info, where getMetadata reads
        // HelpsCenterAppId.
        shadowOf(host.getPackageManager()).getInternalMutablePackageInfo(host.getPackageName()).applicationInfo.metaData = metaData;
        codes.got.clear();
        showHelp();
        assertTrue(shadowOf(webDialog().webView).getLastLoadedUrl().contains("&appid=meta-9&"));
    }

    @Test
    public void eachWayOfClosingThePageHasItsOwnCode() {
        // Each of the five ways opens a fresh dialog. The listener must record -11, -14, -13, -10
        // and -15 in that order.
        for (int way = 0; way < 5; way++) {
            WebDialog dialog = new WebDialog(host, START, codes);
            dialog.show();
            if (way == 0)
                ((JsBridge) shadowOf(dialog.webView).getJavascriptInterface("js2java")).goBack();
            else if (way == 1)
                dialog.onBackPressed();
            else if (way == 2)
                dialog.progress.cancel();
            else if (way == 3)
                shadowOf(dialog.webView).getWebViewClient().onReceivedError(dialog.webView, -2, "down", START);
            else
                dialog.dismiss();
            // Idling runs the handler messages posted for this dialog before the next one opens,
            // which keeps the recorded order.
            shadowOf(android.os.Looper.getMainLooper()).idle();
        }
        assertEquals(List.of("-11 goBack", "-14 onBackPressed", "-13 cancel", "-10 Network received error",
                "-15 dismiss"), codes.got);
    }

    @Test
    public void startPageCookiesAreRestoredInTheNextDialog() {
        // Swaps in DeviceCookies, so a null cookie line is ignored as on a device.
        ReflectionHelpers.setStaticField(ShadowCookieManager.class, "cookieManager", new DeviceCookies());
        WebDialog first = new WebDialog(host, START, codes);
        first.show();
        // The cookie is set after show and before onPageFinished, the point at which the first
        // dialog takes its cookies.
        CookieManager.getInstance().setCookie(START, "sid=abc");
        shadowOf(first.webView).getWebViewClient().onPageFinished(first.webView, START);
        // Clearing the store shows that the second dialog restores the cookie itself.
        CookieManager.getInstance().removeAllCookies(null);

        new WebDialog(host, START, codes).show();
        // restored for the page's domain, as WebDialog writes them
        assertEquals("sid=abc", CookieManager.getInstance().getCookie("https://support-desk.example/"));
    }
}
