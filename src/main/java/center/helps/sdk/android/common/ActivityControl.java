/*
 * Base for controllers run inside ContainerActivity, which sets activity before it calls onCreate.
 */
package center.helps.sdk.android.common;

import android.app.Activity;
import android.os.Bundle;

public abstract class ActivityControl {
    public Activity activity;

    public void onCreate(Bundle savedInstanceState) {
    }
}
