/*
 * Stand-in for the outside servers the app talks to (the portal, the back-office gateways, the IM server, ...),
 * which can't be had here. One small HTTP/1.1 server on 127.0.0.1: the app's own server address setting points
 * at it, and it is the JVM's http and https proxy for the hosts the code names, so it gets absolute-form requests
 * (and CONNECT tunnels, served with TLS) and dispatches on host and path. It keeps its data in stubs/server/data
 * and computes what it answers from what it is sent.
 */
package stubserver;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;

public class StubServer {

    /** One request as the server got it. */
    public static class Request {
        public String method;
        public String host;
        public String path;
        public final Map<String, String> query = new LinkedHashMap<>();
        public final Map<String, String> headers = new LinkedHashMap<>();
        public byte[] body = new byte[0];

        public String header(String name) {
            return headers.get(name.toLowerCase());
        }

        public String bodyText() {
            return new String(body, StandardCharsets.UTF_8);
        }

        /** The fields of a form-urlencoded body. */
        public Map<String, String> form() {
            Map<String, String> form = new LinkedHashMap<>();
            parsePairs(bodyText(), form);
            return form;
        }
    }

    /** One answer. */
    public static class Response {
        public final int code;
        public final String contentType;
        public final byte[] body;
        public final Map<String, String> headers = new LinkedHashMap<>();

        public Response(int code, String contentType, byte[] body) {
            this.code = code;
            this.contentType = contentType;
            this.body = body;
        }

        public static Response json(int code, String json) {
            return new Response(code, "application/json; charset=utf-8", json.getBytes(StandardCharsets.UTF_8));
        }

        public Response header(String name, String value) {
            headers.put(name, value);
            return this;
        }
    }

    public interface Handler {
        /** Returns null when the request is not this handler's. */
        Response handle(Request request) throws Exception;
    }

    private static StubServer sInstance;

    private final ServerSocket mServerSocket;
    private final ExecutorService mExecutor = Executors.newCachedThreadPool(r -> {
        Thread t = new Thread(r, "stub-server");
        t.setDaemon(true);
        return t;
    });
    private final List<Handler> mHandlers = new ArrayList<>();
    private SSLContext mSslContext;
    public final List<Request> requests = new ArrayList<>();

    private StubServer() throws IOException {
        mServerSocket = new ServerSocket(0, 50, InetAddress.getByName("127.0.0.1"));
    }

    /**
     * Starts the server once per JVM, makes it the JVM's http and https proxy and returns it. The app's own
     * server address is {@link #url()}.
     */
    public static synchronized StubServer start() throws Exception {
        if (sInstance == null) {
            StubServer server = new StubServer();
            server.mHandlers.addAll(Routes.all(new Data(new File(System.getProperty("stub.data", "stubs/server/data")))));
            String keyStore = System.getProperty("stub.keystore");
            if (keyStore != null && new File(keyStore).exists()) {
                server.mSslContext = sslContext(keyStore);
            }
            String port = String.valueOf(server.mServerSocket.getLocalPort());
            System.setProperty("http.proxyHost", "127.0.0.1");
            System.setProperty("http.proxyPort", port);
            System.setProperty("https.proxyHost", "127.0.0.1");
            System.setProperty("https.proxyPort", port);
            server.mExecutor.execute(server::acceptLoop);
            sInstance = server;
        }
        return sInstance;
    }

    public String url() {
        return "http://127.0.0.1:" + mServerSocket.getLocalPort();
    }

    public synchronized Request lastRequest(String pathPart) {
        for (int i = requests.size() - 1; i >= 0; i--) {
            if (requests.get(i).path.contains(pathPart)) {
                return requests.get(i);
            }
        }
        return null;
    }

    private static SSLContext sslContext(String keyStorePath) throws Exception {
        char[] password = "stubserver".toCharArray();
        KeyStore ks = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(keyStorePath)) {
            ks.load(in, password);
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(ks, password);
        SSLContext context = SSLContext.getInstance("TLS");
        context.init(kmf.getKeyManagers(), null, null);
        return context;
    }

    private void acceptLoop() {
        while (!mServerSocket.isClosed()) {
            try {
                Socket socket = mServerSocket.accept();
                mExecutor.execute(() -> serve(socket, null));
            } catch (IOException e) {
                return;
            }
        }
    }

    /** Serves the requests of one connection; tunnelHost is the host of a CONNECT tunnel, null otherwise. */
    private void serve(Socket socket, String tunnelHost) {
        try (Socket s = socket) {
            InputStream in = new BufferedInputStream(s.getInputStream());
            OutputStream out = s.getOutputStream();
            // The connection serves one request after another until the client closes it or sends
            // an empty request line; a Connection: close header is not read, so this side never
            // closes first, unlike a usual HTTP/1.1 server, which closes after answering such a
            // request.
            while (true) {
                String line = readLine(in);
                if (line == null || line.isEmpty()) {
                    return;
                }
                String[] parts = line.split(" ");
                Map<String, String> headers = new LinkedHashMap<>();
                for (String h = readLine(in); h != null && !h.isEmpty(); h = readLine(in)) {
                    int colon = h.indexOf(':');
                    if (colon > 0) {
                        headers.put(h.substring(0, colon).trim().toLowerCase(), h.substring(colon + 1).trim());
                    }
                }
                if ("CONNECT".equals(parts[0])) {
                    out.write("HTTP/1.1 200 Connection established\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1));
                    out.flush();
                    // Without a keystore the tunnel is confirmed and then closed at once, so an
                    // https request sent through this proxy gets no answer at all, where a real
                    // proxy would relay it.
                    if (mSslContext == null) {
                        return;
                    }
                    SSLSocket tls = (SSLSocket) mSslContext.getSocketFactory()
                            .createSocket(s, s.getInetAddress().getHostAddress(), s.getPort(), false);
                    tls.setUseClientMode(false);
                    serve(tls, parts[1].split(":")[0]);
                    return;
                }
                Request request = new Request();
                request.method = parts[0];
                request.headers.putAll(headers);
                String target = parts[1];
                if (target.startsWith("http://") || target.startsWith("https://")) {
                    int start = target.indexOf("//") + 2;
                    int slash = target.indexOf('/', start);
                    request.host = target.substring(start, slash < 0 ? target.length() : slash).split(":")[0];
                    target = slash < 0 ? "/" : target.substring(slash);
                } else {
                    request.host = tunnelHost != null ? tunnelHost : String.valueOf(headers.get("host")).split(":")[0];
                }
                int q = target.indexOf('?');
                request.path = q < 0 ? target : target.substring(0, q);
                if (q >= 0) {
                    parsePairs(target.substring(q + 1), request.query);
                }
                request.body = readBody(in, headers);
                synchronized (this) {
                    requests.add(request);
                }
                Response response = dispatch(request);
                // The status line always carries the reason phrase X, whatever the code; HTTP/1.1
                // lets clients ignore the reason phrase and go by the number alone.
                StringBuilder head = new StringBuilder("HTTP/1.1 ").append(response.code).append(" X\r\n")
                        .append("Content-Type: ").append(response.contentType).append("\r\n")
                        .append("Content-Length: ").append(response.body.length).append("\r\n");
                for (Map.Entry<String, String> e : response.headers.entrySet()) {
                    head.append(e.getKey()).append(": ").append(e.getValue()).append("\r\n");
                }
                out.write(head.append("\r\n").toString().getBytes(StandardCharsets.UTF_8));
                out.write(response.body);
                out.flush();
            }
        } catch (IOException ignored) {
            // the client went away
        }
    }

    private Response dispatch(Request request) {
        try {
            for (Handler handler : mHandlers) {
                Response response = handler.handle(request);
                if (response != null) {
                    return response;
                }
            }
            return Response.json(404, "{\"code\":404,\"message\":\"no such path: " + request.host + request.path + "\"}");
        } catch (Exception e) {
            e.printStackTrace();
            return Response.json(500, "{\"code\":500,\"message\":\"" + e + "\"}");
        }
    }

    private static byte[] readBody(InputStream in, Map<String, String> headers) throws IOException {
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        if ("chunked".equalsIgnoreCase(headers.get("transfer-encoding"))) {
            // Chunk extensions after ';' are dropped, and after the last chunk only one line is
            // read; HTTP/1.1 allows trailer fields there, but this server would read them as the
            // start of the next request.
            for (int size = Integer.parseInt(readLine(in).split(";")[0].trim(), 16); size > 0;
                 size = Integer.parseInt(readLine(in).split(";")[0].trim(), 16)) {
                copy(in, body, size);
                readLine(in);
            }
            readLine(in);
        } else if (headers.containsKey("content-length")) {
            copy(in, body, Integer.parseInt(headers.get("content-length")));
        }
        return body.toByteArray();
    }

    private static void copy(InputStream in, ByteArrayOutputStream out, int size) throws IOException {
        byte[] buffer = new byte[8192];
        while (size > 0) {
            int n = in.read(buffer, 0, Math.min(buffer.length, size));
            if (n < 0) {
                throw new IOException("body cut short");
            }
            out.write(buffer, 0, n);
            size -= n;
        }
    }

    private static String readLine(InputStream in) throws IOException {
        ByteArrayOutputStream line = new ByteArrayOutputStream();
        int c;
        while ((c = in.read()) != -1 && c != '\n') {
            if (c != '\r') {
                line.write(c);
            }
        }
        return c == -1 && line.size() == 0 ? null : new String(line.toByteArray(), StandardCharsets.UTF_8);
    }

    static void parsePairs(String text, Map<String, String> into) {
        for (String pair : text.split("&")) {
            if (pair.isEmpty()) {
                continue;
            }
            int eq = pair.indexOf('=');
            try {
                into.put(URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8"),
                        eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            } catch (IOException e) {
                throw new IllegalArgumentException(e);
            }
        }
    }
}
