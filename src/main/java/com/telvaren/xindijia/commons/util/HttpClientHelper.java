package com.telvaren.xindijia.commons.util;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;

/**
 * Plain HttpURLConnection requests. Callers run them off the main thread.
 */
public class HttpClientHelper {

    private static final int TIMEOUT = 15000;

    public interface HttpProgressCallback {
        /**
         * @param bytes bytes received so far
         */
        void onReceived(int bytes);
    }

    /**
     * GET with params as query; returns the body as UTF-8 text, or null on any failure.
     */
    public static String get(String url, Map<String, String> params) {
        HttpURLConnection connection = null;
        try {
            connection = open(withQuery(url, params, "UTF-8"), null);
            if (connection.getResponseCode() / 100 != 2) {
                return null;
            }
            InputStream in = connection.getInputStream();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            copy(in, out, null);
            in.close();
            return out.toString("UTF-8");
        } catch (Exception e) {
            LogUtil.e("http get failed: " + url + " " + e);
            return null;
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    /**
     * Downloads to filePath, telling the callback the bytes received so far after each chunk.
     */
    public static boolean download(String url, Map<String, String> params, String charset,
                                   Map<String, String> headers, String filePath,
                                   HttpProgressCallback callback) {
        HttpURLConnection connection = null;
        try {
            connection = open(withQuery(url, params, charset), headers);
            if (connection.getResponseCode() / 100 != 2) {
                return false;
            }
            File file = new File(filePath);
            if (file.getParentFile() != null) {
                file.getParentFile().mkdirs();
            }
            InputStream in = connection.getInputStream();
            OutputStream out = new FileOutputStream(file);
            try {
                copy(in, out, callback);
            } finally {
                in.close();
                out.close();
            }
            return true;
        } catch (Exception e) {
            LogUtil.e("http download failed: " + url + " " + e);
            return false;
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    private static HttpURLConnection open(String url, Map<String, String> headers) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        connection.setConnectTimeout(TIMEOUT);
        connection.setReadTimeout(TIMEOUT);
        if (headers != null) {
            for (Map.Entry<String, String> header : headers.entrySet()) {
                connection.setRequestProperty(header.getKey(), header.getValue());
            }
        }
        return connection;
    }

    private static String withQuery(String url, Map<String, String> params, String charset)
            throws UnsupportedEncodingException {
        if (params == null || params.isEmpty()) {
            return url;
        }
        StringBuilder sb = new StringBuilder(url);
        sb.append(url.contains("?") ? "&" : "?");
        for (Map.Entry<String, String> param : params.entrySet()) {
            sb.append(URLEncoder.encode(param.getKey(), charset)).append('=')
                    .append(URLEncoder.encode(param.getValue() == null ? "" : param.getValue(), charset))
                    .append('&');
        }
        sb.setLength(sb.length() - 1);
        return sb.toString();
    }

    private static void copy(InputStream in, OutputStream out, HttpProgressCallback callback) throws Exception {
        byte[] buffer = new byte[8192];
        int received = 0;
        int n;
        while ((n = in.read(buffer)) != -1) {
            out.write(buffer, 0, n);
            received += n;
            if (callback != null) {
                callback.onReceived(received);
            }
        }
    }
}
