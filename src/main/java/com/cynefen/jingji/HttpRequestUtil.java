/*
 * Fetches a URL with HttpURLConnection, copies the whole response body into memory and parses it
 * as a JSONObject. The finally block releases the connection whether reading or parsing succeeds
 * or throws.
 */
package com.cynefen.jingji;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class HttpRequestUtil {
    /**
     * A GET with the given request headers; the body is parsed as one JSON object. A failed
     * connection, an HTTP error status or a body that is no JSON object throws.
     */
    public static JSONObject getRequest(String url, Map<String, String> headers) throws IOException, JSONException {
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        for (Map.Entry<String, String> header : headers.entrySet()) {
            conn.setRequestProperty(header.getKey(), header.getValue());
        }
        // getInputStream is what sends the request, and it throws IOException for an error status,
        // so every header must be set before this point.
        try (InputStream is = conn.getInputStream()) {
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            byte buf[] = new byte[1024];
            int numread;
            while ((numread = is.read(buf)) > 0) {
                body.write(buf, 0, numread);
            }
            // The bytes are always decoded as UTF-8, whatever charset the server declares.
            return new JSONObject(body.toString("UTF-8"));
        } finally {
            conn.disconnect();
        }
    }
}
