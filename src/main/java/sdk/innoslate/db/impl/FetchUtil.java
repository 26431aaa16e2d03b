package sdk.innoslate.db.impl;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.util.Map;

import sdk.innoslate.db.APIException;
import sdk.innoslate.db.Auth;

/**
 * Sends JSON requests to the server with the auth's headers and cookies.
 */
public class FetchUtil {

    /**
     * GETs the path.
     *
     * @param auth The authentication to use
     * @param path The path below the domain
     * @return The body of the answer
     */
    public static String getJson(Auth auth, String path) {
        return fetch(auth, "GET", path, null);
    }

    /**
     * POSTs the payload to the path.
     *
     * @param auth The authentication to use
     * @param path The path below the domain
     * @param payload The JSON to send
     * @return The body of the answer
     */
    public static String postJson(Auth auth, String path, String payload) {
        return fetch(auth, "POST", path, payload);
    }

    /**
     * PUTs the payload to the path.
     *
     * @param auth The authentication to use
     * @param path The path below the domain
     * @param payload The JSON to send
     * @return The body of the answer
     */
    public static String putJson(Auth auth, String path, String payload) {
        return fetch(auth, "PUT", path, payload);
    }

    /**
     * DELETEs the path, sending the payload.
     *
     * @param auth The authentication to use
     * @param path The path below the domain
     * @param payload The JSON to send
     * @return The body of the answer
     */
    public static String deleteJson(Auth auth, String path, String payload) {
        return fetch(auth, "DELETE", path, payload);
    }

    /**
     * DELETEs the path.
     *
     * @param auth The authentication to use
     * @param path The path below the domain
     * @return The body of the answer
     */
    public static String deleteJson(Auth auth, String path) {
        return fetch(auth, "DELETE", path, null);
    }

    /**
     * Sends the request; an answer other than 2xx throws an APIException.
     */
    private static String fetch(Auth auth, String method, String path, String payload) {
        try {
            // getDomain ends in a slash, so paths are given without a leading one, as in
            // "api/v4/...".
            HttpURLConnection conn = (HttpURLConnection) new URL(auth.getDomain() + path).openConnection();
            conn.setRequestMethod(method);
            // Caching is off so every call reaches the server.
            conn.setUseCaches(false);
            // Failures from getHeaders are caught below and rethrown unchecked.
            for (Map.Entry<String, String> header : auth.getHeaders().entrySet()) {
                conn.setRequestProperty(header.getKey(), header.getValue());
            }
            // Cookies are null when a key is used, so the header is sent only for a session.
            if (auth.getCookies() != null) {
                conn.setRequestProperty("Cookie", auth.getCookies());
            }
            if (payload != null) {
                // A body is written only when there is a payload, so GET and the plain DELETE send
                // none; setDoOutput must come before getOutputStream.
                conn.setDoOutput(true);
                conn.setRequestProperty("Content-Type", "application/json");
                try (OutputStream os = conn.getOutputStream()) {
                    // Closing the stream finishes the body before the response code is read.
                    os.write(payload.getBytes(StandardCharsets.UTF_8));
                }
            }
            int code = conn.getResponseCode();
            if (code < 200 || code > 299) {
                // For 4xx and 5xx codes the body sits in the error stream, and getInputStream
                // would throw; a null error stream gives an empty body.
                throw new APIException(code, _getString(conn.getErrorStream()));
            }
            return _getString(conn.getInputStream());
        } catch (IOException | GeneralSecurityException e) {
            // IO and crypto failures become unchecked, so callers need not declare them;
            // APIException is neither, so it passes through as it is.
            throw new RuntimeException(e);
        }
    }

    /**
     * Reads the stream as UTF-8 text and closes it.
     *
     * @param is The stream, may be null
     * @return The text, empty for no stream
     */
    public static String _getString(InputStream is) throws IOException {
        // The error stream can be null when the server sent no body.
        if (is == null) {
            return "";
        }
        try (InputStream in = is) {
            ByteArrayOutputStream buffer = new ByteArrayOutputStream();
            // Reads in chunks of 16384 bytes, so a 40000-byte body takes at least three reads.
            byte[] data = new byte[16384];
            int nRead;
            while ((nRead = in.read(data, 0, data.length)) != -1) {
                buffer.write(data, 0, nRead);
            }
            // Decoding once at the end keeps multi-byte characters that span two chunks intact.
            return new String(buffer.toByteArray(), StandardCharsets.UTF_8);
        }
    }
}
