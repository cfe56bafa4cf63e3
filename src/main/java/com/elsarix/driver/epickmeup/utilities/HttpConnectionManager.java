/*
 * Sends a POST with a UTF-8 form-encoded body over HttpURLConnection and returns the reply as
 * UTF-8 text, throwing IOException on any network failure or non-200 status. encode builds the
 * body, post writes it, and read checks the status, then drains the stream and disconnects.
 */
package com.elsarix.driver.epickmeup.utilities;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;

/**
 * Blocking HTTP calls, for code that already runs off the main thread.
 */
public class HttpConnectionManager {

    /**
     * POSTs the params form-encoded and returns the answer's body.
     */
    public static String post(String url, Map<String, String> params) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        connection.setDoOutput(true);
        connection.setRequestMethod("POST");
        // The charset in this header matches the UTF-8 bytes written below.
        connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
        // Opening the output stream connects, so every request property must be set before this
        // line.
        try (OutputStream out = connection.getOutputStream()) {
            out.write(encode(params).getBytes("UTF-8"));
        }
        return read(connection);
    }

    private static String encode(Map<String, String> params) throws IOException {
        StringBuilder body = new StringBuilder();
        for (Map.Entry<String, String> param : params.entrySet()) {
            // The separator goes only between pairs: {a=1, b=x y} gives a=1&b=x+y, and an empty
            // map sends an empty body.
            if (body.length() > 0) {
                body.append('&');
            }
            body.append(URLEncoder.encode(param.getKey(), "UTF-8")).append('=')
                    .append(URLEncoder.encode(param.getValue(), "UTF-8"));
        }
        return body.toString();
    }

    private static String read(HttpURLConnection connection) throws IOException {
        // Any status other than 200 counts as a failure, including 201 and redirects that were not
        // followed.
        if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
            throw new IOException("HTTP " + connection.getResponseCode());
        }
        try (InputStream in = connection.getInputStream()) {
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            // read returns -1 at the end of the stream; it returns 0 only for a zero-length
            // buffer, which this 4096-byte buffer never is.
            for (int n; (n = in.read(buffer)) > 0; ) {
                body.write(buffer, 0, n);
            }
            return body.toString("UTF-8");
        } finally {
            connection.disconnect();
        }
    }
}
