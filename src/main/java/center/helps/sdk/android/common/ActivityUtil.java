/*
 * Static registry that hands objects to newly started activities through a long id in the intent
 * extras. Ids come from one AtomicLong shared with ContainerStarter, so activities and controls
 * never share an id in the synchronized map.
 */
package center.helps.sdk.android.common;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicLong;

public class ActivityUtil {
    static AtomicLong idCounter = new AtomicLong(0);
    @SuppressLint("UseSparseArrays")
    static Map<Long, Object> callbacks = Collections.synchronizedMap(new HashMap<Long, Object>());

    public static Activity removeActivity(Activity activity) {
        // A missing "oldActivity" extra reads as 0; the counter is incremented before use, so 0 is
        // never stored and the result is null.
        return (Activity) callbacks.remove(activity.getIntent().getLongExtra("oldActivity", 0));
    }

    /**
     * Removing on lookup means each registered object can be taken only once.
     */
    public static Object removeCallback(long id) {
        return callbacks.remove(id);
    }

    public static void start(Context context, ActivityControl control) {
        new ContainerStarter(context, control).start();
    }

    /**
     * Registers the launching activity under a fresh id so the started activity can fetch it with
     * removeActivity.
     */
    public static void startActivity(Activity activity, Intent intent) {
        long id = idCounter.incrementAndGet();
        callbacks.put(id, activity);
        intent.putExtra("oldActivity", id);
        activity.startActivity(intent);
    }
}
