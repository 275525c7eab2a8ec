/*
 * Small GET and reply-reading helpers that turn every failure into "".
 */
package helper;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class HttpClientAndroid {

    //GET url?query，返回内容，失败返回""
    public static String sendGet(String url, String query) {
        try {
            // query goes after "?" as given, so the caller must encode it.
            HttpURLConnection conn = (HttpURLConnection) new URL(url + "?" + query).openConnection();
            conn.setConnectTimeout(15000);
            conn.setReadTimeout(15000);
            return read(conn);
        } catch (Exception e) {
            return "";
        }
    }

    //读出应答内容，失败返回""
    static String read(HttpURLConnection conn) {
        // getInputStream throws on an error status such as 404, which also ends up as "".
        try (InputStream in = conn.getInputStream()) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            int n;
            while ((n = in.read(buf)) > 0) {
                out.write(buf, 0, n);
            }
            return out.toString("UTF-8");
        } catch (Exception e) {
            return "";
        } finally {
            // Disconnects even on failure, so each connection serves one read.
            conn.disconnect();
        }
    }
}
