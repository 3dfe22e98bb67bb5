/*
 * Performs HTTP requests over HttpURLConnection with a 15-second connect and read timeout. post
 * sends a body and reads the whole 2xx answer into an HttpResponse on the calling thread. download
 * streams a file on a new thread and reports progress, success or failure to a listener. Both
 * record the latest failure in a shared volatile field that getLastError reads, and both
 * disconnect the connection on every exit path.
 */
package com.ralsadex.applock.app;

import android.content.Context;

import com.ralsadex.applock.net.http.HttpResponse;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;

/**
 * Plain HTTP over HttpURLConnection. post runs on the caller's thread; download runs on a thread
 * of its own and calls its listener from there.
 */
public class DownloadCallbacks {
    /**
     * Milliseconds; open applies it to connecting and to each read, so a silent server ends in an
     * IOException, which is recorded with code -1.
     */
    private static final int TIMEOUT_MS = 15000;

    public interface DownloadListener {
        void onFailure(String error);

        /** Percent of the file received, 0 to 100. */
        void onProgress(int progress);

        void onSuccess();
    }

    /** The last failure: the HTTP status code, or -1 when no answer came. */
    public static class HttpError {
        public final int code;
        public final String message;

        public HttpError(int code, String message) {
            this.code = code;
            this.message = message;
        }
    }

    /**
     * Written by post and by the download thread; volatile so a caller on another thread sees the
     * newest value. It is never cleared on success, so it can describe an earlier call.
     */
    private volatile HttpError lastError;

    /**
     * Null when there is no context to work for.
     */
    public static DownloadCallbacks create(Context context) {
        if (context == null) {
            return null;
        }
        return new DownloadCallbacks();
    }

    public HttpError getLastError() {
        return lastError;
    }

    /**
     * Sends body (as JSON unless headers name another Content-Type) and returns the answer, or
     * null when the request failed or the server answered with an error; getLastError then tells
     * why.
     */
    public HttpResponse post(String url, byte[] body, Map<String, String> headers) {
        HttpURLConnection connection = null;
        try {
            connection = open(url);
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
            if (headers != null) {
                for (Map.Entry<String, String> header : headers.entrySet()) {
                    connection.setRequestProperty(header.getKey(), header.getValue());
                }
            }
            byte[] content = body == null ? new byte[0] : body;
            // Fixed-length mode sends a Content-Length header and streams the body without
            // buffering it first; a null body goes out as zero bytes.
            connection.setFixedLengthStreamingMode(content.length);
            OutputStream out = connection.getOutputStream();
            try {
                out.write(content);
            } finally {
                out.close();
            }

            int code = connection.getResponseCode();
            // Only 200 to 299 count as success: 204 passes, while 301 or 404 is stored in
            // lastError with the server's reason phrase.
            if (code < 200 || code >= 300) {
                lastError = new HttpError(code, connection.getResponseMessage());
                return null;
            }
            InputStream in = connection.getInputStream();
            try {
                return new HttpResponse(readAll(in));
            } finally {
                in.close();
            }
        } catch (IOException e) {
            // -1 marks a failure with no status, such as a malformed URL, an unreachable host, a
            // timeout or a broken stream.
            lastError = new HttpError(-1, e.getMessage());
            return null;
        } finally {
            if (connection != null) {
                // Runs after the response is built and its stream closed, on success and failure
                // alike.
                connection.disconnect();
            }
        }
    }

    /**
     * Fetches url into file on a new thread. A failed download leaves no file behind.
     */
    public void download(final String url, final File file, final DownloadListener listener) {
        // The listener is called on this new thread, not on the caller's thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                String error = fetchToFile(url, file, listener);
                if (error == null) {
                    listener.onSuccess();
                } else {
                    // Runs for every failure, including an HTTP error before the file was opened,
                    // so any file already at that path is removed too.
                    file.delete();
                    listener.onFailure(error);
                }
            }
        }).start();
    }

    /**
     * Returns null on success, else what went wrong.
     */
    private String fetchToFile(String url, File file, DownloadListener listener) {
        HttpURLConnection connection = null;
        try {
            connection = open(url);
            int code = connection.getResponseCode();
            // Only 200 counts here, unlike the whole 2xx range that post accepts.
            if (code != HttpURLConnection.HTTP_OK) {
                lastError = new HttpError(code, connection.getResponseMessage());
                return "HTTP " + code + " " + lastError.message;
            }
            // getContentLength gives -1 when the server sends no length; the total > 0 test below
            // then skips all progress reports.
            long total = connection.getContentLength();
            File parent = file.getParentFile();
            if (parent != null && !parent.exists()) {
                // Creates missing parent directories so FileOutputStream can open the file; if
                // that fails, the open below throws and the failure is returned.
                parent.mkdirs();
            }
            InputStream in = connection.getInputStream();
            OutputStream out = new FileOutputStream(file);
            try {
                byte[] buffer = new byte[8192];
                long received = 0;
                int lastPercent = -1;
                int count;
                while ((count = in.read(buffer)) != -1) {
                    out.write(buffer, 0, count);
                    received += count;
                    if (total > 0) {
                        // received * 100 is computed in long before dividing, so large files do
                        // not overflow; for example, 4096 of 10000 bytes gives 40. lastPercent
                        // starts at -1 so the first chunk always reports, and repeats of the same
                        // percent are skipped.
                        int percent = (int) (received * 100 / total);
                        if (percent != lastPercent) {
                            lastPercent = percent;
                            listener.onProgress(percent);
                        }
                    }
                }
            } finally {
                // Both streams are closed even when a write throws; the IOException then reaches
                // the catch below.
                out.close();
                in.close();
            }
            return null;
        } catch (IOException e) {
            lastError = new HttpError(-1, e.getMessage());
            return "download failed : " + e.getMessage();
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    private static HttpURLConnection open(String url) throws IOException {
        // new URL throws MalformedURLException, an IOException, for a bad url, so callers record
        // it with code -1.
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        connection.setConnectTimeout(TIMEOUT_MS);
        connection.setReadTimeout(TIMEOUT_MS);
        return connection;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        // Buffers the whole response body in memory before returning it.
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int count;
        while ((count = in.read(buffer)) != -1) {
            out.write(buffer, 0, count);
        }
        return out.toByteArray();
    }
}
