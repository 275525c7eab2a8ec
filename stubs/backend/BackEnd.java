// Stand-in for the app's back end (www.app.example over http, www.update-server.example over http
// and https, www.health-service.example over https), which cannot be reached here: a small HTTP
// server on this machine that the JVM reaches through its standard proxy settings, so no URL in
// the app changes. https requests come as CONNECT tunnels and are served over TLS with a
// certificate made at start, which the JVM trusts through its trust store. It does the endpoints'
// work: /api_v2/mem/get_health_version answers the version record that setVersion gave,
// /app_down/than<version>.apk serves that version's APK, /api_v2/upload_log keeps the posted logs
// (or refuses them with the status that logStatus gives), a multipart POST anywhere else keeps its
// fields and files and answers them, and any other GET serves a file of the folder that serve()
// gave, honouring Range. It lists every request that it takes.
package backend;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.TrustManagerFactory;

public class BackEnd {
    private static final String PASSWORD = "backend";
    private static BackEnd running;

    private final ServerSocket serverSocket;
    private final SSLContext sslContext;
    private final File dataDir;
    private volatile File folder;
    private volatile JSONObject version;
    private volatile File apk;
    /** The bodies posted to /api_v2/upload_log. */
    public final List<String> logs = Collections.synchronizedList(new ArrayList<String>());
    /** What each multipart POST kept: its path, its fields and its files (name to stored path). */
    public final List<JSONObject> uploads = Collections.synchronizedList(new ArrayList<JSONObject>());
    /** Every request, as its method and its whole URL, https included. */
    public final List<String> requests = Collections.synchronizedList(new ArrayList<String>());
    /** The status that /api_v2/upload_log answers; 0 keeps the logs, any other refuses them. */
    public volatile int logStatus = 0;

    /** Starts the back end, once for the JVM, and points the JVM's proxy settings at it. */
    public static synchronized BackEnd start() throws Exception {
        if (running == null) {
            running = new BackEnd(Files.createTempDirectory("backend").toFile());
        }
        return running;
    }

    private BackEnd(File dataDir) throws Exception {
        this.dataDir = dataDir;
        File keys = new File(dataDir, "server.p12");
        Process keytool = new ProcessBuilder(System.getProperty("java.home") + "/bin/keytool", "-genkeypair", "-alias", "backend",
                "-keyalg", "RSA", "-keysize", "2048", "-validity", "3650", "-dname", "CN=www.health-service.example",
                "-ext", "SAN=dns:www.health-service.example,dns:www.app.example,dns:www.update-server.example",
                "-storetype", "PKCS12", "-keystore", keys.getPath(), "-storepass", PASSWORD, "-keypass", PASSWORD)
                .redirectErrorStream(true).start();
        if (keytool.waitFor() != 0) {
            throw new IOException("keytool failed");
        }
        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(keys)) {
            keyStore.load(in, PASSWORD.toCharArray());
        }
        KeyStore trustStore = KeyStore.getInstance("PKCS12");
        trustStore.load(null, null);
        trustStore.setCertificateEntry("backend", keyStore.getCertificate("backend"));
        File trust = new File(dataDir, "trust.p12");
        try (OutputStream out = new FileOutputStream(trust)) {
            trustStore.store(out, PASSWORD.toCharArray());
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(keyStore, PASSWORD.toCharArray());
        TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        tmf.init(trustStore);
        sslContext = SSLContext.getInstance("TLS");
        sslContext.init(kmf.getKeyManagers(), tmf.getTrustManagers(), null);

        serverSocket = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
        String port = String.valueOf(serverSocket.getLocalPort());
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", port);
        System.setProperty("https.proxyHost", "127.0.0.1");
        System.setProperty("https.proxyPort", port);
        System.setProperty("javax.net.ssl.trustStore", trust.getPath());
        System.setProperty("javax.net.ssl.trustStorePassword", PASSWORD);
        System.setProperty("javax.net.ssl.trustStoreType", "PKCS12");
        // the JVM reads the trust store once, so a JVM that has made https connections before
        // takes it here
        SSLContext client = SSLContext.getInstance("TLS");
        client.init(null, tmf.getTrustManagers(), null);
        HttpsURLConnection.setDefaultSSLSocketFactory(client.getSocketFactory());

        Thread acceptor = new Thread("backend") {
            @Override
            public void run() {
                while (true) {
                    try {
                        final Socket socket = serverSocket.accept();
                        new Thread("backend-connection") {
                            @Override
                            public void run() {
                                serve(socket);
                            }
                        }.start();
                    } catch (IOException e) {
                        return;
                    }
                }
            }
        };
        acceptor.setDaemon(true);
        acceptor.start();
    }

    /** The folder whose files any other GET serves. */
    public void serve(File folder) {
        this.folder = folder;
    }

    /** The version record that get_health_version answers, and the APK of that version. */
    public void setVersion(JSONObject version, File apk) {
        this.version = version;
        this.apk = apk;
    }

    private void serve(Socket socket) {
        try (Socket s = socket) {
            InputStream in = s.getInputStream();
            String[] request = readLine(in).split(" ");
            Map<String, String> headers = readHeaders(in);
            if (request[0].equals("CONNECT")) {
                OutputStream out = s.getOutputStream();
                out.write("HTTP/1.1 200 Connection established\r\n\r\n".getBytes("US-ASCII"));
                out.flush();
                String host = request[1].split(":")[0];
                SSLSocket tls = (SSLSocket) sslContext.getSocketFactory().createSocket(s, host, s.getPort(), true);
                tls.setUseClientMode(false);
                try (SSLSocket t = tls) {
                    InputStream tin = t.getInputStream();
                    String[] inner = readLine(tin).split(" ");
                    requests.add(inner[0] + " https://" + request[1].replaceFirst(":443$", "") + inner[1]);
                    answer(inner[0], inner[1], readHeaders(tin), tin, t.getOutputStream());
                }
            } else {
                requests.add(request[0] + " " + request[1]);
                answer(request[0], request[1], headers, in, s.getOutputStream());
            }
        } catch (Exception e) {
            // the client went away
        }
    }

    private void answer(String method, String target, Map<String, String> headers, InputStream in, OutputStream out) throws Exception {
        String path = target.replaceFirst("^https?://[^/]+", "");
        int query = path.indexOf('?');
        if (query >= 0) {
            path = path.substring(0, query);
        }
        byte[] body = readBody(in, headers);
        if (method.equals("GET") && path.equals("/api_v2/mem/get_health_version")) {
            JSONObject reply = version == null ? new JSONObject().put("status", 1)
                    : new JSONObject().put("status", 0).put("data", version);
            send(out, 200, "application/json", reply.toString().getBytes("UTF-8"));
        } else if (method.equals("GET") && version != null && apk != null
                && path.equals("/app_down/than" + version.optString("version") + ".apk")) {
            sendFile(out, apk, headers.get("range"));
        } else if (method.equals("POST") && path.equals("/api_v2/upload_log")) {
            if (logStatus == 0) {
                logs.add(new String(body, "UTF-8"));
            }
            send(out, 200, "application/json", new JSONObject().put("status", logStatus).toString().getBytes("UTF-8"));
        } else if (method.equals("POST") && headers.getOrDefault("content-type", "").startsWith("multipart/form-data")) {
            JSONObject stored = multipart(path, headers.get("content-type"), body);
            uploads.add(stored);
            send(out, 200, "application/json", new JSONObject().put("status", 0).put("data", stored).toString().getBytes("UTF-8"));
        } else if (method.equals("GET") && folder != null && !path.contains("..")) {
            sendFile(out, new File(folder, java.net.URLDecoder.decode(path, "UTF-8")), headers.get("range"));
        } else {
            send(out, 404, "text/plain", "not found".getBytes("UTF-8"));
        }
    }

    /** Keeps the fields and the files of a multipart body; files go to the data folder. */
    private JSONObject multipart(String path, String contentType, byte[] body) throws Exception {
        String boundary = "--" + contentType.substring(contentType.indexOf("boundary=") + 9);
        JSONObject fields = new JSONObject();
        JSONObject files = new JSONObject();
        String text = new String(body, "ISO-8859-1");
        for (String part : text.split(java.util.regex.Pattern.quote(boundary))) {
            int split = part.indexOf("\r\n\r\n");
            if (split < 0) {
                continue;
            }
            String head = part.substring(0, split);
            byte[] value = part.substring(split + 4, part.length() - 2).getBytes("ISO-8859-1");
            String name = head.replaceFirst("(?s).*?; name=\"([^\"]*)\".*", "$1");
            if (head.contains("filename=\"")) {
                File file = new File(dataDir, System.nanoTime() + "-" + head.replaceFirst("(?s).*filename=\"([^\"]*)\".*", "$1"));
                Files.write(file.toPath(), value);
                files.put(name, file.getPath());
            } else {
                fields.put(name, new String(value, "UTF-8"));
            }
        }
        return new JSONObject().put("path", path).put("fields", fields).put("files", files);
    }

    private static void sendFile(OutputStream out, File file, String range) throws IOException {
        if (!file.isFile()) {
            send(out, 404, "text/plain", "not found".getBytes("UTF-8"));
            return;
        }
        byte[] data = Files.readAllBytes(file.toPath());
        if (range == null || !range.startsWith("bytes=")) {
            send(out, 200, "application/octet-stream", data);
            return;
        }
        String[] bounds = range.substring(6).split("-", -1);
        int from = Integer.parseInt(bounds[0].trim());
        int to = bounds[1].trim().isEmpty() ? data.length - 1 : Math.min(Integer.parseInt(bounds[1].trim()), data.length - 1);
        if (from >= data.length) {
            out.write(("HTTP/1.1 416 Range Not Satisfiable\r\nContent-Range: bytes */" + data.length
                    + "\r\nContent-Length: 0\r\nConnection: close\r\n\r\n").getBytes("US-ASCII"));
            return;
        }
        byte[] part = new byte[to - from + 1];
        System.arraycopy(data, from, part, 0, part.length);
        out.write(("HTTP/1.1 206 Partial Content\r\nContent-Range: bytes " + from + "-" + to + "/" + data.length
                + "\r\nContent-Type: application/octet-stream\r\nContent-Length: " + part.length
                + "\r\nConnection: close\r\n\r\n").getBytes("US-ASCII"));
        out.write(part);
        out.flush();
    }

    private static void send(OutputStream out, int code, String type, byte[] body) throws IOException {
        out.write(("HTTP/1.1 " + code + (code == 200 ? " OK" : " Not Found") + "\r\nContent-Type: " + type
                + "\r\nContent-Length: " + body.length + "\r\nConnection: close\r\n\r\n").getBytes("US-ASCII"));
        out.write(body);
        out.flush();
    }

    private static String readLine(InputStream in) throws IOException {
        ByteArrayOutputStream line = new ByteArrayOutputStream();
        int c;
        while ((c = in.read()) != -1 && c != '\n') {
            if (c != '\r') {
                line.write(c);
            }
        }
        return line.toString("UTF-8");
    }

    private static Map<String, String> readHeaders(InputStream in) throws IOException {
        Map<String, String> headers = new HashMap<>();
        for (String line = readLine(in); !line.isEmpty(); line = readLine(in)) {
            int colon = line.indexOf(':');
            headers.put(line.substring(0, colon).trim().toLowerCase(Locale.ROOT), line.substring(colon + 1).trim());
        }
        return headers;
    }

    private static byte[] readBody(InputStream in, Map<String, String> headers) throws IOException {
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        if ("chunked".equalsIgnoreCase(headers.get("transfer-encoding"))) {
            for (int size = Integer.parseInt(readLine(in).trim(), 16); size > 0; size = Integer.parseInt(readLine(in).trim(), 16)) {
                body.write(readFully(in, size));
                readLine(in);
            }
            readLine(in);
        } else if (headers.containsKey("content-length")) {
            body.write(readFully(in, Integer.parseInt(headers.get("content-length"))));
        }
        return body.toByteArray();
    }

    private static byte[] readFully(InputStream in, int size) throws IOException {
        byte[] data = new byte[size];
        for (int read = 0; read < size; ) {
            int n = in.read(data, read, size - read);
            if (n < 0) {
                throw new IOException("body cut short");
            }
            read += n;
        }
        return data;
    }
}
