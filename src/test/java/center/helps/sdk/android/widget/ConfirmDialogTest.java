/*
 * Builds a ConfirmDialog on an activity set up under Robolectric, gives it a title, a message and
 * two buttons, and shows it. It then reads the title and message text back from the dialog's
 * layout entries and clicks both buttons. Both Recorder listeners write into one shared list, so a
 * single equality check proves which listener ran, with which button code, and in what order.
 */
package center.helps.sdk.android.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Looper;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ConfirmDialogTest {

    /**
     * Each click appends its name followed by the button code it receives. For example, name "yes"
     * with BUTTON_POSITIVE (-1) records "yes-1".
     */
    static final class Recorder implements DialogInterface.OnClickListener {
        final List<String> clicks;
        final String name;

        Recorder(List<String> clicks, String name) {
            this.clicks = clicks;
            this.name = name;
        }

        @Override
        public void onClick(DialogInterface dialog, int which) {
            clicks.add(name + which);
        }
    }

    @Test
    public void eachButtonReachesItsOwnListener() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        List<String> clicks = new ArrayList<>();
        ConfirmDialog dialog = new ConfirmDialog(activity);
        dialog.setTitle("Title");
        dialog.setMessage("Message");
        dialog.setPositiveButton("Yes", new Recorder(clicks, "yes"));
        dialog.setNegativeButton("No", new Recorder(clicks, "no"));
        dialog.show();
        // Runs whatever is queued on the main looper, so any work that show() posted has finished
        // before the views are read.
        shadowOf(Looper.getMainLooper()).idle();

        // The test expects layout[0] and layout[1] to hold the title and message TextViews as
        // their first children.
        assertEquals("Title", ((TextView) dialog.layout[0].getChildAt(0)).getText().toString());
        assertEquals("Message", ((TextView) dialog.layout[1].getChildAt(0)).getText().toString());
        // performClick returns true only when the view has a click listener attached, so this also
        // checks that the positive button is wired.
        assertTrue(dialog.array.get(DialogInterface.BUTTON_POSITIVE).performClick());
        dialog.array.get(DialogInterface.BUTTON_NEGATIVE).performClick();
        // Idled again so that listener calls the dialog posts to the looper, rather than making
        // directly, are recorded before the check.
        shadowOf(Looper.getMainLooper()).idle();
        // The expected list is ["yes-1", "no-2"]: the positive click comes first, and each name
        // matches its own button code.
        assertEquals(List.of("yes" + DialogInterface.BUTTON_POSITIVE, "no" + DialogInterface.BUTTON_NEGATIVE), clicks);
    }
}
