/*
 * Sends one JSON POST per call on a new thread and hands the outcome to a UrlCallBack: the body of
 * a 200 reply goes to OkDown, anything else to CancelDown.
 */
package com.liveplayer.utils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONObject;

/**
 * POSTs JSON on a worker thread. The callback runs on that thread, so callers move the reply onto
 * their own Handler.
 */
public class HttpUtils {
    public static void doPostUrlData(final String url, final JSONObject params, final UrlCallBack callBack) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                HttpURLConnection connection = null;
                try {
                    connection = (HttpURLConnection) new URL(url).openConnection();
                    connection.setRequestMethod("POST");
                    // 5 s to connect and 10 s to read; running out raises an IOException, which
                    // CancelDown receives as its toString.
                    connection.setConnectTimeout(5000);
                    connection.setReadTimeout(10000);
                    connection.setDoOutput(true);
                    connection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
                    OutputStream out = connection.getOutputStream();
                    out.write(params.toString().getBytes("UTF-8"));
                    out.close();
                    int status = connection.getResponseCode();
                    // Only 200 counts as success; a 201 or 204 reply goes to CancelDown as "HTTP
                    // 201" or "HTTP 204".
                    if (status == HttpURLConnection.HTTP_OK) {
                        callBack.OkDown(read(connection.getInputStream()));
                    } else {
                        callBack.CancelDown("HTTP " + status);
                    }
                } catch (IOException e) {
                    callBack.CancelDown(e.toString());
                } finally {
                    // Null when the URL or openConnection failed.
                    if (connection != null) {
                        connection.disconnect();
                    }
                }
            }
        }).start();
    }

    private static String read(InputStream in) throws IOException {
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        // Reads until the stream reports its end, then decodes the whole body as UTF-8 at once, so
        // multi-byte characters split across buffers survive.
        for (int n; (n = in.read(buffer)) > 0; ) {
            body.write(buffer, 0, n);
        }
        in.close();
        return body.toString("UTF-8");
    }
}
