/*
 * Launches HostActivity under Robolectric and handles the two activities it starts. An ACTION_VIEW
 * intent is only printed, and any other intent is used to build and set up ContainerActivity. The
 * test then finds the shown WebDialog, prints the URL its WebView last loaded, and calls closePage
 * on the object registered as "js2java", as the page's script would. Results go to standard
 * output, and nothing is asserted.
 */
package example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.ViewGroup;
import android.webkit.WebView;

import center.helps.sdk.android.ContainerActivity;
import center.helps.sdk.android.MainLooper;
import center.helps.sdk.android.common.WebDialog;

import java.lang.reflect.Method;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** Runs HostActivity on a Robolectric device against stubs/: mvn -B test -Dtest=HostExample */
@RunWith(RobolectricTestRunner.class)
public class HostExample {

    @Test
    public void run() throws Exception {
        HostActivity host = Robolectric.buildActivity(HostActivity.class).setup().get();
        // the SDK starts the help page's container and the installer; the device runs the first and shows the second
        for (int started = 0; started < 2; started++) {
            // peekNextStartedActivity leaves the intent queued, but getNextStartedActivity removes
            // it, so the second pass waits for a different intent.
            MainLooper.idleUntil(() -> shadowOf(host).peekNextStartedActivity() != null);
            Intent intent = shadowOf(host).getNextStartedActivity();
            // The two intents can arrive in either order, because each pass checks the action
            // instead of relying on its position.
            if (Intent.ACTION_VIEW.equals(intent.getAction()))
                System.out.println("install intent: " + intent.getData());
            else
                Robolectric.buildActivity(ContainerActivity.class, intent).setup();
        }

        ViewGroup content = null;
        // If several WebDialogs are shown, the last one wins. If none is, content stays null and
        // the next cast chain throws a NullPointerException.
        for (Dialog dialog : ShadowDialog.getShownDialogs())
            if (dialog instanceof WebDialog)
                content = dialog.findViewById(android.R.id.content);
        // Expects the WebView to be the first child of the content view's first child.
        WebView page = (WebView) ((ViewGroup) content.getChildAt(0)).getChildAt(0);
        System.out.println("help page: " + shadowOf(page).getLastLoadedUrl());

        // what the page's JavaScript does: js2java.closePage()
        Object js2java = shadowOf(page).getJavascriptInterface("js2java");
        Method closePage = js2java.getClass().getMethod("closePage");
        // invoke can still fail on a public method whose declaring class is not public, so access
        // is forced first.
        closePage.setAccessible(true);
        closePage.invoke(js2java);
        MainLooper.idleUntil(() -> true);
    }
}
