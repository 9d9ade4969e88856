/*
 * Stand-in for the app store's update-check server that UpdateCheckThread asks (an outside
 * server). It runs on 127.0.0.1 at a free port, so no run or test reaches an outside address.
 * Point the app at it with System.setProperty(UpdateCheckThread.UPDATE_SERVER_PROPERTY, url()).
 *
 * It knows one app (appId) and its latest version code, and answers
 * GET /update?appId=..&versionCode=N with <result><resultCode>C</resultCode></result>:
 * C = 1 when N is at least the latest version, 2 when N is older, 0 for any other appId.
 */
package com.sec.android.app.ocr4.settings;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

public class LocalUpdateServer {
    private final String mAppId;
    private final long mLatestVersionCode;
    private HttpServer mServer;

    public LocalUpdateServer(String appId, long latestVersionCode) {
        mAppId = appId;
        mLatestVersionCode = latestVersionCode;
    }

    public synchronized void start() throws IOException {
        mServer = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        mServer.createContext("/update", this::answer);
        mServer.start();
    }

    public synchronized void stop() {
        if (mServer != null) {
            mServer.stop(0);
            mServer = null;
        }
    }

    /** The address to put in the update-server setting. */
    public String url() {
        return "http://127.0.0.1:" + mServer.getAddress().getPort() + "/update";
    }

    private void answer(HttpExchange exchange) throws IOException {
        Map<String, String> query = parseQuery(exchange.getRequestURI().getRawQuery());
        int resultCode;
        if (!mAppId.equals(query.get("appId"))) {
            resultCode = 0;
        } else {
            long asked;
            try {
                asked = Long.parseLong(query.get("versionCode"));
            } catch (NumberFormatException e) {
                asked = -1;
            }
            resultCode = asked >= mLatestVersionCode ? 1 : 2;
        }

        byte[] body = ("<?xml version=\"1.0\" encoding=\"UTF-8\"?><result><appId>" + mAppId
                + "</appId><resultCode>" + resultCode + "</resultCode><versionCode>" + mLatestVersionCode
                + "</versionCode></result>").getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "text/xml; charset=utf-8");
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private static Map<String, String> parseQuery(String rawQuery) {
        Map<String, String> map = new HashMap<>();
        if (rawQuery == null) {
            return map;
        }
        for (String pair : rawQuery.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                map.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                        URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        return map;
    }
}
