/*
 * Runs a blocking HTTP GET and returns the whole response body decoded as UTF-8, and it
 * disconnects whether the read succeeds or throws.
 */
package s3;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Reads a page from the reviews server.
 */
public class ReviewHelper {

    /** The body of a GET of the address; useCaches lets the connection answer from its cache. */
    public String fetch(String url, boolean useCaches) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        connection.setUseCaches(useCaches);
        // Both timeouts are in milliseconds, so connecting and each read wait at most 15 seconds
        // before an IOException is thrown.
        connection.setConnectTimeout(15000);
        connection.setReadTimeout(15000);
        // For an HTTP error status getInputStream throws, so callers get an IOException rather
        // than the error page's body.
        try (InputStream in = connection.getInputStream()) {
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) > 0; ) {
                body.write(buffer, 0, n);
            }
            return body.toString("UTF-8");
        } finally {
            connection.disconnect();
        }
    }
}
