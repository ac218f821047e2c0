/*
 * Runs HTTP calls on a shared cached thread pool: form POSTs or GETs that return JSON, and image
 * downloads. sendRequest builds a response wrapper on every path, a success only for a 2xx status
 * whose body parses as a JSON object, and posts it to the listener on the main looper. Image loads
 * decode the bytes and set the bitmap on the UI thread; failures are only logged. Requests run
 * concurrently, so callbacks may arrive in any order.
 */
package com.soldadex.dvpn.network;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.widget.ImageView;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Requests run on a background thread; listeners and views are called back on the main thread.
 */
public final class HttpRequestWrapper {
    /**
     * Cached pool: idle threads are reused and new ones are made when all are busy, so requests do
     * not queue behind each other.
     */
    private static final ExecutorService EXECUTOR = Executors.newCachedThreadPool();
    /**
     * Milliseconds, applied separately to connecting and to reading.
     */
    private static final int TIMEOUT = 15000;

    /**
     * Posts the fields as an HTML form. The fields are encoded at once, so later changes to the map
     * do not reach this request.
     */
    public static void POSTRequest(Activity activity, String url, Map<String, String> fields, HTTPRequestListener listener) {
        // Example: fields a="b c" and x="1&2" give a=b+c&x=1%262, joined in the map's iteration
        // order.
        StringBuilder form = new StringBuilder();
        try {
            for (Map.Entry<String, String> field : fields.entrySet()) {
                if (form.length() > 0)
                    form.append('&');
                form.append(URLEncoder.encode(field.getKey(), "UTF-8")).append('=')
                        .append(URLEncoder.encode(String.valueOf(field.getValue()), "UTF-8"));
            }
        } catch (Exception ignored) {
        }
        // The form string is never null, even when empty, so this always makes a POST.
        sendRequest(url, form.toString(), listener);
    }

    /**
     * A null body makes a GET request.
     */
    static void sendRequest(String url, String body, HTTPRequestListener listener) {
        EXECUTOR.execute(() -> {
            // The listener gets exactly one call per request, because every branch below sets
            // response.
            HttpResponseWrapper response;
            try {
                HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
                connection.setConnectTimeout(TIMEOUT);
                connection.setReadTimeout(TIMEOUT);
                if (body != null) {
                    connection.setRequestMethod("POST");
                    connection.setDoOutput(true);
                    connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                    try (OutputStream out = connection.getOutputStream()) {
                        out.write(body.getBytes(StandardCharsets.UTF_8));
                    }
                }
                int code = connection.getResponseCode();
                // Any status outside 200 to 299 fails: a 404 gives "HTTP 404" plus the server's
                // message, and the body is not read.
                if (code / 100 != 2) {
                    response = new HttpResponseWrapper(false, "HTTP " + code + " " + connection.getResponseMessage(), null);
                } else {
                    String text = new String(readAll(connection.getInputStream()), StandardCharsets.UTF_8);
                    try {
                        // Success needs a JSON object body; an empty 204 body or a JSON array
                        // fails here with the parser's message.
                        response = new HttpResponseWrapper(true, text, new JSONObject(text));
                    } catch (Exception ex) {
                        response = new HttpResponseWrapper(false, ex.toString(), null);
                    }
                }
                connection.disconnect();
            } catch (Exception ex) {
                response = new HttpResponseWrapper(false, ex.toString(), null);
            }
            HttpResponseWrapper result = response;
            // A Handler on the main looper moves the callback to the main thread.
            new Handler(Looper.getMainLooper()).post(() -> listener.OnRequestDone(result));
        });
    }

    public static void LoadImageFromURL(Activity activity, String url, ImageView imageView) {
        EXECUTOR.execute(() -> {
            try {
                HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
                connection.setConnectTimeout(TIMEOUT);
                connection.setReadTimeout(TIMEOUT);
                byte[] bytes = readAll(connection.getInputStream());
                connection.disconnect();
                // decodeByteArray returns null for bytes that are not an image, and the view then
                // keeps its current picture.
                Bitmap bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
                if (bitmap != null)
                    activity.runOnUiThread(() -> imageView.setImageBitmap(bitmap));
            } catch (Exception ex) {
                Log.e("LoadImageFromURL", ex.toString());
            }
        });
    }

    private static byte[] readAll(InputStream in) throws Exception {
        // Try-with-resources closes the stream however the read ends.
        try (InputStream input = in) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int read;
            // Reads in 8 KB chunks until read returns -1 at the end of the stream.
            while ((read = input.read(buffer)) != -1)
                out.write(buffer, 0, read);
            return out.toByteArray();
        }
    }
}
