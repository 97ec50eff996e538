// Stand-in for the app's back end, serving push.uploadToken on loopback (any free port): it keeps
// the uploaded tokens by tokenType, each with the request's other fields, answers 200 with a short
// JSON body, and refuses (400) a request without uploadTokens. HttpManager reaches it when the
// system property "kdnetwork.base.url" is set to baseUrl().
package com.fenvolin.gmspush;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class PushBackendServer {

    private final HttpServer mServer;
    private final Map<String, JSONObject> mUploads = new HashMap<>();
    private int mRequestCount;

    public PushBackendServer() throws IOException {
        mServer = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        mServer.createContext("/gmspush/push.uploadToken/", this::uploadToken);
        mServer.start();
    }

    public String baseUrl() {
        InetSocketAddress address = mServer.getAddress();
        return "http://" + address.getHostString() + ":" + address.getPort();
    }

    public void stop() {
        mServer.stop(0);
    }

    public synchronized int getRequestCount() {
        return mRequestCount;
    }

    /** The last upload of this tokenType: the token's fields and the request's other fields. */
    public synchronized JSONObject getUpload(int tokenType) {
        return mUploads.get(String.valueOf(tokenType));
    }

    private void uploadToken(HttpExchange exchange) throws IOException {
        int status = 200;
        String body = "{\"status\":{\"code\":0},\"result\":true}";
        try {
            JSONObject request = new JSONObject(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
            if (!request.has("uploadTokens")) {
                status = 400;
                body = "{\"status\":{\"code\":400,\"message\":\"uploadTokens missing\"}}";
            } else {
                keep(request);
            }
        } catch (JSONException e) {
            status = 400;
            body = "{\"status\":{\"code\":400,\"message\":\"not json\"}}";
        }
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private synchronized void keep(JSONObject request) throws JSONException {
        mRequestCount++;
        JSONArray tokens = (JSONArray) request.remove("uploadTokens");
        for (int i = 0; i < tokens.length(); i++) {
            JSONObject token = tokens.getJSONObject(i);
            JSONObject upload = new JSONObject(request.toString());
            for (Iterator<String> keys = token.keys(); keys.hasNext(); ) {
                String key = keys.next();
                upload.put(key, token.get(key));
            }
            mUploads.put(token.optString("tokenType"), upload);
        }
    }
}
