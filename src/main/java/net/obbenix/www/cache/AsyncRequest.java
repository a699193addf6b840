/*
 * Base for typed asynchronous requests; both methods are empty unless overridden.
 */
package net.obbenix.www.cache;

public abstract class AsyncRequest<T>{


    public void getDataAsync(Object... params){}

    public void requestAsync(HttpCallback<T> callback, Object... params){}
}
