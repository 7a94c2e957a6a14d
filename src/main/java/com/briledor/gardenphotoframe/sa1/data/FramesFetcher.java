/*
 * Runs one HTTP GET on AsyncTask's background thread and reads the whole body as UTF-8 text. The
 * body is passed to the callback from onPostExecute, or an empty string after any non-200 status
 * or I/O error.
 */
package com.briledor.gardenphotoframe.sa1.data;

import android.os.AsyncTask;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * GETs the first URL off the main thread and hands the body to the callback on the main thread.
 * A failed request hands on "", which no JSON parser accepts.
 */
public class FramesFetcher extends AsyncTask<String, Void, String> {
    public interface FramesCallback {
        void onResponse(String response);
    }

    private final FramesCallback callback;

    public FramesFetcher(FramesCallback callback) {
        this.callback = callback;
    }

    @Override
    protected String doInBackground(String... urls) {
        HttpURLConnection connection = null;
        try {
            // Only the first URL is used, and any extra arguments are ignored.
            connection = (HttpURLConnection) new URL(urls[0]).openConnection();
            // 15-second connect and read timeouts. A stall beyond them throws an IOException,
            // which ends in the empty result.
            connection.setConnectTimeout(15000);
            connection.setReadTimeout(15000);
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return "";
            }
            try (InputStream in = connection.getInputStream()) {
                ByteArrayOutputStream body = new ByteArrayOutputStream();
                byte[] buffer = new byte[8192];
                // read returns -1 at the end of the stream, which ends the loop.
                for (int n = in.read(buffer); n > 0; n = in.read(buffer)) {
                    body.write(buffer, 0, n);
                }
                return body.toString("UTF-8");
            }
        } catch (IOException e) {
            Log.e("FramesFetcher", "GET " + urls[0] + " failed", e);
            return "";
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    @Override
    protected void onPostExecute(String response) {
        callback.onResponse(response);
    }
}
