/*
 * Writes a multipart/form-data body by hand: each entry of params as a text part, then each file
 * of fileArr as a binary part, then the closing boundary, and reads the reply through
 * HttpClientAndroid.read. shouDown sets a flag that the copy loop checks and disconnects the
 * connection, which ends the post from another thread; every failure or abort returns "".
 */
package helper;

import android.content.Context;

import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;

/**
 * Posts fields and files as multipart/form-data; shouDown() aborts the post.
 */
public class BaseHttpHelper {
    /**
     * Parts are split on this string, so it must not occur inside any field value or file.
     */
    private static final String BOUNDARY = "----KGFormBoundary7MA4YWxkTrZu0gW";
    /**
     * volatile so a shouDown call on another thread is seen by the thread that is posting.
     */
    private volatile HttpURLConnection conn;
    private volatile boolean down = false;

    public BaseHttpHelper(Context context) {
    }

    //上传字段、请求头和文件，返回应答内容，失败或中止返回""
    public String PostDataAndFileByClient(String url, Map<String, Object> params, Map<String, String> headArr, Map<String, String> fileArr) {
        try {
            conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setDoOutput(true);
            conn.setConnectTimeout(15000);
            conn.setReadTimeout(60000);
            // Chunked streaming sends each file as it is read instead of buffering the whole body
            // to measure its length.
            conn.setChunkedStreamingMode(8192);
            conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + BOUNDARY);
            for (Map.Entry<String, String> head : headArr.entrySet()) {
                conn.setRequestProperty(head.getKey(), head.getValue());
            }
            DataOutputStream out = new DataOutputStream(conn.getOutputStream());
            for (Map.Entry<String, Object> param : params.entrySet()) {
                out.write(("--" + BOUNDARY + "\r\nContent-Disposition: form-data; name=\"" + param.getKey() + "\"\r\n\r\n"
                        + param.getValue() + "\r\n").getBytes("UTF-8"));
            }
            for (Map.Entry<String, String> file : fileArr.entrySet()) {
                // The part name is the map key, and the filename is the last segment of the path
                // in the value.
                out.write(("--" + BOUNDARY + "\r\nContent-Disposition: form-data; name=\"" + file.getKey() + "\"; filename=\""
                        + new File(file.getValue()).getName() + "\"\r\nContent-Type: application/octet-stream\r\n\r\n").getBytes("UTF-8"));
                try (InputStream in = new FileInputStream(file.getValue())) {
                    byte[] buf = new byte[8192];
                    int n;
                    // Checks down after each 8 KB chunk, so an abort stops partway through a file.
                    while ((n = in.read(buf)) > 0 && !down) {
                        out.write(buf, 0, n);
                    }
                }
                out.write("\r\n".getBytes("UTF-8"));
            }
            if (down) {
                conn.disconnect();
                return "";
            }
            out.write(("--" + BOUNDARY + "--\r\n").getBytes("UTF-8"));
            out.close();
            return down ? "" : HttpClientAndroid.read(conn);
        } catch (Exception e) {
            return "";
        }
    }

    //中止上传
    public void shouDown() {
        down = true;
        if (conn != null) {
            conn.disconnect();
        }
    }
}
