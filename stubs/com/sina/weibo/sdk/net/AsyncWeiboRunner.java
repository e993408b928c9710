// Stand-in for the Sina Weibo SDK 3.x (com.sina.weibo.sdk): runs Weibo API requests in the background. It sends
// each request over HTTPS to the URL that it is given, as a multipart/form-data POST (the app sends only POSTs),
// and reports the answer, or Weibo's error body or the network's failure as a WeiboException.
package com.sina.weibo.sdk.net;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;

import com.sina.weibo.sdk.exception.WeiboException;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Map;

/**
 * Sends requests to the Weibo API.
 */
public class AsyncWeiboRunner {

    public AsyncWeiboRunner(Context context) {
    }

    /**
     * Sends the request on a background thread and reports its outcome to the listener on the main thread.
     *
     * @param httpMethod "POST"
     */
    public void requestAsync(final String url, final WeiboParameters params, final String httpMethod,
                             final RequestListener listener) {
        final Handler main = new Handler(Looper.getMainLooper());
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    final String response = request(url, params, httpMethod);
                    main.post(new Runnable() {
                        @Override
                        public void run() {
                            listener.onComplete(response);
                        }
                    });
                } catch (final IOException | WeiboException e) {
                    main.post(new Runnable() {
                        @Override
                        public void run() {
                            listener.onWeiboException(e instanceof WeiboException ? (WeiboException) e
                                    : new WeiboException(String.valueOf(e)));
                        }
                    });
                }
            }
        }).start();
    }

    private static String request(String url, WeiboParameters params, String httpMethod) throws IOException {
        String boundary = "weibo" + System.nanoTime();
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        // Every request goes as multipart here, while the SDK sends URL-encoded form fields unless
        // a parameter is binary.
        for (Map.Entry<String, Object> e : params.values.entrySet()) {
            boolean picture = e.getValue() instanceof Bitmap;
            body.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + e.getKey() + "\""
                    + (picture ? "; filename=\"pic.png\"\r\nContent-Type: image/png" : "") + "\r\n\r\n")
                    .getBytes(StandardCharsets.UTF_8));
            if (picture) {
                ((Bitmap) e.getValue()).compress(Bitmap.CompressFormat.PNG, 100, body);
            } else {
                body.write(String.valueOf(e.getValue()).getBytes(StandardCharsets.UTF_8));
            }
            body.write("\r\n".getBytes(StandardCharsets.UTF_8));
        }
        body.write(("--" + boundary + "--\r\n").getBytes(StandardCharsets.UTF_8));
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        connection.setRequestMethod(httpMethod);
        connection.setDoOutput(true);
        connection.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
        try (OutputStream out = connection.getOutputStream()) {
            body.writeTo(out);
        }
        boolean ok = connection.getResponseCode() < 400;
        ByteArrayOutputStream answer = new ByteArrayOutputStream();
        try (InputStream in = ok ? connection.getInputStream() : connection.getErrorStream()) {
            in.transferTo(answer);
        }
        if (!ok) {
            // Failure is a plain WeiboException holding only the body, while the SDK raises its
            // WeiboHttpException subclass, which also carries the status code.
            throw new WeiboException(answer.toString("UTF-8"));
        }
        return answer.toString("UTF-8");
    }
}
