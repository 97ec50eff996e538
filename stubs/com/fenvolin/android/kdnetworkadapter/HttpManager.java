// Stand-in for the app's network adapter. It POSTs a request's parameters as JSON to
// <base url>/<scope>/<name>/<version>, the base url being the system property "kdnetwork.base.url"
// (default http://localhost:8080), with the custom headers the app has set. The callback runs on the
// request's own thread.
package com.fenvolin.android.kdnetworkadapter;

import android.os.Bundle;

import com.fenvolin.jalbelor.network.Callback;
import com.fenvolin.jalbelor.network.api.IRequestError;

import org.json.JSONObject;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class HttpManager {

    private static final HttpManager sInstance = new HttpManager();
    private final Map<String, String> mCustomHeaders = new ConcurrentHashMap<>();

    public static HttpManager getInstance() {
        return sInstance;
    }

    /** Set by the app, for example "userID" after login; a null value removes the header. */
    public void setCustomHeader(String name, String value) {
        if (value == null) {
            mCustomHeaders.remove(name);
        } else {
            mCustomHeaders.put(name, value);
        }
    }

    public String getCustomHeaderValue(String name) {
        return mCustomHeaders.get(name);
    }

    public void commonAsyncPost(final RequestInfo requestInfo, final Callback.DefaultCommonCallback<String> callback) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    callback.onSuccess(post(requestInfo));
                } catch (final IOException e) {
                    callback.onFail(new IRequestError() {
                        @Override
                        public String getErrorMsg() {
                            return e.getMessage();
                        }
                    });
                }
                callback.onFinished();
            }
        }, "http-post").start();
    }

    private String post(RequestInfo requestInfo) throws IOException {
        Bundle extra = requestInfo.getExtraInfo();
        String baseUrl = System.getProperty("kdnetwork.base.url", "http://localhost:8080");
        URL url = new URL(baseUrl + "/" + extra.getString("scope") + "/" + extra.getString("name")
                + "/" + extra.getString("version"));
        HttpURLConnection connection = (HttpURLConnection) url.openConnection();
        try {
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
            for (Map.Entry<String, String> header : mCustomHeaders.entrySet()) {
                connection.setRequestProperty(header.getKey(), header.getValue());
            }
            try (OutputStream out = connection.getOutputStream()) {
                out.write(new JSONObject(requestInfo.getRequest()).toString().getBytes(StandardCharsets.UTF_8));
            }
            int code = connection.getResponseCode();
            if (code < 200 || code >= 300) {
                throw new IOException("HTTP " + code + " " + read(connection.getErrorStream()));
            }
            return read(connection.getInputStream());
        } finally {
            connection.disconnect();
        }
    }

    private static String read(InputStream in) throws IOException {
        if (in == null) {
            return "";
        }
        try (InputStream stream = in) {
            return new String(stream.readAllBytes(), StandardCharsets.UTF_8);
        }
    }
}
