/*
 * WebChromeClient tied to a WebDialog; it keeps the default behaviour for every callback.
 */
package center.helps.sdk.android.common;

import android.webkit.WebChromeClient;

final class DialogChromeClient extends WebChromeClient {
    final WebDialog dialog;

    DialogChromeClient(WebDialog dialog) {
        this.dialog = dialog;
    }
}
