package net.obbenix.www.cache;

/**
 * Base for async requests. Both methods do nothing unless overridden.
 */
public abstract class AsyncRequest<T>{


    public void getDataAsync(Object... params){}

    public void execute2(HttpCallback<T> callback, Object... params){}
}
