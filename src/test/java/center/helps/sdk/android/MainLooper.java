package center.helps.sdk.android;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.util.function.BooleanSupplier;

/** Runs the main looper, as the device would, until the work of the SDK's worker threads has arrived. */
public final class MainLooper {

    public static void idleUntil(BooleanSupplier done) throws InterruptedException {
        // Waits up to 20 seconds, polled every 20 ms. The looper is idled before each check so
        // that posted results are delivered.
        long end = System.currentTimeMillis() + 20000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (done.getAsBoolean())
                return;
            if (System.currentTimeMillis() > end)
                throw new AssertionError("timed out waiting for the SDK");
            Thread.sleep(20);
        }
    }
}
