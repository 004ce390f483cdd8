/*
 * Receives the integer result code and message when a dialog flow ends, for example -12 with
 * "closePage".
 */
package center.helps.sdk.android;

public interface DialogListener {
    void onComplete(int code, String msg);
}
