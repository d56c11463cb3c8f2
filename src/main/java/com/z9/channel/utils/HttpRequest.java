/*
 * Sends a form as a URL-encoded UTF-8 POST and hands either the response text or the failure to an
 * OnCallBack. post() names the URL and form() supplies the fields. body() runs the blocking send()
 * on the calling thread, so the callback fires before body() returns. send() builds the body,
 * writes it, and rejects any status outside 2xx as an IOException. It then reads the whole
 * response, and the connection is disconnected on both paths.
 */
package com.z9.channel.utils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

/**
 * A form POST that answers its callback before body() returns; call it off the main thread.
 */
public class HttpRequest {

    /**
     * Used for both the connect time-out and the read time-out, in milliseconds.
     */
    private static final int TIMEOUT = 15000;

    private final String url;
    private Map<String, Object> form = new HashMap<String, Object>();

    private HttpRequest(String url) {
        this.url = url;
    }

    public static HttpRequest post(String url) {
        return new HttpRequest(url);
    }

    /**
     * Replaces the whole field map with the caller's own map, not a copy, so fields passed earlier
     * are dropped and later changes to the map show in the request.
     */
    public HttpRequest form(Map<String, Object> form) {
        this.form = form;
        return this;
    }

    /**
     * Only an IOException, meaning a network failure or a non-2xx status, goes to onFailed, with
     * the exception's toString() as the message; onSuccess gets the body as a String.
     */
    public void body(OnCallBack callBack) {
        String response;
        try {
            response = send();
        } catch (IOException e) {
            callBack.onFailed(e.toString());
            return;
        }
        callBack.onSuccess(response);
    }

    private String send() throws IOException {
        StringBuilder sb = new StringBuilder();
        // Fields join as key=value&key=value in the HashMap's iteration order, which is not fixed;
        // a null value is sent empty, so {a=1, b=null} gives a=1&b= in some order.
        for (Map.Entry<String, Object> entry : form.entrySet()) {
            if (sb.length() != 0) {
                sb.append('&');
            }
            Object value = entry.getValue();
            sb.append(URLEncoder.encode(entry.getKey(), "UTF-8")).append('=')
                    .append(value == null ? "" : URLEncoder.encode(value.toString(), "UTF-8"));
        }
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        try {
            connection.setRequestMethod("POST");
            connection.setConnectTimeout(TIMEOUT);
            connection.setReadTimeout(TIMEOUT);
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type",
                    "application/x-www-form-urlencoded; charset=UTF-8");
            OutputStream out = connection.getOutputStream();
            out.write(sb.toString().getBytes("UTF-8"));
            out.close();
            int code = connection.getResponseCode();
            // Integer division by 100 keeps the status class, so 302 gives 3 and throws "HTTP
            // 302", while 204 gives 2 and passes.
            if (code / 100 != 2) {
                throw new IOException("HTTP " + code);
            }
            InputStream in = connection.getInputStream();
            ByteArrayOutputStream text = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            for (int n; (n = in.read(buffer)) != -1; ) {
                text.write(buffer, 0, n);
            }
            in.close();
            return text.toString("UTF-8");
        } finally {
            connection.disconnect();
        }
    }
}
