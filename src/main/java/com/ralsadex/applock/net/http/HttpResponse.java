package com.ralsadex.applock.net.http;

import java.io.ByteArrayInputStream;
import java.io.InputStream;

/**
 * A successful HTTP answer: its whole body, read before the connection was closed.
 */
public class HttpResponse {
    private final byte[] body;

    public HttpResponse(byte[] body) {
        this.body = body == null ? new byte[0] : body;
    }

    /** A fresh stream over the body on each call. */
    public InputStream getInputStream() {
        return new ByteArrayInputStream(body);
    }
}
