package com.ralsadex.applock.module.setting.activity.request;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.ralsadex.applock.app.DownloadCallbacks;
import com.ralsadex.applock.module.network.request.RequestCallback;
import com.ralsadex.applock.module.network.request.RequestError;
import com.ralsadex.applock.settings.AppLockSettings;
import com.ralsadex.applock.net.http.HttpResponse;
import com.ralsadex.applock.utils.AppConstants;
import com.ralsadex.applock.utils.FileUtils;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.security.SecureRandom;
import java.util.Locale;

/**
 * Mails a new verification code for the forgot-password screen: the code is kept in the settings
 * (ForgetPassWordActivity compares the typed code with it) and the app's server is asked to mail
 * it to the given address.
 */
public class SendEmailRequest {
    private static final String MAIL_PATH = "/applock_ad/api/mail";

    private final SecureRandom random = new SecureRandom();

    /**
     * Makes and keeps a six-digit code, then posts {"Email", "Code"} to the server on a background
     * thread. The callback runs on the main thread: onSuccess with the server's answer for a 2xx
     * reply, else onError.
     */
    public void send(Context context, final String email, final RequestCallback<String> callback) {
        final String code = String.format(Locale.US, "%06d", random.nextInt(1000000));
        AppLockSettings.getInstance(context).setVerificationCode(code);
        final Handler mainHandler = new Handler(Looper.getMainLooper());
        new Thread("SendEmailRequest") {
            @Override
            public void run() {
                String response = null;
                RequestError error = null;
                try {
                    response = post(email, code);
                } catch (IOException e) {
                    error = new RequestError(e.getMessage());
                } catch (JSONException e) {
                    error = new RequestError("bad request: " + e.getMessage());
                }
                final String result = response;
                final RequestError failure = error;
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (callback == null) {
                            return;
                        }
                        if (failure == null) {
                            callback.onSuccess(result);
                        } else {
                            callback.onError(failure);
                        }
                    }
                });
            }
        }.start();
    }

    /**
     * The server's answer, or an IOException that tells why there is none.
     */
    private String post(String email, String code) throws IOException, JSONException {
        JSONObject body = new JSONObject();
        body.put("Email", email == null ? "" : email);
        body.put("Code", code);
        DownloadCallbacks http = new DownloadCallbacks();
        HttpResponse response = http.post(AppConstants.getServer() + MAIL_PATH, body.toString().getBytes("UTF-8"), null);
        if (response == null) {
            DownloadCallbacks.HttpError error = http.getLastError();
            throw new IOException(error.code == -1 ? "network error: " + error.message
                    : "server answered " + error.code + ": " + error.message);
        }
        return FileUtils.readResponse(response);
    }
}
