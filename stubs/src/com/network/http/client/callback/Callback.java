/*
 * Part of the stand-in HTTP helper (see com.network.http.client.HttpRequestBuilder): the answer of
 * an asynchronous request. parseNetworkResponse runs on okhttp's thread, onResponse and onFailure
 * on the Android main thread.
 */
package com.network.http.client.callback;

import okhttp3.Call;
import okhttp3.Response;

public abstract class Callback<T> {

    public abstract T parseNetworkResponse(Response response) throws Exception;

    public abstract void onFailure(Call call, Exception e);

    public abstract void onResponse(T response);
}
