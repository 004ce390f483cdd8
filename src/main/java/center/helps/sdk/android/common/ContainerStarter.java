/*
 * Starts ContainerActivity from a new thread and passes the control's registry id under the
 * "callback" extra. A null control is sent as id 0, which is never registered.
 */
package center.helps.sdk.android.common;

import android.content.Context;
import android.content.Intent;

import center.helps.sdk.android.ContainerActivity;

final class ContainerStarter extends Thread {
    final Context context;
    final ActivityControl control;

    ContainerStarter(Context context, ActivityControl control) {
        this.context = context;
        this.control = control;
    }

    @Override
    public final void run() {
        Intent intent = new Intent(context, ContainerActivity.class);
        long callback = 0;
        if (control != null) {
            // Uses the same counter and map as ActivityUtil, so this id cannot collide with one
            // from startActivity.
            callback = ActivityUtil.idCounter.incrementAndGet();
            ActivityUtil.callbacks.put(callback, control);
        }
        intent.putExtra("callback", callback);
        context.startActivity(intent);
    }

}
