/*
 * Requests a country value from the signed Support_Util.country endpoint, sending no extra
 * parameters, and returns what ResponseParser.parseCountry extracts from the reply.
 */
package net.obbenix.www.remote;

import android.text.TextUtils;

import com.obbenix.library.RequestSigner;
import com.network.http.client.HttpRequestBuilder;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import net.obbenix.www.parser.ResponseParser;
import net.obbenix.www.cache.AsyncRequest;

public class SupportCountryLoader extends AsyncRequest<String> {

    public SupportCountryLoader() {
    }

    public String getData(Object... params) {
        String result = "";

        try {
            Map<String, String> map = new HashMap<String, String>();
            String url = RequestSigner.buildUrl("Support_Util.country", map);
            result = HttpRequestBuilder.get().
                    url(url).
                    build().
                    executeSync().
                    body().
                    string();

            // An empty reply or an IOException gives an empty string. Otherwise parseCountry's
            // result is returned as it is.
            if (!TextUtils.isEmpty(result)) {
                result = ResponseParser.parseCountry(result);
            } else {
                result = "";
            }
        } catch (IOException e) {
            e.printStackTrace();
            result = "";
        }
        return result;
    }




}
