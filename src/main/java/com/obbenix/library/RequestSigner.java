/*
 * Sorts the parameters, URL-encodes them after the action, computes an HMAC-MD5 over that exact
 * query text and appends the Base64 result. The server address comes from the default preferences,
 * so it can be changed at run time without a new build of strings. buildJsonUrl goes through
 * buildUrl, and getServer is also used by WeatherService for its own server.
 */
package com.obbenix.library;

import android.content.Context;
import android.preference.PreferenceManager;
import android.util.Base64;

import com.obbenix.weather.util.HmacMd5Signer;

import org.json.JSONObject;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Map;
import java.util.TreeMap;

/**
 * Builds the signed GET URLs of the app's own API: the server address (setting "api_server_url"),
 * then "?action=<action>" and the parameters in name order, then "&sign=" with the Base64
 * HMAC-MD5 of that query under the key R.string.api_sign_key. The same request always gives the
 * same URL, so callers can cache answers under it.
 */
public class RequestSigner {

    private static final String API_SERVER_URL = "api_server_url";

    public static String buildUrl(String action, Map<String, String> params) {
        Context context = AppPaths.getContext();
        StringBuilder query = new StringBuilder("action=").append(encode(action));
        // The TreeMap copy orders keys by String order, so {b=2, a=1} always signs as
        // action=x&a=1&b=2, whatever order the caller's map has.
        for (Map.Entry<String, String> param : new TreeMap<String, String>(params).entrySet()) {
            query.append('&').append(encode(param.getKey())).append('=').append(encode(param.getValue()));
        }
        String sign = "";
        try {
            byte[] signature = new HmacMd5Signer(context.getString(R.string.api_sign_key).getBytes("UTF-8"))
                    .sign(query.toString().getBytes("UTF-8"));
            sign = Base64.encodeToString(signature, Base64.NO_WRAP);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return getServer(API_SERVER_URL, context.getString(R.string.api_server_url)) + "?" + query
                + "&sign=" + encode(sign);
    }

    /**
     * The whole body travels in the URL as the parameter "data".
     */
    public static String buildJsonUrl(String action, JSONObject body) {
        Map<String, String> params = new TreeMap<String, String>();
        params.put("data", body.toString());
        return buildUrl(action, params);
    }

    /**
     * A server address: the preference named key in the default SharedPreferences, else
     * defaultUrl.
     */
    public static String getServer(String key, String defaultUrl) {
        return PreferenceManager.getDefaultSharedPreferences(AppPaths.getContext()).getString(key, defaultUrl);
    }

    private static String encode(String value) {
        try {
            // A null value becomes empty; URLEncoder turns spaces into + and escapes & and =, so a
            // value cannot split the query into extra parameters.
            return URLEncoder.encode(value == null ? "" : value, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }
}
