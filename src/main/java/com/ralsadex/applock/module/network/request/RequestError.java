package com.ralsadex.applock.module.network.request;

/**
 * Why a request to the app's server failed: no connection, or the server refused it.
 */
public class RequestError {
    private final String errorMessage;

    public RequestError(String errorMessage) {
        this.errorMessage = errorMessage;
    }

    public String getErrorMessage() {
        return errorMessage;
    }
}
