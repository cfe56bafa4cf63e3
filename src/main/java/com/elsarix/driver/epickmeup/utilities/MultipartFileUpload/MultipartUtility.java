/*
 * Streams a multipart/form-data POST. The constructor opens the connection and its output stream,
 * each addFormField or addFilePart call writes one part marked by the boundary, and finish writes
 * the closing boundary, reads the reply line by line and disconnects. Calls must follow that
 * order, and nothing can be added after finish because the stream is closed by then. Text is
 * encoded with the charset passed in, while file bytes are copied unchanged.
 */
package com.elsarix.driver.epickmeup.utilities.MultipartFileUpload;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

/**
 * A multipart/form-data POST with text fields and files; finish() returns the answer's lines.
 */
public class MultipartUtility {

    private static final String LINE = "\r\n";
    /**
     * Based on the clock, so each upload gets a different boundary; the boundary must not appear
     * inside any field value or file content.
     */
    private final String boundary = "----epickmeup" + System.currentTimeMillis();
    private final HttpURLConnection connection;
    private final OutputStream out;
    private final String charset;

    public MultipartUtility(String requestURL, String charset) throws IOException {
        this.charset = charset;
        connection = (HttpURLConnection) new URL(requestURL).openConnection();
        // With doOutput set, HttpURLConnection sends a POST by default, so no request method is
        // set explicitly.
        connection.setDoOutput(true);
        connection.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
        // Getting the stream connects, so the Content-Type header must be set before this line.
        out = connection.getOutputStream();
    }

    public void addFormField(String name, String value) throws IOException {
        // Part layout is delimiter, header, blank line, value, CRLF: field "id" with value "7"
        // sends the delimiter, a Content-Disposition line naming "id", an empty line, then 7.
        write("--" + boundary + LINE + "Content-Disposition: form-data; name=\"" + name + "\"" + LINE + LINE + value + LINE);
    }

    public void addFilePart(String fieldName, File uploadFile) throws IOException {
        write("--" + boundary + LINE + "Content-Disposition: form-data; name=\"" + fieldName
                + "\"; filename=\"" + uploadFile.getName() + "\"" + LINE
                + "Content-Type: application/octet-stream" + LINE + LINE);
        try (InputStream in = new FileInputStream(uploadFile)) {
            byte[] buffer = new byte[4096];
            for (int n; (n = in.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
            }
        }
        // The CRLF ends the file data, so the next delimiter starts on its own line.
        write(LINE);
    }

    public List<String> finish() throws IOException {
        // The closing delimiter carries two trailing dashes, which mark the last part.
        write("--" + boundary + "--" + LINE);
        out.close();
        // Closing the stream completes the body; a status other than 200 then throws before any
        // reply is read.
        if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
            throw new IOException("Server returned non-OK status: " + connection.getResponseCode());
        }
        List<String> response = new ArrayList<>();
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(connection.getInputStream(), charset))) {
            // readLine strips line endings, so each returned line has no trailing carriage return
            // or newline.
            for (String line; (line = reader.readLine()) != null; ) {
                response.add(line);
            }
        }
        connection.disconnect();
        return response;
    }

    private void write(String text) throws IOException {
        out.write(text.getBytes(charset));
    }
}
