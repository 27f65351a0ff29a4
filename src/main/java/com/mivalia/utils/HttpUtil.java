/*
 * Two fire-and-forget helpers over HttpURLConnection. downloadFile streams a response body into a
 * file and reports a state and progress pair through DownloadCallback; delete sends a DELETE and
 * only logs the result. Each call starts a new thread named TAG with a 5 s connect and 10 s read
 * timeout. The connection is disconnected in a finally block once it has been opened.
 */
package com.mivalia.utils;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Plain HTTP with HttpURLConnection, each request on its own thread. Download results are posted
 * to the main thread, since the callers touch views.
 */
public class HttpUtil {

    private static final String TAG = "HttpUtil";

    /**
     * STATE_FAILED and STATE_FINISHED are the only states a callback ever receives.
     */
    public static final int STATE_FAILED = -1;
    public static final int STATE_FINISHED = 3;

    private static final int CONNECT_TIMEOUT = 5000;
    private static final int READ_TIMEOUT = 10000;

    /**
     * Saves url into dir/fileName. callback gets state 3 once the file is complete, -1 on any
     * failure (no connection, an HTTP error, a write error); progress is 100 once complete, else 0.
     * A failed download may leave part of the file behind.
     */
    public static void downloadFile(final String url, final String dir, final String fileName,
                                    final DownloadCallback callback) {
        // The handler is bound to the main looper, not the caller's, so downloadFile may be called
        // from any thread.
        final Handler handler = new Handler(Looper.getMainLooper());
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Stays failed unless every step up to the copy's end succeeds.
                int state = STATE_FAILED;
                HttpURLConnection connection = null;
                try {
                    connection = (HttpURLConnection) new URL(url).openConnection();
                    connection.setConnectTimeout(CONNECT_TIMEOUT);
                    connection.setReadTimeout(READ_TIMEOUT);
                    // This call sends the request; any code other than 200, such as 206 or 404, is
                    // treated as a failure.
                    int code = connection.getResponseCode();
                    if (code != HttpURLConnection.HTTP_OK)
                        throw new IOException("HTTP " + code + " for " + url);
                    File folder = new File(dir);
                    // The result of mkdirs is ignored; if the folder is missing, FileOutputStream
                    // throws and the download counts as failed.
                    folder.mkdirs();
                    InputStream in = connection.getInputStream();
                    // An existing file with this name is overwritten.
                    OutputStream out = new FileOutputStream(new File(folder, fileName));
                    try {
                        byte[] buffer = new byte[8192];
                        int n;
                        // read returns -1 at the end of the body.
                        while ((n = in.read(buffer)) != -1) {
                            out.write(buffer, 0, n);
                        }
                    } finally {
                        // Both streams are closed even when a read or write throws.
                        out.close();
                        in.close();
                    }
                    state = STATE_FINISHED;
                } catch (IOException e) {
                    // A malformed URL is also an IOException and ends up here.
                    Log.e(TAG, "download " + url + " failed: " + e);
                } finally {
                    if (connection != null)
                        connection.disconnect();
                }
                final int finalState = state;
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // There is no partial progress: 100 when finished, 0 otherwise. The
                        // callback must not be null.
                        callback.callback(finalState, finalState == STATE_FINISHED ? 100 : 0);
                    }
                });
            }
        }, TAG).start();
    }

    /**
     * Sends an HTTP DELETE for url; the answer is only logged.
     */
    public static void delete(final String url) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                HttpURLConnection connection = null;
                try {
                    connection = (HttpURLConnection) new URL(url).openConnection();
                    connection.setConnectTimeout(CONNECT_TIMEOUT);
                    connection.setReadTimeout(READ_TIMEOUT);
                    // The method has to be set before getResponseCode connects.
                    connection.setRequestMethod("DELETE");
                    // The response body is never read.
                    Log.d(TAG, "delete " + url + ": " + connection.getResponseCode());
                } catch (IOException e) {
                    Log.e(TAG, "delete " + url + " failed: " + e);
                } finally {
                    if (connection != null)
                        connection.disconnect();
                }
            }
        }, TAG).start();
    }

    public interface DownloadCallback {
        void callback(int state, int progress);
    }
}
