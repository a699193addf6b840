package com.obbenix.weather.util;

import android.util.Base64;

import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

/**
 * Helper to calculate signatures for api requests
 */
public class ApiSigner {

    /**
     * Joins the three parts with CRLF line breaks.
     *
     * @return The string to sign.
     */
    public static String buildSignPayload(
            String line1, String line2, String line3) {
        StringBuffer canonicalStringBuilder = new StringBuffer();
        // Gives "p\r\nt\r\nk" for p, t, k. The signer must build exactly the same bytes.
        canonicalStringBuilder.append(line1).append("\r\n");
        canonicalStringBuilder.append(line2).append("\r\n");
        canonicalStringBuilder.append(line3);
        return canonicalStringBuilder.toString();
    }

    /**
     * Signs the payload with HMAC-MD5 using the secret and returns the
     * Base64 signature, URL-encoded.
     *
     * @return Signed URL parameter
     */
    public static String buildSignedParam(String timeStamp, String apiKey, String parameters, String secret) {
        // Build the string to sign
        String signPayload = buildSignPayload(parameters, timeStamp, apiKey);

        String sign = "";
        try {
            byte[] secretBytes = secret.getBytes("UTF-8");
            byte[] signBytes = new HmacMd5Signer(secretBytes).sign(signPayload.getBytes("UTF-8"));
            // NO_WRAP keeps the signature on one line. URL encoding then escapes '+', '/' and '='.
            sign = Base64.encodeToString(signBytes, Base64.NO_WRAP);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // If signing throws, an encoded empty string is returned.
        return URLEncoder.encode(sign);
    }

    /**
     * @return GMT time formatted as yyyyMMddHHmm, cut to its first 11 characters
     */
    public static String getGmtTimestamp() {
        Calendar cal = Calendar.getInstance();
        cal.setTimeZone(TimeZone.getTimeZone("GMT"));
        Date now = cal.getTime();
        SimpleDateFormat fmt=new SimpleDateFormat("yyyyMMddHHmm");
        fmt.setTimeZone(TimeZone.getTimeZone("gmt"));
        // The 12-character stamp loses its last minute digit, so the value only changes every ten
        // minutes: minute 47 keeps "4".
        return fmt.format(now).substring(0, 11);
    }

}
