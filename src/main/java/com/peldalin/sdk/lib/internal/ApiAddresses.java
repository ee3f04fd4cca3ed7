/*
 * Parses a JSON reply into five base URLs and an expiry value. It returns null rather than a
 * partial object when any field is missing, empty, non-positive or does not start with "http".
 */
package com.peldalin.sdk.lib.internal;

import android.text.TextUtils;
import android.util.Log;

import com.peldalin.sdk.lib.config.GlobalConfig;

import org.json.JSONObject;

public final class ApiAddresses {

	public String feedUrl;
	public String serviceUrl;
	public String secureUrl;
	public String paymentUrl;
	public String snsFeedUrl;
	public int expireTime;

    /**
     * Expects {"result":{...}} with the keys feed, service, secure, payment, sns_feed and exp. A
     * missing key or a non-object result throws inside the try, and the method returns null.
     */
    private static ApiAddresses parse(String jsonstr) {
		ApiAddresses addr = null;
		try {
			JSONObject json = new JSONObject(jsonstr);
			JSONObject response = json.getJSONObject("result");
			addr = new ApiAddresses();
			addr.feedUrl = response.getString("feed");
			addr.serviceUrl = response.getString("service");
			addr.secureUrl = response.getString("secure");
			addr.paymentUrl = response.getString("payment");
			addr.snsFeedUrl = response.getString("sns_feed");
			addr.expireTime = response.getInt("exp");
			// Example: an exp of 0 or -1 rejects the whole set, even when all five URLs are
			// present and valid.
			if (TextUtils.isEmpty(addr.feedUrl) || TextUtils.isEmpty(addr.serviceUrl) || TextUtils.isEmpty(addr.secureUrl) || TextUtils.isEmpty(addr.paymentUrl) || TextUtils.isEmpty(addr.snsFeedUrl) || addr.expireTime <= 0) {
				addr = null;
			} else if (!(addr.feedUrl.startsWith("http"))
                    || !(addr.serviceUrl.startsWith("http"))
                    || !(addr.secureUrl.startsWith("http"))
                    || !(addr.paymentUrl.startsWith("http"))
                    || !(addr.snsFeedUrl.startsWith("http"))) {
			    // The prefix test accepts both http and https addresses, since both start with
			    // "http".
			    Log.d("", "invalid address");
				addr = null;
			}
		} catch (Exception e) {
			if (GlobalConfig.debugMode) {
				e.printStackTrace();
			}
			addr = null;
		}
		return  addr;
	}
}
