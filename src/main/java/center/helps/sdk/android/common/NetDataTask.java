/*
 * Runnable that performs one NetData request on the pool. It merges the given bundles, lets the
 * request finalise its URL and parameters, posts or gets the URL, and parses the JSON retcode,
 * retmsg and data. It then always reports back through onComplete.
 */
package center.helps.sdk.android.common;

import android.os.Bundle;

import org.json.JSONObject;

final class NetDataTask implements Runnable {
    final NetData netData;
    final Bundle[] bundles;

    NetDataTask(NetData netData, Bundle[] bundles) {
        this.netData = netData;
        this.bundles = bundles;
    }

    @Override
    public final void run() {
        Bundle params = new Bundle();
        // Bundles are merged in order, so a later bundle overwrites an earlier one's value for the
        // same key.
        for (Bundle bundle : bundles)
            params.putAll(bundle);
        netData.onInitParam(netData.url, params);
        try {
            String response = CommonUtil.openUrl(netData.url, netData.method, netData.params, "");

            JSONObject json = CommonUtil.parseJson(response);

            // getInt and getString throw when the field is missing, which lands in the catch
            // below.
            netData.retCode = json.getInt("retcode");
            netData.retMsg = json.getString("retmsg");

            if (netData.retCode == 0) {
                // data is filled only on success; opt gives null if "data" is absent, and the
                // value is handed on unchecked as Data.
                netData.data = json.opt("data");
            }
        } catch (Exception e) {
            // retCode keeps -1 unless the exception came after retcode was read.
            netData.retMsg = e.getMessage();
            CommonUtil.logd("helps.NetData", ":Parse Json error:" + e.getMessage());
        }
        // Called on every path, including failures, so the subclass always gets a callback.
        netData.onComplete(netData.retCode, netData.retMsg, netData.data);
    }
}
