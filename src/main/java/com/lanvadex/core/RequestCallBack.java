/*
 * Receives exactly one of three outcomes for each request, which RequestManager calls on the main
 * thread.
 */
package com.lanvadex.core;

/** Outcome of one backend request, delivered on the main thread. */
public interface RequestCallBack {
    void onRequestSuccess(String content);

    void onRequestError(String errorMsg);

    void onRequestTimeout(String errorMsg);
}
