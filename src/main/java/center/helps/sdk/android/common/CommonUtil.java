/*
 * Static helpers for the SDK: debug logging, manifest meta-data, MD5 hex digests, AES and RSA-free
 * Base64 string encryption, device and network details, a blocking HTTP request and JSON parsing.
 * Several helpers catch their own failures, log them under the "CommonUtil" tag and return ""
 * instead of throwing. md5, openUrl and parseJson throw instead. getDeviceUuid is the only one
 * that writes state: it keeps its generated id in the "HelpsCenter" shared preferences.
 */
package center.helps.sdk.android.common;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.UUID;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import org.json.JSONException;
import org.json.JSONObject;

public class CommonUtil {

    public static void logd(String tag, String msg) {
        // String.valueOf logs a null message as the text "null" rather than passing null to Log.d.
        Log.d(tag, String.valueOf(msg));
    }

    /**
     * Returns the manifest meta-data entry as text, or null when there is no meta-data bundle, no
     * such key, or the package is not found. Non-string values go through toString, so an integer
     * 5 comes back as "5".
     */
    public static String getMetadata(Context context, String name) {
        try {
            Bundle metaData = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA).metaData;
            Object value = metaData == null ? null : metaData.get(name);
            return value == null ? null : value.toString();
        } catch (PackageManager.NameNotFoundException e) {
            logd("CommonUtil", e.getMessage());
            return null;
        }
    }

    public static String md5(String text) {
        try {
            // Masking each byte with 0xff formats it as an unsigned 00..ff, so the 16 digest bytes
            // become 32 lowercase hex characters. Any failure, including a null text, surfaces as
            // IllegalStateException.
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
            StringBuilder hex = new StringBuilder();
            for (byte b : digest)
                hex.append(String.format("%02x", b & 0xff));
            return hex.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Uses AES/ECB/PKCS5Padding with the UTF-8 bytes of key as the raw key, so the key must be 16,
     * 24 or 32 bytes. The output is Base64 without line breaks. A key of another length or null
     * data is logged and yields "".
     */
    public static String aesEncrypt(String data, String key) {
        try {
            return Base64.encodeToString(aes(Cipher.ENCRYPT_MODE, key).doFinal(data.getBytes(StandardCharsets.UTF_8)), Base64.NO_WRAP);
        } catch (Exception e) {
            logd("CommonUtil", "aesEncrypt:" + e.getMessage());
            return "";
        }
    }

    /**
     * Reverses aesEncrypt: Base64-decode, decrypt with the same key rules, then read the result as
     * UTF-8. A wrong key or damaged input is logged and yields "".
     */
    public static String aesDecrypt(String data, String key) {
        try {
            return new String(aes(Cipher.DECRYPT_MODE, key).doFinal(Base64.decode(data, Base64.NO_WRAP)), StandardCharsets.UTF_8);
        } catch (Exception e) {
            logd("CommonUtil", "aesDecrypt:" + e.getMessage());
            return "";
        }
    }

    /**
     * A new Cipher is built on every call, because a Cipher carries state between init and
     * doFinal.
     */
    private static Cipher aes(int mode, String key) throws Exception {
        Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
        cipher.init(mode, new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), "AES"));
        return cipher;
    }

    /**
     * A random UUID is created on the first call and stored under "openudid". Later calls return
     * the same 36-character value until the app's data is cleared.
     */
    public static String getDeviceUuid(Context context) {
        SharedPreferences prefs = context.getSharedPreferences("HelpsCenter", Context.MODE_PRIVATE);
        String uuid = prefs.getString("openudid", null);
        if (uuid == null) {
            uuid = UUID.randomUUID().toString();
            prefs.edit().putString("openudid", uuid).apply();
        }
        return uuid;
    }

    public static String getLocalAndroidId(Context context) {
        String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        return id == null ? "" : id;
    }

    /**
     * Any exception, such as a SecurityException when the phone permission is missing, is logged
     * and yields "".
     */
    public static String getLocalDeviceId(Context context) {
        try {
            String id = ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).getDeviceId();
            return id == null ? "" : id;
        } catch (Exception e) {
            logd("CommonUtil", "getLocalDeviceId:" + e.getMessage());
            return "";
        }
    }

    public static String getLocalMacAddress(Context context) {
        try {
            String mac = ((WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE))
                    .getConnectionInfo().getMacAddress();
            return mac == null ? "" : mac;
        } catch (Exception e) {
            logd("CommonUtil", "getLocalMacAddress:" + e.getMessage());
            return "";
        }
    }

    /**
     * Screen size in pixels as width, then height, for example "1080x1920".
     */
    public static String getResolution(Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        return metrics.widthPixels + "x" + metrics.heightPixels;
    }

    /**
     * Type name of the active network, such as "WIFI". Returns "" when no network is active or the
     * lookup throws.
     */
    public static String getLocalNetwordTypeName(Context context) {
        try {
            NetworkInfo info = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
            return info == null ? "" : info.getTypeName();
        } catch (Exception e) {
            logd("CommonUtil", "getLocalNetwordTypeName:" + e.getMessage());
            return "";
        }
    }

    public static String getLocalSimOperator(Context context) {
        try {
            String operator = ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).getSimOperator();
            return operator == null ? "" : operator;
        } catch (Exception e) {
            logd("CommonUtil", "getLocalSimOperator:" + e.getMessage());
            return "";
        }
    }

    public static String openUrl(String url, String method, Bundle params, String cookie) throws Exception {
        StringBuilder form = new StringBuilder();
        if (params != null) {
            for (String key : params.keySet()) {
                if (form.length() > 0)
                    form.append('&');
                form.append(URLEncoder.encode(key, "UTF-8")).append('=')
                        .append(URLEncoder.encode(String.valueOf(params.get(key)), "UTF-8"));
            }
        }
        // Only the exact uppercase "POST" sends the form in the request body.
        boolean post = "POST".equals(method);
        if (!post && form.length() > 0)
            url += (url.contains("?") ? "&" : "?") + form;

        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        conn.setConnectTimeout(15000);
        conn.setReadTimeout(15000);
        conn.setRequestMethod(method);
        if (cookie != null && !cookie.isEmpty())
            conn.setRequestProperty("Cookie", cookie);
        if (post) {
            // setDoOutput must come before getOutputStream. The body is written before
            // getInputStream sends the request and reads the reply.
            conn.setDoOutput(true);
            conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            OutputStream out = conn.getOutputStream();
            out.write(form.toString().getBytes(StandardCharsets.UTF_8));
            out.close();
        }
        InputStream in = conn.getInputStream();
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        // Copies the body in 4 KB chunks until read returns -1.
        for (int n; (n = in.read(buffer)) != -1; )
            body.write(buffer, 0, n);
        in.close();
        conn.disconnect();
        return body.toString("UTF-8");
    }

    public static JSONObject parseJson(String text) throws JSONException {
        return new JSONObject(text);
    }
}
