package com.ralsadex.applock.module.network.request;

/**
 * Answer of a request to the app's server, delivered on the main thread.
 */
public interface RequestCallback<T> {
    void onSuccess(T response);

    void onError(RequestError error);
}
