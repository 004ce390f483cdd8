/*
 * Receives download state codes and messages, for example -102 with "cancel" when the confirmation
 * is declined.
 */
package center.helps.sdk.android.common.download;

public interface DownloadStatusListener {
    void onChangeStat(int state, String msg);
}
