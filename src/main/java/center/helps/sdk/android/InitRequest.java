/*
 * Performs the init call for showHelp. On the worker thread it completes the URL and builds the
 * encrypted body. On success it saves the token and public key and opens the main page through the
 * container activity; on failure it reports to the listener and allows showHelp again.
 */
package center.helps.sdk.android;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;

import center.helps.sdk.android.common.ActivityUtil;
import center.helps.sdk.android.common.CommonUtil;
import center.helps.sdk.android.common.NetData;
import center.helps.sdk.android.common.ToastUtil;

import org.json.JSONObject;

final class InitRequest extends NetData<JSONObject> {
    final HelpsCenter center;
    final Activity activity;
    final SharedPreferences prefs;
    final DialogListener listener;

    InitRequest(HelpsCenter center, String url, Activity activity, SharedPreferences prefs, DialogListener listener) {
        super(url);
        this.center = center;
        this.activity = activity;
        this.prefs = prefs;
        this.listener = listener;
    }

    @Override
    protected final void onInitParam(String url, Bundle params) {
        if (center.appId == null)
            center.setAppId(CommonUtil.getMetadata(activity, "HelpsCenterAppId"));
        if (center.lang == null)
            center.setLang(center.getSystemLang());

        // Saved on the shared instance so onComplete can append the same suffix to the main page
        // URL.
        center.query = "&appid=" + center.appId + "&lang=" + center.lang + "&package=" + activity.getPackageName();

        url += center.query;

        // The parameters must be stored through super, because NetDataTask reads url and params
        // from the object after this returns.
        super.onInitParam(url, center.buildParams(activity, params, prefs));
    }

    @Override
    public final void onComplete(int retcode, String retmsg, JSONObject data) {
        if (retcode == 0) {
            // The token arrives AES-encrypted with the signKey that buildParams set for this same
            // request.
            String token = CommonUtil.aesDecrypt(data.optString("token", ""), center.signKey);
            prefs.edit().putString("token", token).apply();

            String pubKey = data.optString("pubKey", null);
            // Stored for the next buildParams, which prefers it over the configured key.
            prefs.edit().putString("pubKey", pubKey).apply();

            String url = "https://mobile.support-desk.example/index/main?os=android&v=1" + center.query + "&token=" + token;

            ActivityUtil.start(activity, new WebDialogControl(center, url, listener));
        } else {
            listener.onComplete(retcode, retmsg);
            center.canShow = true;
        }
        // Reached on both branches, so the progress dialog from showHelp is always hidden.
        ToastUtil.hideProgressDialog();
    }
}
