/*
 * Part of the stand-in HTTP helper (see com.network.http.client.HttpRequestBuilder): hands on the
 * body of the answer as a String.
 */
package com.network.http.client.callback;

import okhttp3.Response;

public abstract class StringCallback extends Callback<String> {

    @Override
    public String parseNetworkResponse(Response response) throws Exception {
        return response.body().string();
    }
}
