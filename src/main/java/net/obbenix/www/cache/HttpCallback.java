/*
 * Async result callback: failure with call and exception, typed response, optional progress.
 */
package net.obbenix.www.cache;

import okhttp3.Call;

public abstract class HttpCallback<T>{

    public abstract void onFailure(Call request, Exception e);
    public abstract void onResponse(T response );

    public void inProgress(float progress) { }
}
