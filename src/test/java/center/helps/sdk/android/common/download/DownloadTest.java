/*
 * Robolectric tests of DownloadManager against a local HTTP file server and a slow socket host the
 * test writes itself. Status codes are collected in order. A confirmed download reports 0, 1, 2, 3
 * and fires an install intent, while a second start of a finished APK reports 0, 2, 3. Declining
 * reports 0, -102, cancelling a running download 0, 1, -102, and a missing file 0, 1, -101.
 * Reported installs are counted as lines of target/installs.log that end with the package name.
 */
package center.helps.sdk.android.common.download;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.util.SparseArray;
import android.widget.TextView;

import center.helps.sdk.android.MainLooper;
import center.helps.sdk.android.widget.ConfirmDialog;

import java.io.File;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class DownloadTest {
    /**
     * The served files are expected to match stubs/files, as the size check against
     * stubs/files/demo.apk requires.
     */
    static final String FILES = "http://127.0.0.1:18089/files/";
    static final Path INSTALLS = Path.of("target/installs.log");

    static final class Statuses implements DownloadStatusListener {
        /**
         * Synchronized so that adds from other threads and the test's reads can overlap.
         */
        final List<Integer> got = Collections.synchronizedList(new ArrayList<>());

        @Override
        public void onChangeStat(int state, String msg) {
            got.add(state);
        }
    }

    final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    final String dir = activity.getCacheDir().getPath();
    final Statuses statuses = new Statuses();

    /**
     * The second argument of init chooses whether a ConfirmDialog is shown before the download.
     */
    DownloadManager manager(boolean confirm) {
        return DownloadManager.getInstance().init(true, confirm, true, statuses);
    }

    static void click(int which) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Reads the ConfirmDialog's private "array" of buttons by reflection. The click only posts
        // to the dialog's handler, so callers idle the main looper afterwards.
        SparseArray<TextView> buttons = ReflectionHelpers.getField(dialog, "array");
        buttons.get(which).performClick();
    }

    void downloadAndInstall(String packageName) throws Exception {
        manager(false).start(activity, "Demo", FILES + "demo.apk", dir, "1.0", packageName);
        MainLooper.idleUntil(() -> statuses.got.contains(3));
    }

    static long installsOf(String packageName) throws Exception {
        // Returns 0 before any install is logged. Matching " " plus the name counts only lines
        // whose last word is that package.
        return Files.exists(INSTALLS) ? Files.readAllLines(INSTALLS).stream().filter(l -> l.endsWith(" " + packageName)).count() : 0;
    }

    @Test
    public void confirmedDownloadLandsInTheFolderAndIsInstalled() throws Exception {
        manager(true).start(activity, "Demo", FILES + "demo.apk", dir, "1.0", "com.example.confirmed");
        // Idling lets the manager show its confirmation dialog.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertTrue(ShadowDialog.getLatestDialog() instanceof ConfirmDialog);
        click(DialogInterface.BUTTON_POSITIVE);
        MainLooper.idleUntil(() -> statuses.got.contains(3));

        assertEquals(List.of(0, 1, 2, 3), statuses.got);
        File apk = new File(dir, "com.example.confirmed_1.0.apk");
        // The saved APK must have the same size as the source file.
        assertEquals(Files.size(Path.of("stubs/files/demo.apk")), apk.length());
        Intent install = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals(Uri.fromFile(apk), install.getData());
        assertEquals("application/vnd.android.package-archive", install.getType());

        statuses.got.clear();
        // The APK is already complete, so the status list is 0, 2, 3 at once, with no 1 and no
        // waiting.
        manager(true).start(activity, "Demo", FILES + "demo.apk", dir, "1.0", "com.example.confirmed");
        assertEquals(List.of(0, 2, 3), statuses.got);
        assertEquals(Intent.ACTION_VIEW, shadowOf(activity).getNextStartedActivity().getAction());
    }

    @Test
    public void declineAndCancelStopTheDownloadAndAMissingFileFails() throws Exception {
        manager(true).start(activity, "Demo", FILES + "demo.apk", dir, "1.0", "com.example.declined");
        shadowOf(android.os.Looper.getMainLooper()).idle();
        // The negative button reports -102 once the posted click has run.
        click(DialogInterface.BUTTON_NEGATIVE);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals(List.of(0, -102), statuses.got);

        // a host that sends the first bytes, then more only while the download goes on
        try (ServerSocket slow = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            new Thread(() -> trickle(slow)).start();
            statuses.got.clear();
            manager(false).start(activity, "Demo", "http://127.0.0.1:" + slow.getLocalPort() + "/big.apk", dir, "1.0", "com.example.cancelled");
            // Waits until the download's progress dialog is showing with a known maximum, meaning
            // the length header has been read.
            MainLooper.idleUntil(() -> ShadowDialog.getLatestDialog() instanceof android.app.ProgressDialog
                    && ShadowDialog.getLatestDialog().isShowing() && ((android.app.ProgressDialog) ShadowDialog.getLatestDialog()).getMax() > 0);
            ((android.app.ProgressDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            shadowOf(android.os.Looper.getMainLooper()).idle();
            // The sleep gives the download thread time to see stopped and end. A stopped download
            // reports no -101.
            Thread.sleep(300);
            shadowOf(android.os.Looper.getMainLooper()).idle();
            assertEquals(List.of(0, 1, -102), statuses.got);
        }

        statuses.got.clear();
        manager(false).start(activity, "Demo", FILES + "missing.apk", dir, "1.0", "com.example.missing");
        // A non-200 reply makes the download fail, so three statuses end with -101.
        MainLooper.idleUntil(() -> statuses.got.size() == 3);
        assertEquals(List.of(0, 1, -101), statuses.got);
    }

    /**
     * Announces 1000000 bytes but sends only 200 chunks of 1000 bytes, 50 ms apart, for 200000
     * bytes over about 10 s. A write fails once the client disconnects, which ends the thread.
     */
    static void trickle(ServerSocket server) {
        try (Socket socket = server.accept(); OutputStream out = socket.getOutputStream()) {
            out.write("HTTP/1.1 200 OK\r\nContent-Length: 1000000\r\n\r\n".getBytes());
            for (int i = 0; i < 200; i++) {
                out.write(new byte[1000]);
                out.flush();
                Thread.sleep(50);
            }
        } catch (Exception e) {
            // the download stopped reading
        }
    }

    @Test
    public void installIsReportedOnceAndOnlyForAKnownDownload() throws Exception {
        long before = installsOf("com.example.reported");
        downloadAndInstall("com.example.reported");
        // A package: URI names the installed package to report.
        DownloadManager.setupComplete(activity, Uri.parse("package:com.example.reported"));
        // isSend becomes 1 only after the server answers the report with retcode 0.
        MainLooper.idleUntil(() -> DownloadDBHelper.getInstance(activity).getInfoByPackage("com.example.reported").getIsSend() == 1);
        assertEquals(before + 1, installsOf("com.example.reported"));

        DownloadManager.setupComplete(activity, Uri.parse("package:com.example.reported"));
        DownloadManager.setupComplete(activity, Uri.parse("package:com.example.unknown"));
        // Waits 500 ms so any unexpected report would have reached the log before the counts are
        // checked.
        Thread.sleep(500);
        assertEquals(before + 1, installsOf("com.example.reported"));
        assertEquals(0, installsOf("com.example.unknown"));
    }
}
