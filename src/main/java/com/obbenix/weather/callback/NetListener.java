/*
 * Callback that receives a network request's result as a string.
 */
package com.obbenix.weather.callback;

public interface NetListener {
    public void onNetFinished(String result);
}
