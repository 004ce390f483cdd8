package example;

import android.app.Activity;
import android.os.Bundle;

import center.helps.sdk.android.DialogListener;
import center.helps.sdk.android.HelpsCenter;
import center.helps.sdk.android.common.download.DownloadManager;
import center.helps.sdk.android.common.download.DownloadStatusListener;

/** The host app's part: set the app id and the service's public key, show help with the player's role, download. */
public class HostActivity extends Activity {
    /** The support desk's public key; the stand-in's is the key of stubs/server.p12. */
    public static final String PUB_KEY = "MIIBIjANBgkqhkiG9w0BAQEFAAOCAQ8AMIIBCgKCAQEA1dpkhrIuYhlgyfeHU7lsDVyNNviT364RNNYc8/NXkXww5Jy+9Lcdz+f2DjUQUwW2y5QU2eEVQdFnPNyKJoRpeofBCudeOa3mvLeTCK3I/q/Tz30bQHIx8yjTdSwyj8A2nd5LptvzhOiL9iUsm81lJaeCFCQ6gXPX1SMwXvxJRCOjAp3Be8g84aNSL1dzTvuA59wUXKf55NXmXYOi6uZvrr18cqjVFTZfNTnPCpjzDsBiDUyz11ifUc/CnAmXx3LVSkEkbOcMg0vyTXMyjypv3Bx3auoOFaXI36tsQQK6fId//I0X2MwcZOGy11spy1CvcQbclUecnHt+G8RB0zk1RwIDAQAB";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The keys are the SDK's own constants and the values are fixed sample data. An SDK that
        // looks for other keys would find nothing here.
        Bundle role = new Bundle();
        role.putString(HelpsCenter.ROLE_ID, "10086");
        role.putString(HelpsCenter.ROLE_NAME, "Ada");
        role.putString(HelpsCenter.ZONE_NAME, "S1");
        // The app id and key are set earlier in the same chained call as showHelp, so both are in
        // place when help opens.
        HelpsCenter.getInstance().setAppId("demo-app").setPubKey(PUB_KEY).showHelp(this, role, new HelpListener());

        // download a file that the stand-in serves, without the confirm dialog
        DownloadManager.getInstance().init(true, false, true, new StatusPrinter())
                .start(this, "Demo", "http://127.0.0.1:18089/files/demo.apk", getCacheDir().getPath(), "1.0", "com.example.demo");
    }
}

/**
 * Only prints the close code and message. Nothing else depends on this callback.
 */
final class HelpListener implements DialogListener {

    @Override
    public void onComplete(int code, String msg) {
        System.out.println("help closed: " + code + " " + msg);
    }
}

final class StatusPrinter implements DownloadStatusListener {

    @Override
    public void onChangeStat(int state, String msg) {
        System.out.println("download status: " + state + " " + msg);
    }
}
