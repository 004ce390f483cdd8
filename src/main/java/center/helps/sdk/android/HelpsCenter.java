/*
 * Holds the SDK configuration in one shared instance and starts the help-center flow. The setters
 * return that instance so they can be chained before showHelp. showHelp blocks repeat calls with
 * canShow, shows a progress dialog and posts an InitRequest. On a worker thread, that request
 * fills appId and lang if they are unset, stores query, and calls buildParams, which sets signKey.
 * InitRequest.onComplete later reads signKey and query, so buildParams must run before the
 * response is handled.
 */
package center.helps.sdk.android;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;

import center.helps.sdk.android.common.CommonUtil;
import center.helps.sdk.android.common.RsaUtil;
import center.helps.sdk.android.common.ToastUtil;

import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class HelpsCenter {
    private static final HelpsCenter instance = new HelpsCenter();

    /**
     * Bundle keys a caller may put in the param passed to showHelp; buildParams copies every entry
     * of that Bundle into the JSON payload under its own key.
     */
    public static final String GAME_NAME = "gameName";
    public static final String ZONE_NAME = "zoneName";
    public static final String ROLE_ID = "roleId";
    public static final String ROLE_LEVEL = "roleLevel";
    public static final String ROLE_NAME = "roleName";
    public static final String ROLE_TYPE = "roleType";
    public static final String ROLE_BALANCE = "roleBalance";
    public static final String ROLE_CTIME = "roleCTime";
    public static final String ROLE_SCORE = "roleScore";
    public static final String ROLE_POWER = "rolePower";
    public static final String ROLE_VIP_LEVEL = "vipLevel";
    public static final String REMARK = "remark";

    /**
     * appId and lang stay null until set; InitRequest then fills them from the "HelpsCenterAppId"
     * manifest metadata and from getSystemLang.
     */
    String appId = null;
    String lang = null;
    private String pubKey = null;

    /**
     * signKey is written by buildParams and read by InitRequest to decrypt the returned token;
     * query is the appid, lang and package suffix appended to both server URLs.
     */
    String signKey;
    String query;
    /**
     * Cleared by showHelp and set back by InitRequest on a failed init, or by WebDialogControl
     * once the dialog is shown.
     */
    boolean canShow = true;

    private HelpsCenter() {
        CommonUtil.logd("HelpsCenter", "1.1.1");
    }

    public static HelpsCenter getInstance() {
        return instance;
    }

    public HelpsCenter setAppId(String appId) {
        this.appId = appId;
        return this;
    }

    public HelpsCenter setLang(String lang) {
        this.lang = LangFormatter.format(lang);
        return this;
    }

    public HelpsCenter setPubKey(String pubKey) {
        this.pubKey = pubKey;
        return this;
    }

    /**
     * Only Chinese gets a region suffix: zh with country CN or SG gives "zh-cn", zh with any other
     * country (e.g. TW) gives "zh-tw", and en with US gives just "en".
     */
    public String getSystemLang() {
        Locale locale = Resources.getSystem().getConfiguration().locale;
        String lang = locale.getLanguage();
        if ("zh".equals(lang)) {
            String country = locale.getCountry();
            return lang + (("CN".equals(country) || "SG".equals(country)) ? "-cn" : "-tw");
        } else
            return lang;
    }

    public void showHelp(Activity context, Bundle param, DialogListener listener) {
        // Ignores calls while an init is in flight, so a double tap starts only one request.
        if (!canShow)
            return;
        canShow = false;

        ToastUtil.showProgressDialog(context, "");

        // This private preferences file keeps the token and server public key between sessions.
        SharedPreferences prefs = context.getSharedPreferences("HelpsCenter", Context.MODE_PRIVATE);

        // post runs on the NetData thread pool; the progress dialog shown above is hidden in
        // InitRequest.onComplete.
        InitRequest initRequest = new InitRequest(this, "https://mobile.support-desk.example/index/init?os=android&v=1", context, prefs, listener);
        initRequest.post(param);
    }

    /**
     * Returns a Bundle with an optional "token", the RSA-wrapped AES key under "key" and the
     * AES-encrypted JSON payload under "data".
     */
    final Bundle buildParams(Context context, Bundle param, SharedPreferences prefs) {
        Bundle ret = new Bundle();

        // The token is sent only once an earlier successful init has stored one.
        if (prefs.contains("token"))
            ret.putString("token", prefs.getString("token", ""));
        JSONObject data = new JSONObject();
        try {
            // Caller entries go in first, so any device field written below with the same key
            // replaces the caller's value.
            for (String key : param.keySet()) {
                data.put(key, param.get(key));
            }

            data.put("openudid", CommonUtil.getDeviceUuid(context));
            data.put("idfa", "");

            data.put("aid", CommonUtil.getLocalAndroidId(context));
            data.put("imei", CommonUtil.getLocalDeviceId(context));
            data.put("mac", CommonUtil.getLocalMacAddress(context));
            data.put("time", System.currentTimeMillis() + "");

            data.put("devicetype", "android");
            data.put("brand", Build.BRAND);
            data.put("model", Build.MODEL);
            data.put("os_version", Build.VERSION.RELEASE);
            data.put("resolution", CommonUtil.getResolution(context));
            data.put("networking", CommonUtil.getLocalNetwordTypeName(context));
            data.put("operator", CommonUtil.getLocalSimOperator(context));
            data.put("version", "1.1.1");
        } catch (JSONException e) {
            CommonUtil.logd("HelpsCenter", e.getMessage());
        }
        // AES key derived from the payload, sent RSA-encrypted with the server's public key
        signKey = CommonUtil.md5(data.toString()).substring(0, 16);
        // A public key stored by the last successful init takes precedence over the one given to
        // setPubKey.
        ret.putString("key", RsaUtil.encrypt(signKey, prefs.getString("pubKey", pubKey)));
        ret.putString("data", CommonUtil.aesEncrypt(data.toString(), signKey));

        return ret;
    }
}
