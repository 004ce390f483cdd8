/*
 * Runs a controller passed in through the launching intent. The long extra "callback" is the key
 * that ActivityUtil.removeCallback looks up, and the activity finishes at once when no controller
 * comes back.
 */
package center.helps.sdk.android;

import android.app.Activity;
import android.os.Bundle;

import center.helps.sdk.android.common.ActivityControl;
import center.helps.sdk.android.common.ActivityUtil;

public class ContainerActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ActivityControl control = (ActivityControl) ActivityUtil.removeCallback(getIntent().getLongExtra("callback", 0));
        if (control == null) {
            finish();
            return;
        }
        // The activity is set first, so the controller's onCreate can already use it.
        control.activity = this;
        control.onCreate(savedInstanceState);
    }
}
